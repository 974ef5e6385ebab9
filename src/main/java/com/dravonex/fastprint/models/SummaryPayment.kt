/*
 * Carries three Float payment amounts read through getters; the class enforces no relation between
 * them.
 */
package com.dravonex.fastprint.models

data class SummaryPayment(
    private val payAmount: Float,
    private val discountAmount: Float,
    private val totalPayAmount: Float
) {
    fun getPayAmount() = payAmount

    fun getDiscountAmount() = discountAmount

    fun getTotalPayAmount() = totalPayAmount
}
