/*
 * Renders a sign-up form whose field values, checkbox and dialog flags live in remembered Compose
 * state inside RegisterScreen, while the loading flag and toast messages come from the
 * AuthViewModel. Pressing the register button passes only username, password and nickname to
 * viewModel.register. The confirmation field and the checkbox only decide whether that button is
 * enabled. Toast messages from the view model appear in a top snackbar and are acknowledged back
 * through toastShown. Each agreement link sets a flag that shows AgreementDialog with fixed text
 * until it is dismissed.
 */
package com.soldadex.app.ui.auth

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.soldadex.app.ui.components.AppleNavTopBar
import com.soldadex.app.ui.components.AppleTextField
import com.soldadex.app.ui.components.PrimaryButton
import com.soldadex.app.ui.components.TopSnackbarHost
import com.soldadex.app.ui.theme.AppleBackground
import com.soldadex.app.ui.theme.AppleBlue
import com.soldadex.app.ui.theme.AppleSecondary
import kotlinx.coroutines.flow.collectLatest

/**
 * The opt-in is needed for FlowRow. Navigation is left to the caller through onBack, which goes to
 * the top bar, and onGoLogin, which goes to the bottom text button.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun RegisterScreen(
    onBack: () -> Unit,
    onGoLogin: () -> Unit,
    viewModel: AuthViewModel,
) {
    // collectAsState recomposes the screen whenever the view model's loading value changes, and
    // that value goes straight to the register button.
    val loading by viewModel.loading.collectAsState()
    // Plain remember keeps these values across recompositions only while the screen stays in the
    // composition.
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var confirm by remember { mutableStateOf("") }
    var nickname by remember { mutableStateOf("") }
    var agreed by remember { mutableStateOf(false) }
    var showUserAgreement by remember { mutableStateOf(false) }
    var showPrivacy by remember { mutableStateOf(false) }
    val snackbarHostState = remember { SnackbarHostState() }
    // Keyed on Unit, so the collector starts once and lives as long as this screen. showSnackbar
    // suspends until the snackbar goes away, so toastShown runs only after that. Under
    // collectLatest, a newer message cancels the wait and skips toastShown for the older one.
    LaunchedEffect(Unit) {
        viewModel.toast.collectLatest { message ->
            if (!message.isNullOrBlank()) {
                snackbarHostState.showSnackbar(message)
                viewModel.toastShown()
            }
        }
    }
    // Scaffold's padding is applied before verticalScroll, so content stays clear of the top bar.
    // The 24/16 dp padding comes after the scroll, so it scrolls together with the form.
    Scaffold(
        topBar = { AppleNavTopBar(title = "注册账号", onBack = onBack) },
        snackbarHost = { TopSnackbarHost(snackbarHostState) },
        containerColor = AppleBackground,
    ) { padding ->
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 24.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text("创建你的账号", fontSize = 26.sp, fontWeight = FontWeight.Bold)
            Text("开始和附近的人交流", color = AppleSecondary, fontSize = 14.sp)
            Spacer(Modifier.height(24.dp))
            // Each field writes its text straight back to its state with no trimming or filtering,
            // so register receives the values exactly as typed.
            AppleTextField(
                value = username,
                onValueChange = { username = it },
                label = "账号（登录用）",
            )
            Spacer(Modifier.height(12.dp))
            // canReg compares this field only with confirm. The six-character minimum in the label
            // is not checked anywhere in this screen.
            AppleTextField(
                value = password,
                onValueChange = { password = it },
                label = "密码（至少6位）",
                isPassword = true,
            )
            Spacer(Modifier.height(12.dp))
            AppleTextField(
                value = confirm,
                onValueChange = { confirm = it },
                label = "确认密码",
                isPassword = true,
            )
            Spacer(Modifier.height(12.dp))
            AppleTextField(
                value = nickname,
                onValueChange = { nickname = it },
                label = "昵称（展示给他人）",
            )
            Spacer(Modifier.height(20.dp))
            // FlowRow lets the checkbox and the four text pieces wrap onto a further line when the
            // width runs out. Each child centers vertically within the line it lands on.
            FlowRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(2.dp),
                verticalArrangement = Arrangement.Top,
            ) {
                Checkbox(
                    checked = agreed,
                    onCheckedChange = { agreed = it },
                    modifier = Modifier.align(Alignment.CenterVertically),
                )
                Text(
                    "我已阅读并同意",
                    modifier = Modifier.align(Alignment.CenterVertically),
                    fontSize = 13.sp,
                )
                // A tap only sets the flag. The dialog itself is composed at the end of the Column
                // whenever the flag is true.
                Text(
                    "《用户协议》",
                    modifier =
                        Modifier
                            .align(Alignment.CenterVertically)
                            .clickable { showUserAgreement = true },
                    color = AppleBlue,
                    fontSize = 13.sp,
                )
                Text(
                    "和",
                    modifier = Modifier.align(Alignment.CenterVertically),
                    fontSize = 13.sp,
                )
                Text(
                    "《隐私政策》",
                    modifier =
                        Modifier
                            .align(Alignment.CenterVertically)
                            .clickable { showPrivacy = true },
                    color = AppleBlue,
                    fontSize = 13.sp,
                )
            }
            Spacer(Modifier.height(20.dp))
            // For example, "abc123" / "abc123" with the box ticked enables the button, while
            // "abc12" as confirmation or an unticked box disables it. Two empty passwords also
            // compare equal, so the button enables once the box is ticked.
            val canReg = password == confirm && agreed
            // The lambda reads username, password and nickname when it is clicked, so the latest
            // typed values are sent. PrimaryButton alone decides how enabled and loading combine.
            PrimaryButton(
                text = "注册",
                onClick = {
                    viewModel.register(username, password, nickname)
                },
                enabled = canReg,
                loading = loading,
            )
            // The message appears only after something has been typed into confirm. For example,
            // with password "abc123" and an empty confirmation, no message shows, yet canReg is
            // false and the button stays disabled.
            if (password != confirm && confirm.isNotEmpty()) {
                Spacer(Modifier.height(8.dp))
                Text(
                    "两次密码不一致",
                    color = MaterialTheme.colorScheme.error,
                    fontSize = 13.sp,
                )
            }
            Spacer(Modifier.height(24.dp))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                Text("已有账号？", color = AppleSecondary, fontSize = 14.sp)
                TextButton(onClick = onGoLogin) { Text("去登录", color = AppleBlue) }
            }
            // 用户协议弹窗
            if (showUserAgreement) {
                // Dialog opens its own window, so placing it at the end of the Column does not
                // shift the form layout. The two flags are independent, and each dialog stays open
                // until its onDismiss resets its own flag.
                AgreementDialog(
                    title = "用户协议",
                    content = "欢迎使用邻语。使用本应用即表示您同意以下条款：\n\n" +
                        "1. 您不得发布违法、色情、暴力、骚扰、欺诈等违规内容。\n" +
                        "2. 您不得利用本应用进行任何违反中华人民共和国法律法规的行为。\n" +
                        "3. 本应用面向13岁及以上用户，13岁以下用户禁止使用。若您为13岁以下未成年人，请立即停止使用。\n" +
                        "4. 您需对自己发布的内容及行为承担全部责任。\n" +
                        "5. 我们有权对违规账号进行警告、限制功能或封禁等处理。",
                    onDismiss = { showUserAgreement = false },
                )
            }
            // 隐私政策弹窗
            if (showPrivacy) {
                AgreementDialog(
                    title = "隐私政策",
                    content = "我们重视您的隐私保护：\n\n" +
                        "1. 我们收集您的位置信息，仅用于匹配附近2公里内的社区聊天室，不会用于其他用途。\n" +
                        "2. 我们可能收集必要的设备信息以保障服务正常运行。\n" +
                        "3. 您的聊天内容仅用于消息传输与存储，不会用于其他商业用途。\n" +
                        "4. 未经您同意，我们不会向第三方共享您的个人信息。\n" +
                        "5. 您有权随时注销账号并删除您的相关数据。",
                    onDismiss = { showPrivacy = false },
                )
            }
        }
    }
}

/**
 * Shows a title, a body text and a close button in a rounded card. The body is a single Text
 * inside the card's Column.
 */
@Composable
private fun AgreementDialog(
    title: String,
    content: String,
    onDismiss: () -> Unit,
) {
    // onDismiss handles both Dialog's own dismiss request, such as back or a tap outside under its
    // default properties, and the close button. Callers therefore clear one flag for every way of
    // closing.
    Dialog(onDismissRequest = onDismiss) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
        ) {
            Column(modifier = Modifier.padding(20.dp)) {
                Text(title, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(12.dp))
                Text(content, fontSize = 14.sp)
                Spacer(Modifier.height(16.dp))
                // Alignment.End places the close button at the trailing edge of the Column.
                TextButton(
                    onClick = onDismiss,
                    modifier = Modifier.align(Alignment.End),
                ) { Text("关闭", color = AppleBlue) }
            }
        }
    }
}
