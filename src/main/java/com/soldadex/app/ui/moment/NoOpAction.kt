/*
 * A shared parameterless callback whose invocation has no effect.
 */
package com.soldadex.app.ui.moment

internal object NoOpAction : (() -> Unit) {
    override fun invoke() {
    }
}
