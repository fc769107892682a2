/*
 * Gson model carrying the logo string the server returns for a group.
 */
package com.soldadex.app.data.remote

data class GroupLogoResult(
    val logo: String = ""
)
