package com.dravonex.fastprint.models

/**
 * Answer of me/announcement. isHave tells whether there is an announcement to show; image is the
 * picture URL and link the page opened from it. Every property may be null.
 */
data class Announcement(
        val isHave: Boolean? = null,
        val image: String? = null,
        val link: String? = null
)
