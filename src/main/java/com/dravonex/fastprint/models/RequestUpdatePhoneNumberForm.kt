/*
 * Holds one nullable phone number, readable only through its getter.
 */
package com.dravonex.fastprint.models

data class RequestUpdatePhoneNumberForm(
    private val phoneNumber: String?
) {
    fun getPhoneNumber() = phoneNumber
}
