/*
 * Wraps a string-taking callback as a no-argument function that always passes "follower".
 */
package com.soldadex.app.ui.profile

internal class FollowerListClick(
    private val onOpenFollowList: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        onOpenFollowList("follower")
    }
}
