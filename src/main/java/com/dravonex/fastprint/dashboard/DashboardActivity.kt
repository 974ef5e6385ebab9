/*
 * Hosts the main dashboard, a four-page ViewPager kept in step with a bottom navigation bar, plus
 * the start-up work around it. On creation it registers on the event bus and sends the push token
 * to the server. It also asks for location permission, which leads to a single location fix, and
 * then either converts a file shared in by ACTION_SEND or fetches an announcement. Each resume
 * reloads the current user, which chains a terms check and then a consent check; each check can
 * open a screen for result, and a canceled terms screen finishes the activity. Update info is
 * fetched on start while mustCheckUpdate is true, and the tracked calls are canceled on destroy.
 */
package com.dravonex.fastprint.dashboard

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.provider.OpenableColumns
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem
import com.dravonex.fastprint.DoubleA
import com.dravonex.fastprint.R
import com.dravonex.fastprint.databinding.ActivityDashboardBinding
import com.dravonex.fastprint.document.DocumentPreviewActivity
import com.dravonex.fastprint.drive.ProcessFileDialog
import com.dravonex.fastprint.framework.activity.AbstractActivity
import com.dravonex.fastprint.framework.event.PaymentBitazzaURLEvent
import com.dravonex.fastprint.framework.event.PaymentSuccessEvent
import com.dravonex.fastprint.framework.task.BackgroundCallback
import com.dravonex.fastprint.framework.task.ProgressCallback
import com.dravonex.fastprint.framework.utils.CallUtils
import com.dravonex.fastprint.framework.utils.IOFileUtils
import com.dravonex.fastprint.guest.ConsentActivity
import com.dravonex.fastprint.guest.TermActivity
import com.dravonex.fastprint.models.Announcement
import com.dravonex.fastprint.models.AppUpdate
import com.dravonex.fastprint.models.FileProvider
import com.dravonex.fastprint.models.data.Consent
import com.dravonex.fastprint.models.data.Term
import com.dravonex.fastprint.models.data.user.User
import com.dravonex.fastprint.printer.PrinterChooserActivityFragment
import com.dravonex.fastprint.printer.bus.PromoLoopEnable
import com.dravonex.fastprint.view.AnnouncementDialogFragment
import com.github.javiersantos.appupdater.AppUpdater
import com.github.javiersantos.appupdater.enums.UpdateFrom
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.messaging.FirebaseMessaging
import com.squareup.otto.Subscribe

import io.nlopez.smartlocation.SmartLocation

import java.io.File
import java.io.FileOutputStream

import org.apache.commons.io.IOUtils

import melvonor.imagepdfcreator.manager.MainBus

import pub.devrel.easypermissions.EasyPermissions

import retrofit2.Call
import retrofit2.Response

/**
 * Implements the EasyPermissions callbacks for the location request. It also implements the
 * printer chooser's page listener, which only refreshes the options menu.
 */
