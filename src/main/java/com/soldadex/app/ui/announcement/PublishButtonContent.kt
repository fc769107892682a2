/*
 * Button content made of an add icon, a 2dp gap and semibold text, all tinted appleBlue. Its
 * RowScope receiver means it must run inside a Row scope, such as a button's content lambda.
 */
package com.soldadex.app.ui.announcement

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.soldadex.app.ui.theme.appleBlue

/**
 * Unlike the icons in the detail slots, this icon has a non-null content description, so
 * accessibility services announce it. The gap here is 2dp, against 4dp in editButtonContent.
 */
@Composable
internal fun RowScope.PublishButtonContent() {
                                    Icon(Icons.Default.Add, "发布公告", Modifier.size(18.dp), tint = appleBlue)
                                    Spacer(Modifier.width(2.dp))
                                    Text("发布", fontWeight = FontWeight.SemiBold, color = appleBlue)
                                }
