/*
 * Sealed type with two cases: a named FrameGroup, and a FrameItem linked by groupId and holding an
 * optional frame model.
 */
package com.dravonex.fastprint.models

sealed class UiFrameGroup {
    data class FrameGroup(
        val id: String,
        val name: String
    ) : UiFrameGroup()

    data class FrameItem(
        val id: String,
        val groupId: String,
        val image: String,
        val item: melvonor.imagepdfcreator.model.FrameItem?
    ) : UiFrameGroup()
}
