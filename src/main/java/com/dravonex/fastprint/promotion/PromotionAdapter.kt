/*
 * Holds the promotions shown in a RecyclerView and builds one PromotionItemViewHolder per row,
 * each handed the same click listener given at construction. The caller supplies whole lists:
 * addAll replaces the contents rather than appending. Both addAll and clear redraw the full list
 * with notifyDataSetChanged.
 */
package com.dravonex.fastprint.promotion

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dravonex.fastprint.R
import com.dravonex.fastprint.models.promotion.HomePromotionItem

class PromotionAdapter(
        private val onPromotionClickListener: PromotionItemViewHolder.OnPromotionClickListener
) : RecyclerView.Adapter<PromotionItemViewHolder>() {

    private val items = mutableListOf<HomePromotionItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PromotionItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
                R.layout.view_promotion_item,
                parent,
                false
        )
        return PromotionItemViewHolder(
                view,
                onPromotionClickListener
        )
    }

    override fun onBindViewHolder(holder: PromotionItemViewHolder, position: Int) {
        holder.bindData(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Passing an empty list leaves the adapter empty, the same as calling clear.
     */
    fun addAll(promotions: List<HomePromotionItem>) {
        items.clear()
        items.addAll(promotions)
        notifyDataSetChanged()
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

}
