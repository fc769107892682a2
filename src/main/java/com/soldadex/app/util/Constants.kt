package com.soldadex.app.util

object Constants {
    /** Server root; the system property soldadex.server points runs and tests at another server. */
    val SERVER_URL: String = (System.getProperty("soldadex.server") ?: "http://api.example:8000").trimEnd('/')
    val BASE_URL = "$SERVER_URL/api/"

    /** Server-relative paths (uploads) to full URLs; full URLs, local file URIs, blank and null pass through. */
    fun fullUrl(path: String?): String? = when {
        path.isNullOrBlank() || path.startsWith("http://") || path.startsWith("https://") || path.startsWith("file:") -> path
        path.startsWith("/") -> SERVER_URL + path
        else -> "$SERVER_URL/$path"
    }

    /** @所有人 is for the group's leader (role 1) and admins (role 2), as the server checks. */
    fun canMentionAll(role: Int): Boolean = role == 1 || role == 2
}
