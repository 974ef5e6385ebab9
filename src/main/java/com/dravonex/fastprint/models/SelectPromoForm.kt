/*
 * Pairs two nullable ids; Gson binds promoId to the JSON key promoId.
 */
package com.dravonex.fastprint.models

import com.google.gson.annotations.SerializedName

data class SelectPromoForm(
    private val id: String?,
    @SerializedName("promoId")
    private val promoId: String?
) {
    fun getId() = id

    fun getPromoId() = promoId
}
