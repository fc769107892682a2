/*
 * Generic reply envelope whose payload is data; success means code 200.
 */
package com.soldadex.app.data.model

data class ApiResponse<T>(
    val code: Int = 0,
    val message: String = "",
    val data: T? = null
) {
    val isSuccess: Boolean get() = code == 200
}
