package com.soldadex.app.ui.profile

import kotlin.Unit

/**
 * Zero-argument function object that forwards each call to onOpenMyMoments unchanged.
 */
internal class MyMomentsClick(
    private val onOpenMyMoments: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onOpenMyMoments()
    }
}
