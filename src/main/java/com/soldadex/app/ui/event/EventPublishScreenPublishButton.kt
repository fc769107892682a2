/*
 * Draws the publish action as a text button inside a row. A click hands the scope, the view model,
 * the group id and every form state holder to doPublish, so that call works on the same state the
 * screen shows. The enabled flag and the label color both follow canPublish, which is fixed when
 * the object is built. The label becomes a small spinner whenever loading is true.
 */
package com.soldadex.app.ui.event

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.soldadex.app.ui.theme.appleBlue
import com.soldadex.app.ui.theme.appleSecondary
import java.io.File
import kotlinx.coroutines.CoroutineScope

/**
 * canPublish is a plain Boolean, not State, so a change only shows once a new instance is built.
 */
internal class EventPublishScreenPublishButton(
    private val canPublish: Boolean,
    private val scope: CoroutineScope,
    private val viewModel: EventViewModel,
    private val groupId: Long,
    private val loading: State<Boolean>,
    private val locating: MutableState<Boolean>,
    private val lastSubmitTime: MutableState<Long>,
    private val location: MutableState<Pair<Double, Double>?>,
    private val snackbarHostState: SnackbarHostState,
    private val title: MutableState<String>,
    private val content: MutableState<String>,
    private val eventType: MutableState<Int>,
    private val level: MutableState<Int>,
    private val imageFiles: MutableState<List<File>>,
) {
    @Composable
    operator fun RowScope.invoke() {
        TextButton(
            onClick = {
                doPublish(
                    scope, viewModel, groupId, loading, locating, lastSubmitTime, location,
                    snackbarHostState, title, content, eventType, level, imageFiles,
                )
            },
            enabled = canPublish,
        ) {
            // Reading loading.value during composition makes the button recompose when loading
            // changes.
            if (loading.value) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    color = appleBlue,
                    strokeWidth = 2.dp,
                )
            } else {
                // The color repeats the enabled check, so a disabled button shows the secondary
                // tone instead of blue.
                Text(
                    "发布",
                    color = if (canPublish) appleBlue else appleSecondary,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}
