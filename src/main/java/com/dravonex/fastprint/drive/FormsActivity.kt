/*
 * Lists form groups from the API in a two-column grid with a row of filter chips, and downloads
 * the chosen form as a PDF whose local path is returned to the caller. onCreate sets up the list
 * and calls fetchData, whose success fills the adapter and builds the chips. Each chip click sets
 * the adapter filter and then calls updateUI, which re-checks whichever chip matches that filter.
 * A form click selects the item and enables the next button, which starts the download. Both
 * network calls are kept in fields so that a repeat request or onDestroy can cancel the previous
 * one.
 */
package com.dravonex.fastprint.drive

import android.content.Intent
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dravonex.fastprint.R
import com.dravonex.fastprint.databinding.ActivityFormBinding
import com.dravonex.fastprint.drive.adapter.FormGroupAdapter
import com.dravonex.fastprint.drive.adapter.FormGroupItemViewHolder
import com.dravonex.fastprint.framework.activity.AbstractProgressActivity
import com.dravonex.fastprint.framework.api.ExternalApiClient
import com.dravonex.fastprint.framework.exception.ApiException
import com.dravonex.fastprint.framework.ioc.ServiceLocator
import com.dravonex.fastprint.framework.task.ProgressCallback
import com.dravonex.fastprint.framework.utils.CallUtils
import com.dravonex.fastprint.framework.utils.IOFileUtils
import com.dravonex.fastprint.framework.widget.GridSpacingItemDecoration
import com.dravonex.fastprint.models.FormGroup
import com.dravonex.fastprint.models.FormGroups
import com.dravonex.fastprint.models.UiFormGroup
import com.google.android.material.chip.Chip
import okhttp3.ResponseBody
import org.apache.commons.io.IOUtils
import retrofit2.Call
import java.io.FileOutputStream
import java.io.IOException

class FormsActivity : AbstractProgressActivity(), FormGroupItemViewHolder.OnFormItemClickListener {

    private lateinit var binding: ActivityFormBinding
    private lateinit var mAdapter: FormGroupAdapter
    private val spaceNormal: Int by lazy {
        resources.getDimensionPixelOffset(R.dimen.spaceNormal)
    }

    /**
     * In-flight form group request, kept so that fetchData and onDestroy can cancel it.
     */
    private var formGroupsTask: Call<*>? = null
    /**
     * In-flight download, cancelled by the next downloadFile call or by onDestroy.
     */
    private var fileTask: Call<*>? = null

