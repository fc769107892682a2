/*
 * A no-argument callback that clears the shared full-screen image list by setting it to null.
 */
package com.soldadex.app.ui.moment

import androidx.compose.runtime.MutableState

internal class MomentDetailFullScreenDismiss(
    private val fullScreenImages: MutableState<List<String>?>
) : () -> Unit {

    override fun invoke() {
        fullScreenImages.value = null
    }

}
