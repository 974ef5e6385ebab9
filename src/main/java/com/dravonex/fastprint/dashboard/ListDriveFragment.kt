/*
 * Home dashboard screen that shows a four-column grid of print and extra drive menus, a promotion
 * banner and the signed-in user's profile and credit. Four adapters are joined by one
 * ConcatAdapter: a header and a list for print menus, then a header and a list for additional
 * menus. Two remote calls fill them on start and on pull-to-refresh. A tapped menu starts an
 * activity, directly, after an orientation choice, or after a storage permission check. Any file
 * path that comes back goes through startConvertFile, which shows a processing dialog and then the
 * document preview.
 */
package com.dravonex.fastprint.dashboard

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager

import com.dravonex.fastprint.DoubleA
import com.dravonex.fastprint.R
import com.dravonex.fastprint.dashboard.view.DriveItemViewHolder
import com.dravonex.fastprint.dashboard.view.RemoteUiDrive
import com.dravonex.fastprint.databinding.FragmentListDriveBinding
import com.dravonex.fastprint.document.DocumentPreviewActivity
import com.dravonex.fastprint.drive.ImagePdfCreatorActivity
import com.dravonex.fastprint.drive.ProcessFileDialog
import com.dravonex.fastprint.framework.activity.AbstractActivity
import com.dravonex.fastprint.framework.activity.MediaSelectionFragment
import com.dravonex.fastprint.framework.exception.ApiException
import com.dravonex.fastprint.framework.task.ProgressCallback
import com.dravonex.fastprint.framework.utils.CallUtils
import com.dravonex.fastprint.models.DriveMenuItem
import com.dravonex.fastprint.models.FileProvider
import com.dravonex.fastprint.models.PageDriveMenuItem
import com.dravonex.fastprint.printer.bus.PromoLoopEnable
import com.dravonex.fastprint.promotion.PromotionPagerFragment
import com.dravonex.fastprint.user.UserProfileActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zhihu.matisse.Matisse

import java.io.File
import java.util.Locale

import kotlin.math.roundToInt

import melvonor.imagepdfcreator.manager.MainBus
import melvonor.imagepdfcreator.manager.PdfManager

import pub.devrel.easypermissions.EasyPermissions

import retrofit2.Call

class ListDriveFragment : MediaSelectionFragment(), IScreenName, SelectOrientationDialogFragment.SelectOrientationListener {
    /**
     * Set to null in onDestroyView, so every access uses a safe call and network callbacks that
     * finish after the view is gone change nothing.
     */
    private var binding: FragmentListDriveBinding? = null
    /**
     * Found in the activity's fragment manager, not the child manager, and may be null, in which
     * case fetchBanner does nothing.
     */
    private var pagerFragment: PromotionPagerFragment? = null

    /**
     * Every lateinit adapter is assigned in onViewCreated before the span lookup can first read
     * concatAdapter during layout.
     */
    private lateinit var concatAdapter: ConcatAdapter
    private lateinit var menusPrintAdapter: ListDrivePrintAdapter
    private lateinit var menusAdditionalAdapter: ListDriveAdditionalAdapter

    private lateinit var printSectionAdapter: PrintSectionAdapter
    private lateinit var additionalSectionAdapter: AdditionalSectionAdapter

    /**
     * Lazy, so the first read, in initPromotion, needs the fragment to be attached.
     */
    private val spaceNormal by lazy { requireContext().resources.getDimensionPixelOffset(R.dimen.spaceNormal) }
    /**
     * Falls back to 0, which would give the promotion panel a height of 0.
     */
    private val screenWidth: Float by lazy { resources.displayMetrics?.widthPixels?.toFloat() ?: 0f }

