/*
 * Shows a form for creating a vote in a group and hands the finished form to VoteViewModel. Each
 * field lives in its own remembered state holder. The screen reads the view model's loading,
 * created and toast flows. When created turns true, the screen acknowledges it and leaves through
 * onBack, and toast messages appear as snackbars. The submit button is enabled by canSubmit, and
 * its action gets the state holders themselves. doSubmit reads those holders when it runs,
 * normalizes the choice limit and the deadline, and calls createVote.
 */
package com.soldadex.app.ui.vote

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.soldadex.app.ui.components.AppleNavTopBar
import com.soldadex.app.ui.components.PrimaryButton
import com.soldadex.app.ui.components.TopSnackbarHost
import com.soldadex.app.ui.theme.AppleBlue
import com.soldadex.app.ui.theme.AppleRed
import com.soldadex.app.ui.theme.AppleSecondary

import java.util.Calendar
import java.util.TimeZone

import kotlinx.coroutines.flow.collectLatest

@Composable
fun VoteCreateScreen(
    groupId: Long,
    onBack: () -> Unit,
    viewModel: VoteViewModel = viewModel(),
) {
    // The State object is kept as well as the delegated value, because the submit action takes the
    // holder and not a value copied at composition time.
    val loadingState = viewModel.loading.collectAsState()
    val loading by loadingState
    val created by viewModel.created.collectAsState()
    val toastMessage by viewModel.toast.collectAsState()

    val titleState = remember { mutableStateOf("") }
    val descriptionState = remember { mutableStateOf("") }
    // Vote type codes match the chips below: 1 single choice, 2 multiple choice, 3 anonymous. Only
    // 2 makes the choice limit matter.
    val voteTypeState = remember { mutableStateOf(1) }
    // Kept as text because the user edits it in a text field; it is parsed only for the warning
    // and in doSubmit.
    val maxChoicesState = remember { mutableStateOf("2") }
    val deadlineState = remember { mutableStateOf("") }
    val showDatePickerState = remember { mutableStateOf(false) }
    // Starts with two blank options, the smallest count canSubmit accepts and the floor the remove
    // buttons keep.
    val optionsState = remember { mutableStateOf<List<String>>(listOf("", "")) }
    val isPinnedState = remember { mutableStateOf(false) }

    // Runs each time created changes. A false value does nothing, and a true one calls
    // createdHandled before onBack leaves the screen.
    LaunchedEffect(created) {
        if (created) {
            viewModel.createdHandled()
            onBack()
        }
    }

    // Remembered so the same host survives recomposition and is shared by the collector below and
    // TopSnackbarHost.
    val snackbarHostState = remember { SnackbarHostState() }

    // Started once for the screen's lifetime. Null or blank messages are skipped. toastShown runs
    // only after showSnackbar returns. With collectLatest, a newer message cancels the one still
    // showing, and the clear for the cancelled one is skipped.
    LaunchedEffect(Unit) {
        viewModel.toast.collectLatest { msg ->
            if (!msg.isNullOrBlank()) {
                snackbarHostState.showSnackbar(msg)
                viewModel.toastShown()
            }
        }
    }

    // Only the title and options are checked; description, deadline and choice limit never block
    // submission. Whitespace counts as blank. Example: title "Lunch" with options ["A", " "] gives
    // false, and ["A", "B"] gives true unless a request is loading.
    val canSubmit = titleState.value.isNotBlank() &&
        optionsState.value.size >= 2 &&
        optionsState.value.all { it.isNotBlank() } &&
        !loading

    // Zero content insets mean the Scaffold passes padding only for its bars. The Scaffold padding
    // sits outside verticalScroll, so the bar area never scrolls. imePadding after the scroll lets
    // the lowest fields scroll above the keyboard.
    Scaffold(
        topBar = { AppleNavTopBar(title = "发起投票", onBack = onBack) },
        snackbarHost = { TopSnackbarHost(snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.background,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .imePadding()
                .padding(horizontal = 16.dp, vertical = 12.dp),
        ) {
            Text("标题", color = AppleSecondary, fontSize = 13.sp)
            Spacer(Modifier.height(6.dp))
            OutlinedTextField(
                value = titleState.value,
                onValueChange = { titleState.value = it },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                placeholder = { Text("请输入投票标题", color = AppleSecondary) },
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = AppleBlue,
                    unfocusedBorderColor = MaterialTheme.colorScheme.outline.copy(alpha = 0.4f),
                ),
            )
            Spacer(Modifier.height(16.dp))

            Text("描述（可选）", color = AppleSecondary, fontSize = 13.sp)
            Spacer(Modifier.height(6.dp))
            OutlinedTextField(
                value = descriptionState.value,
                onValueChange = { descriptionState.value = it },
                modifier = Modifier.fillMaxWidth().heightIn(min = 80.dp),
                placeholder = { Text("添加投票描述", color = AppleSecondary) },
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = AppleBlue,
                    unfocusedBorderColor = MaterialTheme.colorScheme.outline.copy(alpha = 0.4f),
                ),
            )
            Spacer(Modifier.height(16.dp))

            Text("投票类型", color = AppleSecondary, fontSize = 13.sp)
            Spacer(Modifier.height(8.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Every chip resets the limit to "2" when tapped, so switching type throws away a
                // typed limit.
                VoteTypeChip(
                    label = "单选",
                    selected = voteTypeState.value == 1,
                    onClick = {
                        voteTypeState.value = 1
                        maxChoicesState.value = "2"
                    },
                    modifier = Modifier.weight(1f),
                )
                VoteTypeChip(
                    label = "多选",
                    selected = voteTypeState.value == 2,
                    onClick = {
                        voteTypeState.value = 2
                        maxChoicesState.value = "2"
                    },
                    modifier = Modifier.weight(1f),
                )
                VoteTypeChip(
                    label = "匿名",
                    selected = voteTypeState.value == 3,
                    onClick = {
                        voteTypeState.value = 3
                        maxChoicesState.value = "2"
                    },
                    modifier = Modifier.weight(1f),
                )
            }

            // The limit field appears only for type 2; for other types doSubmit sends 1 whatever
            // this text holds.
            if (voteTypeState.value == 2) {
                Spacer(Modifier.height(12.dp))
                Text("最多可选数", color = AppleSecondary, fontSize = 13.sp)
                Spacer(Modifier.height(6.dp))
                OutlinedTextField(
                    value = maxChoicesState.value,
                    onValueChange = { maxChoicesState.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    shape = RoundedCornerShape(12.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedBorderColor = AppleBlue,
                        unfocusedBorderColor = MaterialTheme.colorScheme.outline.copy(alpha = 0.4f),
                    ),
                )
                // Text that does not parse counts as 0 and shows no warning. Example: "5" with 3
                // options shows the warning. It is only a hint, since canSubmit does not look at
                // the limit.
                if ((maxChoicesState.value.toIntOrNull() ?: 0) > optionsState.value.size) {
                    Spacer(Modifier.height(4.dp))
                    Text(
                        "提示：最多可选数不应超过选项数（当前 ${optionsState.value.size} 个选项）",
                        color = AppleRed,
                        fontSize = 11.sp,
                    )
                }
            }
            Spacer(Modifier.height(16.dp))

            Text("截止时间（可选）", color = AppleSecondary, fontSize = 13.sp)
            Spacer(Modifier.height(6.dp))
            // The whole row opens the picker; the chosen day is stored as "yyyy-MM-dd" text, and
            // blank means no deadline.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(MaterialTheme.colorScheme.surface)
                    .clickable(onClick = { showDatePickerState.value = true })
                    .padding(16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    Icons.Default.CalendarMonth,
                    null,
                    Modifier.size(20.dp),
                    AppleBlue,
                )
                Spacer(Modifier.width(10.dp))
                Text(
                    text = if (deadlineState.value.isBlank()) "选择截止日期" else deadlineState.value,
                    modifier = Modifier.weight(1f),
                    color = if (deadlineState.value.isBlank()) AppleSecondary else MaterialTheme.colorScheme.onSurface,
                    fontSize = 15.sp,
                )
                // The clear icon has its own clickable inside the row's. A tap on it is handled
                // there, so it blanks the deadline without opening the picker.
                if (deadlineState.value.isNotBlank()) {
                    Icon(
                        Icons.Default.Close,
                        "清除",
                        Modifier.size(20.dp).clickable { deadlineState.value = "" },
                        AppleSecondary,
                    )
                }
            }
            Spacer(Modifier.height(16.dp))

            // The switch value goes to createVote as it stands. Nothing on this screen checks the
            // role that the hint text mentions.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(MaterialTheme.colorScheme.surface)
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text("置顶投票", fontSize = 14.sp, fontWeight = FontWeight.Medium)
                    Spacer(Modifier.height(2.dp))
                    Text("置顶后在聊天界面顶部展示，仅管理员/社长可置顶", color = AppleSecondary, fontSize = 11.sp)
                }
                Switch(
                    checked = isPinnedState.value,
                    onCheckedChange = { isPinnedState.value = it },
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = AppleBlue,
                        checkedTrackColor = AppleBlue.copy(alpha = 0.3f),
                    ),
                )
            }
            Spacer(Modifier.height(20.dp))

            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "选项（至少2个）",
                    modifier = Modifier.weight(1f),
                    color = AppleSecondary,
                    fontSize = 13.sp,
                )
                // Live count of option rows, including blank ones.
                Text("${optionsState.value.size} 项", color = AppleSecondary, fontSize = 12.sp)
            }
            Spacer(Modifier.height(8.dp))

            // Rows are positional, so each index is captured when the lambdas are built. Each edit
            // copies the list and swaps one element, giving a new list that the state holder sees
            // as changed; changing the old list in place would not trigger recomposition.
            // canRemove is false at two rows, which keeps the minimum. Example: removing index 1
            // from ["A", "B", "C"] leaves ["A", "C"], and "C" is relabeled as option 2.
            optionsState.value.forEachIndexed { index, option ->
                OptionInputRow(
                    index = index,
                    value = option,
                    canRemove = optionsState.value.size > 2,
                    onValueChange = { optionsState.value = optionsState.value.toMutableList().apply { this[index] = it } },
                    onRemove = { optionsState.value = optionsState.value.toMutableList().apply { removeAt(index) } },
                )
                Spacer(Modifier.height(8.dp))
            }

            // Appends a blank option, which turns canSubmit false until it is filled or removed.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(MaterialTheme.colorScheme.surface)
                    .clickable { optionsState.value = optionsState.value.toMutableList().apply { add("") } }
                    .padding(vertical = 14.dp),
                contentAlignment = Alignment.Center,
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.Add, null, Modifier.size(18.dp), AppleBlue)
                    Spacer(Modifier.width(4.dp))
                    Text("添加选项", color = AppleBlue, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                }
            }

            Spacer(Modifier.height(24.dp))

            // The action receives the holders, so a click uses the current values and not the ones
            // from the last composition. enabled and loading both follow the view model's request
            // state.
            PrimaryButton(
                text = "发起投票",
                onClick = CreateVoteAction(
                    viewModel, groupId, loadingState, voteTypeState, maxChoicesState, deadlineState,
                    titleState, descriptionState, optionsState, isPinnedState,
                ),
                enabled = canSubmit,
                loading = loading,
            )
            Spacer(Modifier.height(24.dp))
        }
    }

    // The picker state exists only while the dialog is open, so each opening starts again at
    // today. The picker gives each day as its midnight in UTC, so today is the device's date at
    // midnight UTC.
    if (showDatePickerState.value) {
        val now = Calendar.getInstance()
        // clear() zeroes every field, including hour, minute, second and millisecond. Only the
        // device's year, month and day are set, so the result lands exactly on a UTC day boundary.
        val today = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
            clear()
            set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH))
        }.timeInMillis
        val datePickerState = rememberDatePickerState(
            initialSelectedDateMillis = today,
            selectableDates = object : SelectableDates {
                // Days before today cannot be picked.
                override fun isSelectableDate(utcTimeMillis: Long): Boolean {
                    // The test is inclusive, so today itself can be picked.
                    return utcTimeMillis >= today
                }
            },
        )
        // Confirming with nothing selected keeps the previous deadline but still closes the
        // dialog. A selection is stored as a "yyyy-MM-dd" string through SimpleDateFormat with the
        // default locale, read in UTC like the picker's day.
        DatePickerDialog(
            onDismissRequest = { showDatePickerState.value = false },
            confirmButton = {
                TextButton(onClick = {
                    datePickerState.selectedDateMillis?.let { ms ->
                        deadlineState.value = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault())
                            .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(java.util.Date(ms))
                    }
                    showDatePickerState.value = false
                }) { Text("确定") }
            },
            dismissButton = {
                TextButton(onClick = { showDatePickerState.value = false }) { Text("取消") }
            },
        ) { DatePicker(state = datePickerState) }
    }
}

