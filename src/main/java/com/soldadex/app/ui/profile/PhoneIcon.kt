/*
 * Holds an internal composable lambda, visible across the module, that draws the phone drawable at
 * 20 dp tinted appleBlue.
 */
package com.soldadex.app.ui.profile

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.soldadex.app.R
import com.soldadex.app.ui.theme.appleBlue

internal val phoneIcon = @Composable {
                            // SrcIn keeps only the drawable's alpha outline and paints it
                            // appleBlue, and the null content description keeps screen readers
                            // from announcing it.
                            Image(
                                painterResource(R.drawable.ic_profile_phone),
                                contentDescription = null,
                                modifier = Modifier.size(20.dp),
                                colorFilter = ColorFilter.tint(appleBlue, BlendMode.SrcIn)
                            )
                        }
