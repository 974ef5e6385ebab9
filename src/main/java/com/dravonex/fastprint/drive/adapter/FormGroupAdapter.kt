/*
 * Flattens FormGroup models into one list where each group header is followed by its form items,
 * and shows that list in a RecyclerView with two view types. backupItems keeps the full flattened
 * list, while items holds the rows on screen. filter rebuilds items from backupItems as either
 * everything or one group's header plus its forms. setSelected rewrites items so that only the
 * matching form is marked selected. Every change replaces the list's contents and calls
 * notifyDataSetChanged.
 */
package com.dravonex.fastprint.drive.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dravonex.fastprint.R
import com.dravonex.fastprint.framework.view.ItemViewHolder
import com.dravonex.fastprint.models.FormGroup
import com.dravonex.fastprint.models.UiFormGroup

class FormGroupAdapter(private val listener: FormGroupItemViewHolder.OnFormItemClickListener) :
    RecyclerView.Adapter<ItemViewHolder>() {

    private val items: MutableList<UiFormGroup> = ArrayList()
    private val backupItems: MutableList<UiFormGroup> = ArrayList()
    /**
     * Starts as FILTER_ALL, so the full list shows until filter is called with a group id.
     */
    private var filter: String? = FILTER_ALL

    /**
     * Set by setSelected to the first form whose id matches, or to null when none does; only this
     * adapter can write it.
     */
    var selectedForm: UiFormGroup.FormItem? = null
        private set

    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is UiFormGroup.Group -> VIEW_TYPE_GROUP
        is UiFormGroup.FormItem -> VIEW_TYPE_FORM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder = when (viewType) {
        VIEW_TYPE_GROUP -> {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.view_form_group_section, parent, false)
            FormGroupViewHolder(view)
        }
        VIEW_TYPE_FORM -> {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.view_form_group_item, parent, false)
            FormGroupItemViewHolder(view, listener)
        }
        else -> throw IllegalArgumentException("Invalid view type: $viewType")
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) = holder.bindData(items[position])

    override fun getItemCount(): Int = items.size

    /**
     * Appends rather than replaces, so a second call adds the groups again to both lists. Null
     * ids, titles and fields become empty strings, and a group with null forms adds only its
     * header; for example, one group with two forms adds three rows.
     */
    fun addAll(items: List<FormGroup>) {
        val temp = mutableListOf<UiFormGroup>()

        items.forEach {
            val group = UiFormGroup.Group(it.id ?: "", it.title ?: "")
            val forms = it.forms?.map { form ->
                UiFormGroup.FormItem(
                    id = form.id ?: "",
                    groupId = it.id ?: "",
                    name = form.name ?: "",
                    url = form.url ?: "",
                    imageUrl = form.imageURL ?: "",
                    isSelected = false
                )
            } ?: emptyList()
            temp.add(group)
            temp.addAll(forms)
        }

        this.items.addAll(temp)
        backupItems.addAll(temp)
        notifyDataSetChanged()
    }

    /**
     * Copies each FormItem so that only those with the given id get isSelected true, and leaves
     * Group rows as they are; an unknown id clears every selection and sets selectedForm to null.
     */
    fun setSelected(id: String) {
        selectedForm = items.filterIsInstance<UiFormGroup.FormItem>().firstOrNull { it.id == id }
        val forms = items.map {
            if (it is UiFormGroup.FormItem) {
                it.copy(isSelected = it.id == id)
            } else {
                it
            }
        }
        items.clear()
        items.addAll(forms)
        notifyDataSetChanged()
    }

    fun getFilter(): String? = filter

    /**
     * Any value other than FILTER_ALL is taken as a group id: the header with that id and the
     * forms with that groupId are kept in backup order. An id that matches no group, or null,
     * leaves the list empty.
     */
    fun filter(filter: String?) {
        this.filter = filter

        if (filter == FILTER_ALL) {
            items.clear()
            items.addAll(backupItems)
        } else {
            val forms = mutableListOf<UiFormGroup>()
            backupItems.forEach {
                if (when (it) {
                        is UiFormGroup.Group -> it.id == filter
                        is UiFormGroup.FormItem -> it.groupId == filter
                    }
                ) {
                    forms.add(it)
                }
            }
            items.clear()
            items.addAll(forms)
        }
        notifyDataSetChanged()
    }

    companion object {
        private const val VIEW_TYPE_GROUP = 1
        private const val VIEW_TYPE_FORM = 2
        private const val FILTER_ALL = "filter-all"
    }
}
