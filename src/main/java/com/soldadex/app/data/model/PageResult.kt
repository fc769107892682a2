package com.soldadex.app.data.model

/** 分页容器：data{ total, page, size, list } */
data class PageResult<T>(
    val total: Int = 0,
    val page: Int = 1,
    val size: Int = 20,
    val list: List<T> = emptyList(),
)
