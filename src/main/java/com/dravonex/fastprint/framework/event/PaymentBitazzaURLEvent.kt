/*
 * Event value that carries a payment URL, which may be null.
 */
package com.dravonex.fastprint.framework.event

data class PaymentBitazzaURLEvent(
    val url: String?
)
