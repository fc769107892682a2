package com.soldadex.app.ui.chat

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap

@Suppress("FunctionName", "UNUSED")
internal class MentionClearAction(
    private val mentionUidsList: SnapshotStateList<Long>,
    private val mentionNamesMap: SnapshotStateMap<Long, String>,
    private val mentionAll: MutableState<Boolean>
) : () -> Unit {
    /**
     * Resets all three mention states together, so a later send reports atType 0 with an empty id
     * string.
     */
    override fun invoke() {
        setMentionAll(mentionAll, false)
                            mentionUidsList.clear()
                            mentionNamesMap.clear()

    }
}