class DashboardActivity : AbstractActivity(),
    EasyPermissions.PermissionCallbacks, PrinterChooserActivityFragment.OnPageChangeListener {
    /**
     * Counts onStart calls not yet matched by onStop. onStop stops it at zero, so in a normal
     * lifecycle it moves between 0 and 1, and onStart sees 1 each time the activity becomes
     * started again.
     */
    private var sessionDepth = 0

    private lateinit var binding: ActivityDashboardBinding
    private lateinit var adapter: DashboardFragmentAdapter

    /**
     * Handles to in-flight calls. A new request of the same kind can cancel the earlier one
     * through them, and onDestroy cancels the user, update, terms and consent calls.
     */
    private var announcementTask: Call<*>? = null
    private var userTask: Call<*>? = null
    private var callAppUpdate: Call<*>? = null
    private var termTask: Call<*>? = null
    private var consentTask: Call<*>? = null
    /**
     * Starts true, so the first onStart fetches update info. showAppUpdateMessage overwrites it
     * with the server's force flag. After a non-forced prompt, later starts stop fetching; a
     * forced one keeps fetching on every start.
     */
    private var mustCheckUpdate = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityDashboardBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The @Subscribe handlers below receive events only between this registration and the
        // unregister call in onDestroy.
        bus.register(this)

        // The token arrives asynchronously. If the task fails, nothing is sent to the server.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // FCM registration token
                val token = task.result
                registPush(token)
            }
        }

        adapter = DashboardFragmentAdapter(this.supportFragmentManager)
        binding.viewPager.adapter = adapter
        binding.viewPager.addOnPageChangeListener(OnDashboardPageChangeListener())
        // The limit equals the page count (4), so no page is destroyed for being offscreen. This
        // is what lets getRegisteredFragment(0) find the home fragment in onResume and getMe.
        binding.viewPager.offscreenPageLimit = adapter.count

        setUpBottomNavigation()
        // Location is requested only when Play services report SUCCESS; otherwise this call does
        // nothing.
        checkPermission()
        updateUI()

        // This library prompt runs independently of the server-driven dialog started by
        // fetchAppUpdate in onStart.
        val updater = AppUpdater(this).apply {
            this.setUpdateFrom(UpdateFrom.GOOGLE_PLAY)
            this.showEvery(5)
        }
        updater.start()

        // The home screen is tracked only on a fresh creation, not when the activity is recreated
        // from saved state.
        if (savedInstanceState == null) {
            tracker.trackScreen("home")
        }

        val intent = intent
        val action = intent.action
        val type = intent.type
        // A shared file takes precedence. When the activity is opened by ACTION_SEND with a MIME
        // type, no announcement is fetched.
        if (Intent.ACTION_SEND == action && type != null) {
            handleSendFile(intent)
        } else if (DoubleA.getInstance().isShouldDisplayAnnouncement(true)) {
            getAnnouncement()
        }
    }

    /**
     * Moving the pager also moves the bottom bar, because OnDashboardPageChangeListener copies the
     * selected position to it.
     */
    fun setCurrentPage(page: Int) {
        binding.viewPager.currentItem = page
    }

    private fun setUpBottomNavigation() {
        binding.bottomNavigation.apply {
            this.defaultBackgroundColor = ContextCompat.getColor(context, R.color.white)
            this.titleState = AHBottomNavigation.TitleState.ALWAYS_SHOW
            this.accentColor = ContextCompat.getColor(context, R.color.doubleASecondary)
            this.isSelectedBackgroundVisible = true

            // Item order must match the adapter's positions 0 to 3, since tab indexes and page
            // indexes are used interchangeably.
            this.addItem(AHBottomNavigationItem(R.string.dashboard_home, R.drawable.ic_tab_home, R.color.white))
            this.addItem(AHBottomNavigationItem(R.string.dashboard_history, R.drawable.ic_history_white_24dp, R.color.white))
            this.addItem(AHBottomNavigationItem(R.string.dashboard_location, R.drawable.ic_pin_drop_white_24dp, R.color.white))
            this.addItem(AHBottomNavigationItem(R.string.dashboard_profile, R.drawable.ic_account_circle_white_24dp, R.color.white))

            this.setOnTabSelectedListener(OnBottomNavigationSelectedListener())
        }
    }

    private fun checkPermission() {
        if (isGooglePlayServicesAvailable) {
            // Both permissions must already be granted. Otherwise both are requested with
            // RC_PERM_LOCATION, and a grant returns through onRequestPermissionsResult to
            // onPermissionsGranted.
            if (EasyPermissions.hasPermissions(context, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION)) {
                detectLocation()
            } else {
                EasyPermissions.requestPermissions(this,
                    getString(R.string.permission_request_location),
                    RC_PERM_LOCATION, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION)
            }
        }
    }

    private fun updateUI() {
        // With no stored user, the price label is hidden and the method returns.
        val user = DoubleA.getInstance().user ?: run {
            binding.priceTextView.visibility = View.GONE
            return
        }

        binding.priceTextView.apply {
            visibility = View.GONE
            text = user.getPriceString()
        }
    }

    /**
     * The badge goes on item 1, the history tab. For example, 3 shows "3", while zero or a
     * negative count passes an empty string instead of a number.
     */
    fun setHistoryNotification(notification: Int) {
        if (notification > 0) {
            binding.bottomNavigation.setNotification(notification.toString(), 1)
        } else {
            binding.bottomNavigation.setNotification("", 1)
        }
    }

    /**
     * Only an EXTRA_STREAM that is a Uri is handled; a missing or non-Uri extra does nothing. A
     * null result from saveFile also ends the chain before any dialog opens.
     */
    private fun handleSendFile(intent: Intent) {
        val uri = intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM)
        if (uri is Uri) {
            val file = saveFile(uri)
            file?.path?.let { File(it) }?.let {
                val fileProvider = FileProvider.create(it.name, it)
                startConvertFile(fileProvider)
            }
        }
    }

    /**
     * Copies the content behind the Uri into a temporary file named after the content's display
     * name. Any exception shows its message and makes the method return null.
     */
    private fun saveFile(uri: Uri): File? {
        return try {
            val input = contentResolver?.openInputStream(uri)
            // Both streams are closed once the copy is done or fails.
            input?.use {
                val name = queryName(contentResolver, uri)
                val file = IOFileUtils.createTmp(name)
                FileOutputStream(file.path).use { output -> IOUtils.copy(input, output) }
                // This returns the file from saveFile itself, not just from the use block. A null
                // input stream makes use yield null, so saveFile returns null.
                return file
            }
        } catch (e: Exception) {
            showMessage(e.localizedMessage)
            null
        }
    }

    @Suppress("SameParameterValue")
    private fun queryName(resolver: ContentResolver, uri: Uri): String? {
        // A null projection asks for all columns. If the resolver returns no cursor, the name is
        // null, and saveFile passes that null on to createTmp as is.
        val returnCursor = resolver.query(uri, null, null, null, null) ?: return null
        /*
         * Get the column index of the display name,
         * * move to the first row in the Cursor and read it.
         * */
        val nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        returnCursor.moveToFirst()
        val name = returnCursor.getString(nameIndex)
        returnCursor.close()
        return name
    }

    /**
     * The dialog converts the file. A size limit hit shows a message, and success opens
     * DocumentPreviewActivity with the converted FileProvider.
     */
    private fun startConvertFile(fileProvider: FileProvider) {
        val dialog = ProcessFileDialog.newInstance(fileProvider).apply {
            this.setOnConvertFileSuccess(object : ProcessFileDialog.OnConvertFileSuccess {
                override fun onFileExceed(fileProvider: FileProvider) {
                    this@DashboardActivity.showMessage(this@DashboardActivity.getString(R.string.file_limit_exceed_message))
                }

                override fun onConvertSuccess(fileProvider: FileProvider) {
                    this@DashboardActivity.startActivity(DocumentPreviewActivity.create(this@DashboardActivity.context, fileProvider))
                }
            })
        }
        dialog.show(supportFragmentManager, "process-file-dialog")
    }

    override fun getScreenName(): String {
        return ""
    }

    /**
     * Play services status is checked afresh each time this property is read.
     */
    private val isGooglePlayServicesAvailable: Boolean
        get() {
            val googleApiAvailability = GoogleApiAvailability.getInstance()
            val status = googleApiAvailability.isGooglePlayServicesAvailable(context)
            return status == ConnectionResult.SUCCESS
        }

    /**
     * Loads the current user. A non-null result is stored in DoubleA, the home fragment's profile
     * is refreshed if that fragment exists, and validateTerm runs. A null user or a failed call
     * ends the chain there. Because onResume and payment success both call this, the terms and
     * consent checks run again each time.
     */
    private fun getMe() {
        userTask = apiClient.me.also { call ->
            call?.enqueue(object : ProgressCallback<User>(context) {
                override fun onSuccess(user: User?) {
                    if (user != null) {
                        DoubleA.getInstance().user = user

                        val homeFragment =
                            adapter.getRegisteredFragment(0) as? ListDriveFragment
                        homeFragment?.apply {
                            updateProfileUI()
                        }

                        validateTerm()
                    }
                }

                override fun onFailure(call: Call<User>, throwable: Throwable) {
                    super.onFailure(call, throwable)
                }
            })
        }
    }

    /**
     * The previous update call is canceled first, so only one is ever pending. A response with no
     * body reaches handleAppUpdate as null and shows nothing.
     */
    private fun fetchAppUpdate() {
        callAppUpdate?.cancel()

        callAppUpdate =
            apiClient.getAppUpdate(319, "android").also { call ->
                call?.enqueue(object : BackgroundCallback<AppUpdate>() {
                    override fun onResponse(
                        call: Call<AppUpdate>,
                        response: Response<AppUpdate>
                    ) {
                        super.onResponse(call, response)
                        val appUpdate = response.body()
                        handleAppUpdate(appUpdate)
                    }

                    override fun onFailure(
                        call: Call<AppUpdate>,
                        throwable: Throwable
                    ) {
                        super.onFailure(call, throwable)
                    }
                })
            }
    }

    /**
     * Missing fields get defaults. force becomes false, which makes the dialog dismissible, and
     * message and version become empty strings.
     */
    private fun handleAppUpdate(appUpdate: AppUpdate?) {
        if (appUpdate != null) {
            val force = appUpdate.force?: false
            val message = appUpdate.message?: ""
            val version = appUpdate.version?: ""

            showAppUpdateMessage(force, version, message)
        }
    }

    /**
     * The parameter shadows the field, hence this@DashboardActivity below. For example, force true
     * gives no Later button and a dialog that back or an outside tap cannot close, so only Update
     * dismisses it.
     */
    private fun showAppUpdateMessage(mustCheckUpdate: Boolean,
                                     version: String, message: String) {
        val builder = MaterialAlertDialogBuilder(this).apply {
            this.setTitle(getString(R.string.common_version_available_format, version))
            this.setMessage(message)
            this.setPositiveButton(R.string.common_update) { dialog, _ ->
                dialog.dismiss()
                openGooglePlay()
            }

            this@DashboardActivity.mustCheckUpdate = mustCheckUpdate

            if (!mustCheckUpdate) {
                this.setNegativeButton(R.string.common_later) { dialog, _ -> dialog.dismiss() }
            }
            setCancelable(!mustCheckUpdate)
            show()
        }
    }

    /**
     * Tries the market: scheme first. If no app handles it, the https store page is opened
     * instead, for example in a browser.
     */
    private fun openGooglePlay() {
        val appStoreId = packageName
        try {
            startActivity(Intent(Intent.ACTION_VIEW, ("market://details?id="+appStoreId).toUri()))
        } catch (exception: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, ("https://play.google.com/store/apps/details?id="+appStoreId).toUri()))
        }
    }

    /**
     * After a payment the user is reloaded. This refreshes the stored user and runs the terms and
     * consent checks again.
     */
    @Subscribe
    fun paymentSuccessHandler(event: PaymentSuccessEvent?) {
        getMe()
    }

    @Subscribe
    fun onPaymentBitazzaURLEvent(event: PaymentBitazzaURLEvent) {
        launchUrl(event.url)
    }

    /**
     * A null url is ignored. A url that no app can open shows a toast instead of throwing.
     */
    private fun launchUrl(url: String?) {
        if (url != null) {
            val uri = url.toUri()
            val intent = Intent(Intent.ACTION_VIEW, uri)
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(this,
                    "No application can handle this request. Please install a webbrowser",
                    Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * getMe is asynchronous, so updateUI still reads the user stored before this resume. The
     * banner is refetched only if the home fragment has already been instantiated.
     */
    override fun onResume() {
        super.onResume()
        getMe()
        updateUI()

        val fragment = adapter.getRegisteredFragment(0) as? ListDriveFragment
        fragment?.apply {
            this.fetchBanner()
        }
    }

    override fun onPause() {
        super.onPause()
        // Posts to MainBus, a different bus from the one registered in onCreate, to turn the promo
        // loop off while the activity is paused.
        MainBus.getInstance().post(PromoLoopEnable(false))
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions turns the raw result into calls to onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onStart() {
        super.onStart()
        sessionDepth++
        if (sessionDepth == 1 && mustCheckUpdate)
            // Runs on every transition from stopped to started, as long as the last update prompt
            // was forced or none has been shown yet.
            fetchAppUpdate()
    }

    override fun onStop() {
        // The guard keeps the counter from going below zero.
        if (sessionDepth > 0) sessionDepth--

        super.onStop()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {

    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        when (requestCode) {
            // Only the location request code leads to further action; other grants are ignored.
            RC_PERM_LOCATION -> detectLocation()
        }
    }

    override fun onPageChange(position: Int) {
        invalidateOptionsMenu()
    }

    /**
     * If the terms screen returns canceled, the dashboard finishes, so the user cannot stay
     * without accepting the terms. All other request codes, RC_CONSENT included, only reach super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            RC_TERM -> {
                if (resultCode == RESULT_CANCELED) {
                    finish()
                }
            }
        }
    }

    override fun onDestroy() {
        bus.unregister(this)
        // Cancels the listed calls through CallUtils before the activity goes away.
        CallUtils.cancel(userTask, callAppUpdate, termTask, consentTask)
        super.onDestroy()
    }

    /**
     * Reached only from checkPermission or onPermissionsGranted, after location permission is
     * known to be granted. The single fix is stored in DoubleA.
     */
    @SuppressLint("MissingPermission")
    private fun detectLocation() {
        SmartLocation.with(this)
            .location()
            .oneFix()
            .start { location ->
                DoubleA.getInstance().location = location
            }
    }

    /**
     * instantiateItem returns the existing fragment or creates one, and either way registers it in
     * registeredFragments. The result is null unless the fragment implements IScreenName, and
     * trackScreen then receives that null.
     */
    private fun getFragmentScreenName(position: Int): String? {
        var screen: String? = null
        val fragment = adapter.instantiateItem(binding.viewPager, position) as Fragment
        if (fragment is IScreenName) {
            screen = fragment.getScreen()
        }
        return screen
    }

    /**
     * Any earlier announcement call is canceled first. The dialog shows only if the body reports
     * isHave true and the activity is not finishing; the show call uses an empty tag.
     */
    private fun getAnnouncement() {
        CallUtils.cancel(announcementTask)
        announcementTask = apiClient.announcement.also { call ->
            call?.enqueue(object : BackgroundCallback<Announcement>() {
                override fun onResponse(call: Call<Announcement>, response: Response<Announcement>) {
                    if (isFinishing) {
                        return
                    }
                    try {
                        val announcement = response.body()
                        if (announcement?.isHave == true && context != null) {
                            AnnouncementDialogFragment
                                .newInstance(announcement.image, announcement.link)
                                .show(supportFragmentManager, "")
                        }
                    } catch (e: IllegalStateException) {
                        // the dialog can't be shown in the current activity state
                    }
                }
            })
        }
    }

    /**
     * The response is not inspected; a plain BackgroundCallback receives it.
     */
    private fun registPush(token: String?) {
        apiClient.registPush(token).enqueue(BackgroundCallback())
    }

    /**
     * Compares the server's terms version with the stored user's termsVersion. A null term or any
     * mismatch opens TermActivity for RC_TERM; only an exact match moves on to validateConsent.
     */
    private fun validateTerm() {
        val user = DoubleA.getInstance().user
        CallUtils.cancel(termTask)
        termTask = apiClient.term.also { call ->
            call?.enqueue(object : ProgressCallback<Term>(context) {
                override fun onSuccess(term: Term?) {
                    if (term == null || term.version != user.termsVersion) {
                        startActivityForResult(TermActivity.create(this@DashboardActivity, true),
                            RC_TERM)
                    } else {
                        validateConsent()
                    }
                }

                override fun useDefaultError(): Boolean {
                    return false
                }
            })
        }
    }

    /**
     * Opens consent only when a user is stored, the server consent is null or its version differs,
     * and the user's consentVersion is not -1. For example, consentVersion 2 against server
     * version 3 prompts, while consentVersion -1 never does.
     */
    private fun validateConsent() {
        val user = DoubleA.getInstance().user
        CallUtils.cancel(consentTask)
        consentTask = apiClient.consent.also { call ->
            call?.enqueue(object : ProgressCallback<Consent>(context) {
                override fun onSuccess(consent: Consent?) {
                    if (user != null
                        && (consent == null || consent.version != user.consentVersion)
                        && user.consentVersion != -1
                    ) {
                        startActivityForResult(ConsentActivity.create(this@DashboardActivity, true),
                            RC_CONSENT)
                    }
                }

                override fun useDefaultError(): Boolean {
                    return false
                }
            })
        }
    }

    /**
     * Creates the four pages and keeps a position-to-fragment map, so the activity can reach the
     * live fragments through getRegisteredFragment.
     */
    private inner class DashboardFragmentAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm) {

        /**
         * @return the number of views available.
         */
        override fun getCount(): Int {
            // Must match both the four bottom bar items and the four cases in getItem.
            return 4
        }

        /**
         * @return the fragment shown on the tab at [position].
         */
        override fun getItem(position: Int): Fragment {
            // Any position outside 0 to 3 throws.
            return when (position) {
                0 -> ListDriveFragment()
                1 -> HistoryFragment()
                // The printer page reports page changes back to this activity, which refreshes the
                // options menu.
                2 -> PrinterChooserActivityFragment.newInstance(false).apply {
                    this.setOnPageChangeListener(this@DashboardActivity)
                }
                3 -> SettingFragment()
                else -> throw IllegalArgumentException()
            }
        }

        /**
         * Destroy the item from the [ViewPager]. The fragment is removed
         * from its manager and forgotten.
         */
        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            // Removes the fragment from its manager and drops it from the map, so
            // getRegisteredFragment returns null for that position afterwards.
            val fragment = item as Fragment
            fragment.fragmentManager!!.apply {
                val transaction = this.beginTransaction()
                transaction.remove(fragment)
                transaction.commit()
            }
            registeredFragments.remove(position)
            super.destroyItem(container, position, item)
        }

        override fun getItemPosition(`object`: Any): Int {
            // POSITION_NONE makes every notifyDataSetChanged destroy and re-create all pages
            // through destroyItem and instantiateItem.
            return PagerAdapter.POSITION_NONE
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position) as Fragment
            // super returns either a restored fragment or a newly created one, so registering here
            // covers both cases.
            registeredFragments.put(position, fragment)
            return fragment
        }

        /**
         * Although declared after the methods, this initializer runs during construction, so the
         * map exists before the pager calls any method.
         */
        private val registeredFragments = SparseArray<Fragment>()

        fun getRegisteredFragment(position: Int): Fragment? {
            return registeredFragments[position]
        }
    }

    /**
     * Logs a tracking event for the tab, then switches the pager. Returning true accepts the
     * selection.
     */
    private inner class OnBottomNavigationSelectedListener : AHBottomNavigation.OnTabSelectedListener {
        override fun onTabSelected(position: Int, wasSelected: Boolean): Boolean {
            when (position) {
                0 -> tracker.trackEvent("ui_action", "click","tab_files")
                1 -> tracker.trackEvent("ui_action", "click", "tab_history")
                2 -> tracker.trackEvent("ui_action", "click", "tab_location")
                3 -> tracker.trackEvent("ui_action", "click", "tab_settings")
            }
            // The pager's page listener then sets the bottom bar to this same position, keeping
            // the two in step.
            binding.viewPager.currentItem = position
            return true
        }
    }

    private inner class OnDashboardPageChangeListener :
        ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            // Screen tracking uses the selected fragment's IScreenName value, which may be null.
            tracker.trackScreen(getFragmentScreenName(position))
            binding.bottomNavigation.currentItem = position
            invalidateOptionsMenu()
        }
    }

    companion object {
        /**
         * Request codes must differ from one another so onPermissionsGranted and onActivityResult
         * can tell the results apart.
         */
        const val RC_PERM_LOCATION = 222
        private const val RC_TERM = 160
        private const val RC_CONSENT = 161
    }
}
