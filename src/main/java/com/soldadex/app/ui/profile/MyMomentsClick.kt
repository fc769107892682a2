/*
 * Adapts the my-moments callback into a no-argument function object that forwards each call.
 */
package com.soldadex.app.ui.profile

internal class MyMomentsClick(
    private val onOpenMyMoments: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onOpenMyMoments()
    }
}
