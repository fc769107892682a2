package com.soldadex.app.data.remote

import com.soldadex.app.data.model.Region

/** Every region of the requested levels, flat; parentId links them into a tree. */
data class RegionList(
    val list: List<Region> = emptyList()
)
