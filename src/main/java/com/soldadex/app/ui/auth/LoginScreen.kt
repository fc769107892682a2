/*
 * Renders a login screen with two modes chosen by a tab: account and password, or phone number
 * with an SMS code and an optional nickname. The tab and field text live in local remembered
 * state. Loading, toast and countdown values come from AuthViewModel flows, collected as Compose
 * state. Buttons pass the current field values to the view model's login, sendSms or phoneLogin,
 * and the register link calls onGoRegister. Toast messages are shown in a top snackbar and then
 * acknowledged back to the view model.
 */
package com.soldadex.app.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.soldadex.app.ui.components.AppleTextField
import com.soldadex.app.ui.components.PrimaryButton
import com.soldadex.app.ui.components.TopSnackbarHost
import com.soldadex.app.ui.theme.appleBackground
import com.soldadex.app.ui.theme.appleBlue
import com.soldadex.app.ui.theme.appleSecondary

import kotlinx.coroutines.flow.collectLatest

@Composable
fun LoginScreen(onGoRegister: () -> Unit, viewModel: AuthViewModel) {
    // Both primary buttons receive this flag, so either mode reflects a request in flight.
    val loading by viewModel.loading.collectAsState()
    val toast by viewModel.toast.collectAsState()
    // A value of 0 means a code can be requested; any other value disables the send button and is
    // shown as remaining seconds.
    val smsCountdown by viewModel.smsCountdown.collectAsState()
    var selectedTabIndex by remember { mutableStateOf(0) } // 0：账号密码， 1：手机验证
    // These values are declared above the tab branches, so text typed in one mode is kept while
    // the other mode is shown.
    var username by remember { mutableStateOf("")}
    var password by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var smsCode by remember { mutableStateOf("") }
    var nickname by remember { mutableStateOf("") } // 手机注册时的可选昵称
    // Remembered so the collecting effect and TopSnackbarHost share one host across
    // recompositions.
    val snackbarHostState = remember { SnackbarHostState() }

    // Keyed on Unit, the collector starts once when the screen enters composition and is cancelled
    // when it leaves.
    LaunchedEffect(Unit) {
        // collectLatest cancels a snackbar still on screen when a newer message arrives, so
        // toastShown runs only for a message whose display finished.
        viewModel.toast.collectLatest { msg ->
            if (!msg.isNullOrBlank()) {
                snackbarHostState.showSnackbar(msg)
                // showSnackbar suspends until the snackbar is dismissed or times out, so the
                // acknowledgement follows the display; null or blank messages are skipped without
                // one.
                viewModel.toastShown()
            }
        }
    }

    // The inner padding is applied before verticalScroll, so content scrolls inside the area the
    // scaffold leaves free.
    Scaffold(
        snackbarHost = { TopSnackbarHost(snackbarHostState) },
        containerColor = appleBackground
    ) { inner ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(inner)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(Modifier.height(60.dp))
            Box(
                modifier = Modifier
                    .size(76.dp)
                    .clip(CircleShape)
                    .background(appleBlue),
                contentAlignment = Alignment.Center
            ) { Icon(Icons.Default.LocationOn, null, modifier = Modifier.size(40.dp), tint = Color.White) }
            Spacer(Modifier.height(12.dp))
            Text("邻语", fontSize = 28.sp, fontWeight = FontWeight.Bold)
            Text("同一片区域，同一个频道", color = appleSecondary, fontSize = 14.sp)
            Spacer(Modifier.height(32.dp))

            // divider = {} removes the default bottom line, and the transparent container lets
            // appleBackground show through.
            TabRow(
                selectedTabIndex = selectedTabIndex,
                containerColor = Color.Transparent,
                contentColor = appleBlue,
                divider = {}
            ) {
                Tab(selected = selectedTabIndex ==0, onClick = { selectedTabIndex = 0}, text = { Text("密码登录", modifier = Modifier.padding(12.dp)) })
                Tab(selected = selectedTabIndex ==1, onClick = { selectedTabIndex = 1}, text = { Text("手机验证", modifier = Modifier.padding(12.dp)) })
            }

            Spacer(Modifier.height(20.dp))

            // Only the selected mode's fields are composed.
            if (selectedTabIndex == 0) {
                AppleTextField(username, { username = it }, "账号")
                Spacer(Modifier.height(12.dp))
                AppleTextField(password, { password = it }, "密码", isPassword = true, imeDone = true)
                Spacer(Modifier.height(24.dp))
                // The username and password are passed exactly as typed, with no checks on this
                // screen.
                PrimaryButton("登录", { viewModel.login(username, password) }, loading = loading)
            } else {
                AppleTextField(phone, { phone = it }, "手机号")
                Spacer(Modifier.height(12.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // weight(1f) gives the code field the row width left over beside the send
                    // button.
                    Box(Modifier.weight(1f)) {
                        AppleTextField(smsCode, { smsCode = it }, "验证码")
                    }
                    Spacer(Modifier.width(10.dp))
                    // For example, a countdown of 45 shows "45s" with the button disabled, and the
                    // button enables again once the value reaches 0.
                    OutlinedButton(
                        onClick = { viewModel.sendSms(phone) },
                        shape = RoundedCornerShape(12.dp),
                        modifier = Modifier.height(56.dp),
                        enabled = smsCountdown == 0
                    ) { Text(if (smsCountdown == 0) "获取验证码" else "${smsCountdown}s", fontSize = 14.sp) }
                }
                Spacer(Modifier.height(12.dp))
                AppleTextField(nickname, { nickname = it }, "昵称（新用户选填）")
                Spacer(Modifier.height(24.dp))
                // The nickname is sent as typed and may be empty.
                PrimaryButton("登录 / 注册", { viewModel.phoneLogin(phone, smsCode, nickname) }, loading = loading)
            }

            Spacer(Modifier.height(32.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("还没有账号？", color = appleSecondary, fontSize = 14.sp)
                // Leaving for registration is handled by the caller through onGoRegister.
                TextButton(onClick = onGoRegister) { Text("注册", color = appleBlue) }
            }
            Spacer(Modifier.height(40.dp))
        }
    }
}