@Composable
private fun VoteTypeChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Shape, colors and border are built on each call. The selected flag alone decides the blue
    // fill, label color, border and label weight.
    val shape = RoundedCornerShape(12.dp)
    val colors = FilterChipDefaults.filterChipColors(
        containerColor = MaterialTheme.colorScheme.surface,
        labelColor = MaterialTheme.colorScheme.onSurface,
        selectedContainerColor = AppleBlue.copy(alpha = 0.12f),
        selectedLabelColor = AppleBlue,
    )
    val border = FilterChipDefaults.filterChipBorder(
        enabled = true,
        selected = selected,
        borderColor = if (selected) AppleBlue else MaterialTheme.colorScheme.outline.copy(alpha = 0.3f),
    )
    // The label fills the chip and is centered, so in the weighted row each label sits in the
    // middle of its third.
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = {
            Text(
                label,
                modifier = Modifier.fillMaxWidth(),
                fontSize = 13.sp,
                fontWeight = if (selected) FontWeight.Medium else FontWeight.Normal,
                textAlign = TextAlign.Center,
            )
        },
        modifier = modifier,
        shape = shape,
        colors = colors,
        border = border,
    )
}

@Composable
private fun OptionInputRow(
    index: Int,
    value: String,
    canRemove: Boolean,
    onValueChange: (String) -> Unit,
    onRemove: () -> Unit,
) {
    // The label shows index + 1, so the first row reads as option 1. A fixed 48 dp label width
    // keeps all the text fields lined up.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            "选项${index + 1}",
            modifier = Modifier.width(48.dp),
            color = AppleSecondary,
            fontSize = 13.sp,
        )
        Spacer(Modifier.width(8.dp))
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.weight(1f),
            singleLine = true,
            placeholder = { Text("请输入选项", color = AppleSecondary) },
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = AppleBlue,
                unfocusedBorderColor = MaterialTheme.colorScheme.outline.copy(alpha = 0.4f),
            ),
        )
        // The remove button is left out entirely when canRemove is false, so the field then takes
        // the freed width.
        if (canRemove) {
            Spacer(Modifier.width(8.dp))
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.surface)
                    .clickable(onClick = onRemove),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Default.Close, "删除选项", Modifier.size(16.dp), AppleRed)
            }
        }
    }
}

