/*
 * Holds a composable lambda that draws the about drawable at a fixed 20 dp in its own colours.
 */
package com.soldadex.app.ui.profile

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.soldadex.app.R

private val aboutIcon = @Composable {
                            // The null content description marks the image as decorative, so
                            // screen readers skip it.
                            Image(
                                painterResource(R.drawable.ic_profile_about),
                                contentDescription = null,
                                modifier = Modifier.size(20.dp)
                            )
                        }
