/*
 * Sealed type with two cases: a Group with id and title, and a selectable FormItem tied to a group
 * through groupId.
 */
package com.dravonex.fastprint.models

sealed class UiFormGroup {
    data class FormItem(
        val id: String,
        val groupId: String,
        val name: String,
        val url: String,
        val imageUrl: String,
        val isSelected: Boolean
    ) : UiFormGroup()

    data class Group(
        val id: String,
        val title: String
    ) : UiFormGroup()
}
