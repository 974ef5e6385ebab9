/*
 * Shows a two-column grid of pages-per-sheet choices (2, 3, 4, 6 and 9) and returns the chosen one
 * to the caller. Tapping a cell sends its UiPagePerSheet through the onSelectedPagePerSheet
 * lambda. That lambda records the choice as a PagePerSheet and has the adapter rebuild its list so
 * only the matching value is flagged. The next button does nothing until a choice exists. Once one
 * does, it logs a tracking event, puts the choice in the result intent under "extra-page" and
 * finishes with RESULT_OK. The adapter and holder are inner classes so they can use the activity's
 * context and getString.
 */
package com.dravonex.fastprint.payment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.dravonex.fastprint.R
import com.dravonex.fastprint.databinding.ActivityPageSettingBinding
import com.dravonex.fastprint.framework.activity.AbstractActivity
import com.dravonex.fastprint.framework.widget.GridSpacingItemDecoration
import com.dravonex.fastprint.models.UiPagePerSheet
import java.util.Locale

class PageSettingActivity : AbstractActivity() {

    companion object

    private lateinit var binding: ActivityPageSettingBinding

    private lateinit var adapter: PageAdapter
    /**
     * Null until the first tap, and while null the next button's click is ignored.
     */
    private var selectedPagePerSheet: PagePerSheet? = null

    /**
     * Every holder click lands here. A null item clears the stored choice but leaves the
     * highlighted cell unchanged, because setSelected runs only for a non-null item.
     */
    private val onSelectedPagePerSheet: (UiPagePerSheet?) -> Unit = { pagePerSheet ->
        selectedPagePerSheet = pagePerSheet?.toPagePerSheet()
        pagePerSheet?.let { adapter.setSelected(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPageSettingBinding.inflate(layoutInflater)
        setContentView(binding.root)


        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        binding.recyclerView.layoutManager = GridLayoutManager(context, 2)
        // The column count given here must match the 2 spans of the layout manager above, or the
        // spacing would be computed for the wrong grid.
        binding.recyclerView.addItemDecoration(
                GridSpacingItemDecoration(
                        2,
                        resources.getDimensionPixelOffset(R.dimen.spaceLarge),
                        false
                )
        )
        // The adapter must be assigned before any click, since the selection lambda reads it. All
        // five options start unselected.
        adapter = PageAdapter(onSelectedPagePerSheet)
        adapter.add(UiPagePerSheet(2, false))
        adapter.add(UiPagePerSheet(3, false))
        adapter.add(UiPagePerSheet(4, false))
        adapter.add(UiPagePerSheet(6, false))
        adapter.add(UiPagePerSheet(9, false))
        binding.recyclerView.adapter = adapter
        binding.nextButton.setOnClickListener {
            selectedPagePerSheet?.let {
                // The label embeds the chosen value; for a choice of 4 it reads
                // "pages_per_sheet_4_button".
                tracker.trackEvent(
                        "ui_action",
                        "click",
                        String.format(Locale.getDefault(), "pages_per_sheet_%d_button", it.value)
                )
                val results = Intent()
                // The caller receives the converted PagePerSheet, not the UiPagePerSheet shown in
                // the grid.
                results.putExtra("extra-page", selectedPagePerSheet)
                setResult(Activity.RESULT_OK, results)
                finish()
            }
        }
    }

    override fun getScreenName(): String {
        return "pages_per_sheet"
    }

    private inner class PageAdapter constructor(private val onSelectPagePerSheet: (UiPagePerSheet?) -> Unit) : RecyclerView.Adapter<PageViewHolder>() {
        private val items = mutableListOf<UiPagePerSheet>()

        /**
         * Each add refreshes the whole list, so the five adds in onCreate redraw five times before
         * the adapter is attached.
         */
        fun add(pagePerSheet: UiPagePerSheet) {
            items.add(pagePerSheet)
            notifyDataSetChanged()
        }

        /**
         * Replaces every item with a copy whose flag is true only when its value equals the tapped
         * one. For example, with 3 selected, tapping 6 turns 3 off and 6 on, and all other items
         * stay off.
         */
        fun setSelected(selected: UiPagePerSheet) {
            items.map {
                it.copy(isSelected = it.value == selected.value)
            }.let {
                items.clear()
                items.addAll(it)
                notifyDataSetChanged()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
            val view: View = LayoutInflater.from(context).inflate(R.layout.view_item_page_setting, parent, false)
            // Every holder shares the activity's single selection callback.
            return PageViewHolder(view, onSelectPagePerSheet)
        }

        override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
            holder.bindData(items[position])
        }

        override fun getItemCount(): Int {
            return items.size
        }

    }

    private inner class PageViewHolder constructor(
            itemView: View,
            val onSelectPagePerSheet: (UiPagePerSheet?) -> Unit
    ) : RecyclerView.ViewHolder(
            itemView
    ) {
        private var imageView: ImageView? = itemView.findViewById(R.id.imageView)
        private var titleTextView: TextView? = itemView.findViewById(R.id.titleTextView)
        /**
         * Set on each bind and read at click time, so a recycled holder reports its current item;
         * it stays null until the holder is first bound.
         */
        private var pagePerSheet: UiPagePerSheet? = null
        /**
         * Disk caching is off for these resource-id images.
         */
        private val requestOptions: RequestOptions = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)

        fun bindData(pagePerSheet: UiPagePerSheet) {
            this.pagePerSheet = pagePerSheet
            // Mirrors the item's flag onto the view's selected state, so only the chosen cell
            // appears selected.
            itemView.isSelected = pagePerSheet.isSelected
            // The prefix string is formatted with the value, so the 9 option shows its string with
            // 9 filled in.
            titleTextView?.text = getString(R.string.page_setting_page_per_sheet_prefix, pagePerSheet.value)
            Glide.with(context)
                    .setDefaultRequestOptions(requestOptions)
                    .load(pagePerSheet.resId)
                    .into(imageView!!)
        }

        init {
            // Set once per holder; the listener reads pagePerSheet lazily, not the item bound at
            // creation.
            itemView.setOnClickListener(OnPageClickListener())
        }

        private inner class OnPageClickListener : View.OnClickListener {
            override fun onClick(view: View) {
                onSelectPagePerSheet.invoke(pagePerSheet)
            }
        }
    }
}
