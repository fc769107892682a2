/*
 * Holds a composable lambda that draws the ringtone drawable untinted at 22 dp.
 */
package com.soldadex.app.ui.profile

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.soldadex.app.R

private val systemNoticeIcon = @Composable {
                        // Unlike the other icons, this one carries a content description, so
                        // screen readers announce it.
                        Image(
                            painterResource(R.drawable.ic_profile_ringtone),
                            contentDescription = "系统通知",
                            modifier = Modifier.size(22.dp)
                        )
                    }
