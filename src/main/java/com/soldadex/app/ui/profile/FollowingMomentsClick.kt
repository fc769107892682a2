/*
 * Adapts the following-moments callback into a no-argument function object forwarding each call.
 */
package com.soldadex.app.ui.profile

internal class FollowingMomentsClick(
    private val onOpenFollowingMoments: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onOpenFollowingMoments()
    }
}
