/*
 * Gson-serialized pair of token and platform under fixed JSON keys.
 */
package com.dravonex.fastprint.models

import com.google.gson.annotations.SerializedName

data class PrintForm(
    @SerializedName("token")
    val token: String,
    @SerializedName("platform")
    val platform: String
)
