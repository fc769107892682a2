/*
 * Draws one pager page as an image loaded asynchronously by Coil. The source is the full URL built
 * from the image path at that page's index, and the image is scaled to fit inside the page without
 * cropping.
 */
package com.soldadex.app.ui.moment

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale

import coil.compose.AsyncImage
import com.soldadex.app.util.Constants

@OptIn(ExperimentalFoundationApi::class)
internal class MomentDetailPagerImageContent(
    private val images: List<String>
) {

    @Composable
    operator fun invoke(pagerScope: PagerScope, index: Int) {
        AsyncImage(
            model = Constants.fullUrl(images[index]),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Fit
        )
    }

}