    /**
     * Both calls are kept so a refresh can cancel a request still in flight and onDestroy can
     * cancel both.
     */
    private var callMenusPrint: Call<PageDriveMenuItem>? = null
    private var callMenusAdditional: Call<PageDriveMenuItem>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return LayoutInflater.from(context).inflate(R.layout.fragment_list_drive, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentListDriveBinding.bind(view)

        // Four columns, so each menu item takes a quarter of the row unless the span lookup below
        // widens it.
        val layoutManager = GridLayoutManager(context, 4)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // setIsolateViewTypes(false) makes the ConcatAdapter report the child adapters'
                // own view type ids, so the numbers matched here must be the ones those adapters
                // return.
                val type = concatAdapter.getItemViewType(position)
                // section headers span the full row
                return when (type) {
                    1111,
                    4444 -> 4

                    else -> 1
                }
            }
        }
        binding?.recyclerView?.layoutManager = layoutManager
        binding?.swipeRefreshLayout?.setOnRefreshListener { loadData() }

        // Each list adapter gets its own listener instance, but both route clicks the same way.
        menusPrintAdapter = ListDrivePrintAdapter(OnDriveItemClickListener())
        menusAdditionalAdapter = ListDriveAdditionalAdapter(OnDriveItemClickListener())

        printSectionAdapter = PrintSectionAdapter()
        additionalSectionAdapter = AdditionalSectionAdapter(
                resources.getDimensionPixelOffset(R.dimen.spaceLarger)
        )

        // The order of the adapters is the order on screen: print header, print items, additional
        // header, additional items.
        concatAdapter = ConcatAdapter(
                ConcatAdapter.Config.Builder()
                        .setIsolateViewTypes(false)
                        .build(),
                printSectionAdapter,
                menusPrintAdapter,
                additionalSectionAdapter,
                menusAdditionalAdapter
        )
        binding?.recyclerView?.adapter = concatAdapter

        binding?.profileNameTextView?.setOnClickListener {
            openUserProfile()
        }
        binding?.profileImageView?.setOnClickListener {
            openUserProfile()
        }

        // initPromotion resolves pagerFragment before fetchBanner uses it; loadData starts both
        // menu requests.
        initPromotion()
        loadData()
        updateProfileUI()
    }

    override fun getScreen() = "home"

    override fun onResume() {
        super.onResume()
        // Runs again on resume so changes made in UserProfileActivity or elsewhere show when the
        // user returns.
        updateProfileUI()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Photo Editor
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            val path = data.getStringExtra("path")
            path?.let {
                val file = File(it)
                val provider = com.dravonex.fastprint.models.FileProvider.create("createdFromPhotoEditor.pdf", file)
                // launchWhenResumed waits until the fragment is resumed before it shows the
                // dialog, because onActivityResult arrives before onResume.
                lifecycleScope.launchWhenResumed {
                    startConvertFile(provider)
                }
            }
        }

        // Code 110 comes from a drive menu that was started directly for a result; the returned
        // path keeps its own file name.
        if (requestCode == 110 && resultCode == Activity.RESULT_OK && data != null) {
            val path = data.getStringExtra("path")
            path?.let {
                val pdfFile = File(it)
                val provider = FileProvider.create(pdfFile.name, pdfFile)
                lifecycleScope.launchWhenResumed {
                    startConvertFile(provider)
                }
            }
        }

        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            val path = data!!.getStringExtra("path")
            path?.let {
                val file = File(it)
                val provider = com.dravonex.fastprint.models.FileProvider.create(file.name, file)
                lifecycleScope.launchWhenResumed {
                    startConvertFile(provider)
                }
            }
        }

        // IMAGE
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            // The image picker result is a list of URIs. A non-empty list is passed on as the
            // "images" extra, and the activity is started with code 100, so its PDF path comes
            // back to the first branch.
            val result = Matisse.obtainResult(data)
            result?.let {
                if (it.size > 0) {
                    val intent = Intent(activity, ImagePdfCreatorActivity::class.java)
                    val images = ArrayList(result)
                    intent.putParcelableArrayListExtra("images", images)
                    startActivityForResult(intent, 100)
                }
            }
        }
    }

    /**
     * Files chosen through the base media selection go through the same convert pipeline as
     * activity results.
     */
    override fun receiveDocumentFile(file: File) {
        val provider = FileProvider.create(file.name, file)
        lifecycleScope.launchWhenResumed {
            startConvertFile(provider)
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Tells bus listeners whether to run the promotion loop, so it runs only while this page
        // is visible.
        MainBus.getInstance().post(PromoLoopEnable(isVisibleToUser))
    }

    override fun onDestroy() {
        // Cancelled in onDestroy rather than onDestroyView, so a response can still arrive while
        // the view is gone; binding null makes it harmless.
        CallUtils.cancel(callMenusPrint, callMenusAdditional)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    private fun loadData() {
        // Only the print request clears the refresh spinner; the additional request runs alongside
        // it and never touches the spinner.
        binding?.swipeRefreshLayout?.isRefreshing = true

        CallUtils.cancel(callMenusPrint)
        callMenusPrint = apiClient.getDriveMenusPrint("android")
        callMenusPrint?.enqueue(object : ProgressCallback<PageDriveMenuItem>(context) {
            override fun onSuccess(data: PageDriveMenuItem?) {
                binding?.swipeRefreshLayout?.isRefreshing = false

                // A null or empty page leaves the adapters as they are.
                if (data?.page.isNullOrEmpty()) return
                handleDriveMenuItems(data!!.page!!)
            }

            override fun onError(throwable: Throwable) {
                binding?.swipeRefreshLayout?.isRefreshing = false
                if (throwable is ApiException) {
                    Toast.makeText(this@ListDriveFragment.context, throwable.message, Toast.LENGTH_SHORT).show()
                }
            }
        })

        loadMenusAdditional()
    }

    /**
     * Errors show a toast only for ApiException; other failures are silent.
     */
    private fun loadMenusAdditional() {
        CallUtils.cancel(callMenusAdditional)
        callMenusAdditional = apiClient.getDriveMenusAdditional("android")
        callMenusAdditional?.enqueue(object : ProgressCallback<PageDriveMenuItem>(context) {
            override fun onSuccess(data: PageDriveMenuItem?) {
                if (data?.page.isNullOrEmpty()) return
                handleDriveMenusAdditional(data!!.page!!)
            }

            override fun onError(throwable: Throwable) {
                if (throwable is ApiException) {
                    Toast.makeText(this@ListDriveFragment.context, throwable.message, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    private fun handleDriveMenuItems(items: ArrayList<DriveMenuItem>) {
        // Returns early when detached so requireContext below cannot throw.
        context ?: return
        val remoteUiDrivers = arrayListOf<RemoteUiDrive>()

        items.forEach {
            // Entries that toDriveMenuItem maps to null are dropped.
            it.toDriveMenuItem(requireContext())?.let { drive -> remoteUiDrivers.add(drive) }
        }

        // The header is added in the same step as the items, so an empty section never shows a
        // title.
        printSectionAdapter.add(getString(R.string.list_drive_choose_job_title))
        menusPrintAdapter.addAll(remoteUiDrivers)
    }

    /**
     * Same mapping as the print menus, but it fills the additional section with its own header
     * text.
     */
    private fun handleDriveMenusAdditional(items: ArrayList<DriveMenuItem>) {
        context ?: return
        val remoteUiDrivers = arrayListOf<RemoteUiDrive>()

        items.forEach {
            it.toDriveMenuItem(requireContext())?.let { drive -> remoteUiDrivers.add(drive) }
        }

        additionalSectionAdapter.add(getString(R.string.list_drive_privilege_title))
        menusAdditionalAdapter.addAll(remoteUiDrivers)
    }

    private inner class OnDriveItemClickListener : DriveItemViewHolder.OnDriveItemClickListener {
        /**
         * Example: a menu with no class and request code 105 opens the document picker; with no
         * class and any other code, the click is only tracked.
         */
        override fun onDriveItemClicked(drive: RemoteUiDrive) {
            tracker.trackEvent("ui_action", "click", drive.action)
            if (drive.getaClass() == null) {
                drive.requestCode?.let {
                    if (it == 105) openDocument()
                }
                return
            }

            val intent = Intent(context, drive.getaClass())
            if (drive.bundle != null) intent.putExtras(drive.bundle!!)

            // Codes 101 and 110 start at once for a result, with no orientation step and no
            // permission check.
            if (drive.requestCode != null && drive.requestCode == 101 || drive.requestCode != null && drive.requestCode == 110) {
                startActivityForResult(intent, drive.requestCode!!)
            } else if (drive.requestCode != null && drive.requestCode == 100) {
                // storage permissions are not requested on Android 13 and above
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // Below Android 13, code 100 needs both storage permissions. If they are
                    // missing, it asks with request code 108 and does not start the activity on
                    // this tap.
                    selectOrientation(intent, drive.requestCode!!)
                } else if (!EasyPermissions.hasPermissions(context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    EasyPermissions.requestPermissions(this@ListDriveFragment, getString(R.string.permission_storage), 108, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                } else {
                    selectOrientation(intent, drive.requestCode!!)
                }
            } else if (drive.requestCode != null) {
                // Any other non-null code asks for orientation first, and a null code starts the
                // activity without waiting for a result.
                selectOrientation(intent, drive.requestCode!!)
            } else {
                startActivity(intent)
            }
        }
    }

    /**
     * The choice comes back through onSelectOrientation, since this fragment implements the
     * dialog's listener and the dialog carries the intent and request code.
     */
    private fun selectOrientation(intent: Intent, requestCode: Int) {
        val dialog = SelectOrientationDialogFragment.newInstance(intent, requestCode)
        dialog.show(childFragmentManager, null)

        val items = arrayOf<CharSequence>(getString(R.string.portrait), getString(R.string.landscape))
        val alertDialog = MaterialAlertDialogBuilder(requireActivity())
                .setView(R.layout.view_create_pdf_select_orientation)
                .setTitle(getString(R.string.orientation_title))
                .setItems(items) { _, i ->
                    PdfManager.getInstance().setOreintation(i)
                    startActivityForResult(intent, requestCode)
                }
    }

    override fun onSelectOrientation(orientation: Int, intent: Intent?, requestCode: Int) {
        // The orientation is stored on the PdfManager singleton before the launch, so the started
        // activity can read it there.
        PdfManager.getInstance().setOreintation(orientation)
        startActivityForResult(intent, requestCode)
    }

    private fun initPromotion() {
        binding?.panelPromotion?.let {
            // Set layout params
            val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (screenWidth * 0.5).toInt()
            )
            layoutParams.setMargins(spaceNormal, spaceNormal, spaceNormal, 0)
            it.layoutParams = layoutParams
        }

        pagerFragment = requireActivity().supportFragmentManager.findFragmentById(R.id.fragmentPromotion) as PromotionPagerFragment?
        fetchBanner()
    }

    private fun startConvertFile(provider: com.dravonex.fastprint.models.FileProvider) {
        // Shown on the activity's fragment manager under a fixed tag. On success it opens the
        // preview; over the size limit it shows a message, but only when the host is an
        // AbstractActivity.
        val dialog = ProcessFileDialog.newInstance(provider)
        dialog.setOnConvertFileSuccess(object : ProcessFileDialog.OnConvertFileSuccess {
            override fun onConvertSuccess(fileProvider: com.dravonex.fastprint.models.FileProvider) {
                startActivity(DocumentPreviewActivity.create(context, fileProvider))
            }

            override fun onFileExceed(fileProvider: com.dravonex.fastprint.models.FileProvider) {
                (activity as? AbstractActivity)?.showMessage(getString(R.string.file_limit_exceed_message))
            }
        })
        dialog.show(requireActivity().supportFragmentManager, "process-file-dialog")
    }

    private fun openUserProfile() {
        startActivity(Intent(context, UserProfileActivity::class.java))
    }

    fun updateProfileUI() {
        // The user comes from the DoubleA singleton. When it is null, only the name and image are
        // hidden, and the credit views keep whatever they last showed.
        val user = DoubleA.getInstance().user
        if (user != null) {
            binding?.profileNameTextView?.visibility = View.VISIBLE
            binding?.profileImageView?.visibility = View.VISIBLE

            binding?.profileNameTextView?.text = user.displayName
            binding?.profileImageView?.setImageResource(R.drawable.ic_account_24_grey)
            // Points are rounded to the nearest whole number, for example 12.6 shows as 13; both
            // credit amounts use the shared price format in the device locale.
            binding?.creditView?.pointValueTextView?.text = DoubleA.getInstance().user.point.roundToInt().toString()
            binding?.creditView?.freeCreditValueTextView?.text = String.format(Locale.getDefault(), getString(R.string.common_price_format), DoubleA.getInstance().user.credit)
            binding?.creditView?.topupCreditValueTextView?.text = String.format(Locale.getDefault(), getString(R.string.common_price_format), DoubleA.getInstance().user.walletCredit)

        } else {
            binding?.profileNameTextView?.visibility = View.GONE
            binding?.profileImageView?.visibility = View.GONE
        }
    }

    fun fetchBanner() {
        pagerFragment?.fetchHomeBanners {
            // The panel shows only when at least one banner came back; without a pager fragment,
            // the callback never runs and the panel keeps its current visibility.
            binding?.panelPromotion?.visibility = if (it.isNotEmpty()) View.VISIBLE else View.GONE
        }
    }
}
