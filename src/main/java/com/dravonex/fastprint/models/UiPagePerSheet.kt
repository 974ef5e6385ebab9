/*
 * Maps a chosen pages-per-sheet count to its preview drawable and to its PagePerSheet value.
 * Counts 2, 3, 4, 6 and 9 map directly, and any other count falls back to the one-page variant.
 */
package com.dravonex.fastprint.models

import com.dravonex.fastprint.R
import com.dravonex.fastprint.payment.PagePerSheet

data class UiPagePerSheet(
    val value: Int,
    val isSelected: Boolean
) {
    val resId: Int
        get() = when (value) {
            2 -> R.drawable.img_2_page_per_sheet
            3 -> R.drawable.img_3_page_per_sheet
            4 -> R.drawable.img_4_page_per_sheet
            6 -> R.drawable.img_6_page_per_sheet
            9 -> R.drawable.img_9_page_per_sheet
            else -> R.drawable.img_1_page_per_sheet
        }


    /**
     * Uses the same cases as resId, so change both together.
     */
    fun toPagePerSheet(): PagePerSheet {
        return when (value) {
            2 -> PagePerSheet.PAGE_2
            3 -> PagePerSheet.PAGE_3
            4 -> PagePerSheet.PAGE_4
            6 -> PagePerSheet.PAGE_6
            9 -> PagePerSheet.PAGE_9
            else -> PagePerSheet.PAGE_1
        }
    }
}
