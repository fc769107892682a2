/*
 * Wraps a string-taking callback as a no-argument function that always passes "following".
 */
package com.soldadex.app.ui.profile

internal class FollowingListClick(
    private val onOpenFollowList: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        onOpenFollowList("following")
    }
}