/** The create button's action: reads the form's current values and asks the view model to create the vote. */
internal fun doSubmit(
    viewModel: VoteViewModel,
    groupId: Long,
    loading: State<Boolean>,
    voteType: MutableState<Int>,
    maxChoices: MutableState<String>,
    deadline: MutableState<String>,
    title: MutableState<String>,
    description: MutableState<String>,
    options: MutableState<List<String>>,
    isPinned: MutableState<Boolean>,
) {
    // Returns at once while a request is running. This guards against a second submit even if the
    // call comes from somewhere other than the disabled button.
    if (loading.value) return
    // Bad or too-small limits become 1: "abc", "" and "-3" all give 1, while "4" stays 4. No upper
    // clamp is applied against the option count.
    val max = maxChoices.value.toIntOrNull()?.coerceAtLeast(1) ?: 1
    // A picked day D is sent as "D 23:59:59", the last second of that day, and blank stays as an
    // empty string meaning no deadline. No time zone is attached to this text here.
    val deadlineFull = if (deadline.value.isNotBlank()) {
        "${deadline.value} 23:59:59"
    } else {
        ""
    }
    // Options are trimmed before sending, while title and description go as typed. The limit is
    // forced to 1 for every type except 2, even if the text field still holds another number.
    viewModel.createVote(
        groupId = groupId,
        title = title.value,
        description = description.value,
        voteType = voteType.value,
        maxChoices = if (voteType.value == 2) max else 1,
        deadline = deadlineFull,
        options = options.value.map { it.trim() },
        isPinned = isPinned.value,
    )
}
