/*
 * Stores each received coordinate pair, or null, in the shared location state, so it works as a
 * callback.
 */
package com.soldadex.app.ui.event

import androidx.compose.runtime.MutableState

internal class EventPublishScreenLocationSetter(
    private val location: MutableState<Pair<Double, Double>?>,
) : (Pair<Double, Double>?) -> Unit {
    override fun invoke(pair: Pair<Double, Double>?) {
        location.value = pair
    }
}
