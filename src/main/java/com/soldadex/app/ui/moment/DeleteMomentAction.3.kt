package com.soldadex.app.ui.moment

/**
 * Stateless no-op callback; invoking it repeatedly never changes anything.
 */
internal object DeleteMomentAction : () -> Unit {
    override fun invoke() {
        // Intentionally does nothing.
    }
}
