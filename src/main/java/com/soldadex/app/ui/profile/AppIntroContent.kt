package com.soldadex.app.ui.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.soldadex.app.ui.theme.appleSecondary

/**
 * 「应用介绍」卡片的内容：标题、分隔线和简介文字。
 */
internal val appIntroContent: @Composable ColumnScope.() -> Unit = {
            Text(
                text = "应用介绍",
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold
            )
            HorizontalDivider(modifier = Modifier.padding(start = 16.dp))
            Text(
                text = "邻语 SoldaDex 是一款基于位置的实时信息共享社区 App。加入你所在位置的频道，实时分享和获取现场动态。无论是机场候机、校园生活、景区游览，还是展会参与，邻语让你与身边的人实时连接。",
                modifier = Modifier.padding(16.dp),
                color = appleSecondary,
                fontSize = 14.sp,
                lineHeight = 22.sp
            )
        }
