/*
 * Stateless function object that does nothing when invoked, usable as an empty callback.
 */
package com.soldadex.app.ui.moment

private object MomentTabScreenNoOp : () -> Unit {
    override fun invoke() {}
}
