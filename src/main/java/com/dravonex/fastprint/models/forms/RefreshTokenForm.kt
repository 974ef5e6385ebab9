/*
 * Gson request body holding one value under JSON key refreshToken.
 */
package com.dravonex.fastprint.models.forms

import com.google.gson.annotations.SerializedName

data class RefreshTokenForm(@SerializedName("refreshToken") val refreshToken: String?)
