/*
 * Draws one announcement type option as its label in 13sp text.
 */
package com.soldadex.app.ui.announcement

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * Only the label is shown; the value is not used here.
 */
@Composable
internal fun AnnouncementTypeOptionLabel(opt: AnnouncementTypeOption) { Text(opt.label, fontSize = 13.sp) }
