/*
 * Gson request body holding one token under JSON key token.
 */
package com.dravonex.fastprint.models.forms

import com.google.gson.annotations.SerializedName

data class ExchangeTokenForm(@SerializedName("token") val token: String?)
