/*
 * Pairs an integer type value with the label shown for it.
 */
package com.soldadex.app.ui.announcement

data class AnnouncementTypeOption(val value: Int, val label: String)