    override fun getScreenName(): String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityFormBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbarView)
        setSupportActionBar(toolbar)

        // RecycleView
        val recycleView = findViewById<RecyclerView>(R.id.recyclerView)
        mAdapter = FormGroupAdapter(this)
        // Two spans per row. With the lookup below, an item of view type 1 uses both spans, and
        // any other item uses one, so two of them share a row.
        val layoutManager = GridLayoutManager(context, 2)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // View type 1 spans the full row
                return when (mAdapter.getItemViewType(position)) {
                    1 -> 2
                    else -> 1
                }
            }
        }
        // Uses the same spaceNormal offset that the lazy field supplies for chip margins, but
        // reads it directly.
        recycleView.addItemDecoration(
            GridSpacingItemDecoration(1, resources.getDimensionPixelOffset(R.dimen.spaceNormal), false)
        )
        recycleView.layoutManager = layoutManager
        recycleView.adapter = mAdapter

        // Runs on every onCreate, so a recreated activity requests the groups again.
        fetchData()

        // Does nothing while the adapter has no selected form.
        binding.nextButton.setOnClickListener {
            mAdapter.selectedForm?.let {
                downloadFile(it.url, it.name)
            }
        }
    }

    private fun fetchData() {
        // Cancels any earlier request first. If formGroups is null, the field becomes null and no
        // request is sent.
        CallUtils.cancel(formGroupsTask)
        formGroupsTask = getApiClient().formGroups?.apply {
            enqueue(object : ProgressCallback<FormGroups>(context, this@FormsActivity) {
                override fun onSuccess(data: FormGroups?) {
                    // A missing or empty page leaves the list and chips unchanged. The !! cannot
                    // throw, because a null result turns into an empty list through orEmpty and
                    // fails this check.
                    if (data?.page.orEmpty().isNotEmpty()) {
                        mAdapter.addAll(data!!.page)
                        fillFilterView(data.page)
                    }
                }
            })
        }
    }

    private fun fillFilterView(list: List<FormGroup>) {
        // Clears old chips so that a repeated fetch does not add duplicates.
        binding.filterLayout.removeAllViews()

        // Default chip option.
        createDefaultChip().also { chip ->
            chip.isChecked = true
            chip.setOnClickListener {
                mAdapter.filter("filter-all")
                updateUI()
            }
            binding.filterLayout.addView(chip)
        }

        for (item in list) {
            createChip(item).also { chip ->
                chip.setOnClickListener {
                    mAdapter.filter(item.id)
                    updateUI()
                }
                binding.filterLayout.addView(chip)
            }
        }
        // Sets the checked state from the adapter's current filter, which may differ from the
        // default chip's initial check.
        updateUI()
    }

    private fun updateUI() {
        binding.filterLayout.children
            .filterIsInstance<Chip>()
            .forEach {
                val tag = it.tag
                // A chip is checked only when its tag equals the adapter's filter: "filter-all"
                // for the default chip, or the group id for the others.
                it.isChecked = tag == mAdapter.getFilter()
            }
    }

    /**
     * Truncates toward zero. For example, 100 dp at density 2.75 gives 275 px, and at density 1.33
     * gives 133 px.
     */
    private fun dpToPx(dp: Int): Int {
        val density = resources.displayMetrics.density
        return (dp * density).toInt()
    }

    /**
     * Unlike the default chip, this one is themed with DoubleA_Chip and gets a spaceNormal left
     * margin so it stands apart from the chip before it.
     */
    private fun createChip(item: FormGroup): Chip {
        val theme = ContextThemeWrapper(context, R.style.DoubleA_Chip)
        val chip = Chip(theme)
        val params = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        chip.minWidth = dpToPx(100)
        params.setMargins(spaceNormal, 0, 0, 0)
        chip.layoutParams = params
        chip.setChipBackgroundColorResource(R.color.chip_background_color_gray)
        chip.tag = item.id
        chip.text = item.title
        chip.chipStrokeWidth = 1F
        chip.setChipStrokeColorResource(R.color.gray1)
        return chip
    }

    private fun createDefaultChip(): Chip {
        val chip = Chip(context)
        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        chip.minWidth = dpToPx(100)
        chip.layoutParams = params
        chip.setChipBackgroundColorResource(R.color.chip_background_color_gray)
        chip.tag = "filter-all"
        chip.text = getString(R.string.printer_search_filter_all)
        chip.chipStrokeWidth = 1F
        chip.setChipStrokeColorResource(R.color.gray1)
        return chip
    }

    private fun downloadFile(url: String, name: String) {
        // Cancels any earlier download so that only the latest selection's file is written.
        CallUtils.cancel(fileTask)
        val call = getExternalApiClient().downloadFileWithDynamicUrlSync(url)
        fileTask = call
        call?.enqueue(object : ProgressCallback<ResponseBody>(this@FormsActivity, this@FormsActivity) {
            override fun onSuccess(data: ResponseBody?) {
                if (data == null) return
                try {
                    // Appends ".pdf" to the form name, so a name of "Invoice" becomes
                    // "Invoice.pdf".
                    val file = IOFileUtils.createTmp("$name.pdf")
                    // use closes the output stream even when the copy throws.
                    FileOutputStream(file).use { fileOutputStream ->
                        IOUtils.copy(data.byteStream(), fileOutputStream)
                    }

                    val intent = Intent()
                    intent.putExtra("path", file.path)
                    // The result is set only after the whole file is written. On an IOException
                    // the screen stays open and shows the download error.
                    setResult(RESULT_OK, intent)
                    finish()
                }catch (ex: IOException) {
                    ex.printStackTrace()
                    Toast.makeText(context, R.string.drive_download_error, Toast.LENGTH_SHORT).show()
                }catch (ex: IllegalArgumentException) {
                    Toast.makeText(context, ex.message, Toast.LENGTH_SHORT).show()
                }
            }

            // Shows the server's message for an ApiException and a generic download error for any
            // other failure.
            override fun onError(throwable: Throwable) {
                if (throwable is ApiException)
                    Toast.makeText(context, throwable.message, Toast.LENGTH_SHORT).show()
                else
                    Toast.makeText(
                        context,
                        R.string.drive_download_error,
                        Toast.LENGTH_SHORT
                    ).show()
            }
        })
    }

    /**
     * Cancels both calls before the activity is torn down, so no callback tries to update a
     * destroyed screen.
     */
    override fun onDestroy() {
        CallUtils.cancel(formGroupsTask)
        CallUtils.cancel(fileTask)
        super.onDestroy()
    }

    private fun getExternalApiClient(): ExternalApiClient {
        return ServiceLocator.getInstance().getService(ExternalApiClient::class.java)
    }

    /**
     * Marks the form as selected by its id and enables next, which downloads that form.
     */
    override fun onFormClick(data: UiFormGroup.FormItem) {
        mAdapter.setSelected(data.id)
        binding.nextButton.isEnabled = true
    }
}
