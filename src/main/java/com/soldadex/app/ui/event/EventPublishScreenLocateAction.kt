/*
 * Locate action as a function object: it asks the view model about location permission, then
 * either starts locating or raises the rationale flag.
 */
package com.soldadex.app.ui.event

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class EventPublishScreenLocateAction(
    private val viewModel: EventViewModel,
    private val scope: CoroutineScope,
    private val locating: MutableState<Boolean>,
    private val location: MutableState<Pair<Double, Double>?>,
    private val showRationale: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        if (viewModel.hasLocationPermission()) {
            // The two lambdas give doLocate write access to the shared locating flag and location
            // state.
            doLocate(viewModel, scope, { locating.value = it }, { location.value = it })
        } else {
            // Without permission no locating is attempted; the flag lets the screen show its
            // explanation.
            showRationale.value = true
        }
    }
}
