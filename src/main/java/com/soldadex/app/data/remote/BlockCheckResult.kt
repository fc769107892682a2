/*
 * Gson model of a block check; is_blocked defaults to false.
 */
package com.soldadex.app.data.remote

import com.google.gson.annotations.SerializedName

data class BlockCheckResult(
    @SerializedName("is_blocked") val isBlocked: Boolean = false
)
