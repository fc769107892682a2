/*
 * A DisposableEffect result that unregisters the stored observer from the owner's lifecycle when
 * the effect is disposed.
 */
package com.soldadex.app.ui.nav

/**
 * 观察者清理 DisposableEffect
 */
internal class RemoveProcessLifecycleObserver(private val processLifecycleOwner: androidx.lifecycle.LifecycleOwner, private val observer: androidx.lifecycle.LifecycleEventObserver) : androidx.compose.runtime.DisposableEffectResult {
    override fun dispose() {
        processLifecycleOwner.lifecycle.removeObserver(observer)
    }

}
