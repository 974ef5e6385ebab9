/*
 * The settings screen shows the stored user's name, phone and email, whether each cloud store is
 * connected, the app version and the current language. It also sends taps on to other screens or
 * to disconnect and log-out actions. onViewCreated binds the layout and attaches a listener to
 * each row, and updateView then fills the rows from the DoubleA singleton. updateView runs again
 * on resume and after each change, so DoubleA is the shared state that every path reads and
 * writes. A phone-number change comes back through onActivityResult, which refetches the user
 * through getMe and redraws the screen.
 */
package com.dravonex.fastprint.dashboard

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import com.dravonex.fastprint.DoubleA
import com.dravonex.fastprint.R
import com.dravonex.fastprint.credit.CreditHistoryActivity
import com.dravonex.fastprint.dashboard.view.ContactUsBottomSheetView
import com.dravonex.fastprint.databinding.FragmentSettingBinding
import com.dravonex.fastprint.framework.fragment.AbstractFragment
import com.dravonex.fastprint.framework.task.BackgroundCallback
import com.dravonex.fastprint.framework.task.ProgressCallback
import com.dravonex.fastprint.framework.utils.CallUtils
import com.dravonex.fastprint.framework.utils.LocaleUtils
import com.dravonex.fastprint.framework.utils.OneDriveUtils
import com.dravonex.fastprint.framework.utils.PackageUtils
import com.dravonex.fastprint.guest.ConsentActivity
import com.dravonex.fastprint.guest.LoginActivity
import com.dravonex.fastprint.guest.TermActivity
import com.dravonex.fastprint.models.data.Status
import com.dravonex.fastprint.models.data.user.User
import com.dravonex.fastprint.user.CreditCardsActivity
import com.dravonex.fastprint.user.UpdatePhoneNumberActivity
import com.dravonex.fastprint.user.UserProfileActivity
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.messaging.FirebaseMessaging
import java.util.Locale
import org.apache.commons.lang3.StringUtils
import retrofit2.Call
import retrofit2.Response

class SettingFragment : AbstractFragment(), IScreenName {

  /**
   * Non-null only between onViewCreated and onDestroyView; updateView uses safe calls, so it
   * leaves the views alone while this is null.
   */
  private var binding: FragmentSettingBinding? = null
  /**
   * Holds the one pending profile request so getMe and onDestroyView can cancel it; each new getMe
   * replaces it.
   */
  private var userTask: Call<*>? = null

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    // Only inflates here; the binding is made from this view in onViewCreated.
    return LayoutInflater.from(context)
      .inflate(R.layout.fragment_setting, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    binding = FragmentSettingBinding.bind(view)
    binding!!.dropboxSwitch.setOnClickListener(OnDropboxClickListener())
    binding!!.googleDriveSwitch.setOnClickListener(OnGoogleDriveClickListener())
    binding!!.oneDriveSwitch.setOnClickListener(OnOneDriveClickListener())

    // locales and names are parallel arrays: the dialog lists names and the tapped index picks the
    // code at the same index, so index 0 gives the English language code.
    val locales = arrayOf(Locale.ENGLISH.language, getString(R.string.default_language_code))
    val names = arrayOf(getString(R.string.en_language), getString(R.string.default_language))
    requireView().findViewById<View>(R.id.languageView)
      .setOnClickListener(OnLocaleClickListener(locales, names))
    requireView().findViewById<View>(R.id.myQRView)
        .setOnClickListener {
          startActivity(Intent(activity, MyQRCodeActivity::class.java))
        }

    binding!!.profileLayout.setOnClickListener(OnProfileClickListener())
    binding!!.logoutView.setOnClickListener(OnLogoutClickListener())
    binding!!.creditCardsView.setOnClickListener(CreditCardClickListener())
    binding!!.creditHistoryView.setOnClickListener(OnCreditHistoryClickListener())
    binding!!.termView.setOnClickListener(TermClickListener())
    binding!!.consentView.setOnClickListener(ConsentClickListener())
    binding!!.contactUsView.setOnClickListener(ContactusClickListener())
    // The result comes back to onActivityResult under REQUEST_PHONE_NUMBER; the phone number
    // passed is null when no user is stored.
    binding!!.changeTextView.setOnClickListener {
      startActivityForResult(UpdatePhoneNumberActivity.create(requireContext(), DoubleA.getInstance().user?.phoneNumber), REQUEST_PHONE_NUMBER)
    }

    // Fills the rows at once, and onResume calls updateView again, so coming back from the profile
    // or card screens also refreshes them.
    updateView()
  }

  override fun onResume() {
    super.onResume()
    updateView()
  }

  /**
   * The user rows are set only when a user is stored and otherwise keep their last text. Each
   * cloud icon's tint shows its state: a non-empty dropboxToken gives the black tint, while a null
   * or empty one gives no tint.
   */
  private fun updateView() {
    val user = DoubleA.getInstance().user
    if (user != null) {
      binding?.userNameView?.text = user.displayName
      binding?.profileImageView?.setImageResource(R.drawable.profile_image)
      binding?.phoneTextView?.text = getString(R.string.profile_phone_prefix, user.phoneNumber)
      binding?.emailTextView?.text = getString(R.string.profile_email_prefix, user.email)
    }

    binding?.googleDriveSwitch?.imageTintList = getConnectedColor(StringUtils.isNotEmpty(DoubleA.getInstance().googleDriveAccount))
    binding?.dropboxSwitch?.imageTintList = getConnectedColor(StringUtils.isNotEmpty(DoubleA.getInstance().dropboxToken))
    binding?.oneDriveSwitch?.imageTintList = getConnectedColor(OneDriveUtils.isLogin(context))

    binding?.versionView?.text = getString(R.string.setting_version_label,
      PackageUtils.getVersionName(context),
      PackageUtils.getVersionCode(context))
    // Any stored locale other than the default language code, null included, shows the English
    // label.
    if (DoubleA.getInstance().locale == getString(R.string.default_language_code)) {
      binding?.languageTextView?.text = getString(R.string.default_language)
    } else {
      binding?.languageTextView?.text = getString(R.string.en_language)
    }
  }

  /**
   * Returning null clears the tint, so the icon falls back to its own drawable colour.
   */
  private fun getConnectedColor(connected: Boolean): ColorStateList? {
    if (connected) {
      return AppCompatResources.getColorStateList(requireContext(), R.color.black)
    }
    return null
  }

  /**
   * Stores the choice, applies it, then recreates the activity so every view reloads its text in
   * the new language.
   */
  private fun changeLocale(locale: String) {
    DoubleA.getInstance().locale = locale
    LocaleUtils.setLocale(context, locale)
    requireActivity().recreate()
  }

  override fun getScreen(): String {
    return "settings"
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)

    // Only a confirmed phone update triggers a reload; a cancelled screen leaves the stored user
    // as it was.
    if (requestCode == REQUEST_PHONE_NUMBER &&
      resultCode == Activity.RESULT_OK) {
      getMe()
    }
  }

  private fun getMe() {
    // Drops any earlier request so only the latest one is pending; if apiClient.me is null,
    // nothing is sent.
    CallUtils.cancel(userTask)
    val me = apiClient.me
    userTask = me
    me?.enqueue(object : ProgressCallback<User>(context) {
      override fun onSuccess(user: User) {
        // The user is stored before redrawing because updateView reads from DoubleA, not from this
        // parameter.
        DoubleA.getInstance().user = user
        updateView()
      }
    })
  }

  override fun onDestroyView() {
    // Cancelled before the binding is cleared, so a late profile response is not delivered after
    // the view is gone.
    CallUtils.cancel(userTask)
    super.onDestroyView()

    binding = null
  }

  /**
   * Builds a Google sign-in client asking for email and the read-only Drive scope, then signs it
   * out; this runs on every tap, connected or not.
   */
  private inner class OnGoogleDriveClickListener : View.OnClickListener {
    override fun onClick(v: View) {
      tracker.trackEvent("ui_action",
        "click",
        "google_drive_disconnect_button")

      val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestEmail()
        .requestScopes(Scope("https://www.googleapis.com/auth/drive.readonly"))
        .build()
      val googleSignInClient = GoogleSignIn.getClient(requireActivity(), gso)
      // The stored account is cleared only when sign-out completes, so the view is refreshed
      // there, while the fragment still has its view.
      googleSignInClient.signOut()
        .addOnCompleteListener(requireActivity()) {
          DoubleA.getInstance().googleDriveAccount = null
          if (binding != null) updateView()
        }
    }
  } // end click listener

  /**
   * Disconnecting Dropbox only drops the stored token, then redraws so the icon loses its tint.
   */
  private inner class OnDropboxClickListener : View.OnClickListener {
    override fun onClick(v: View) {
      tracker.trackEvent("ui_action",
        "click",
        "dropbox_disconnect_button")

      DoubleA.getInstance().dropboxToken = null
      updateView()
    }
  } // end click listener

  /**
   * Clears OneDrive state through OneDriveUtils; the tint then follows OneDriveUtils.isLogin in
   * updateView.
   */
  private inner class OnOneDriveClickListener : View.OnClickListener {
    override fun onClick(v: View) {
      tracker.trackEvent("ui_action",
        "click",
        "one_drive_disconnect_button")

      OneDriveUtils.clear(context)
      updateView()
    }
  } // end click listener

  private inner class OnLocaleClickListener(
      private val locales: Array<String>,
      private val names: Array<String>) : View.OnClickListener {
    override fun onClick(view: View) {
      // activity!! throws if the fragment is detached. Picking an item calls changeLocale, which
      // recreates the activity, and then dismisses the dialog.
      val dialogBuilder = MaterialAlertDialogBuilder(activity!!)
      dialogBuilder.setItems(names) { dialog, which ->
        changeLocale(locales[which])
        dialog.dismiss()
      }.show()
    }
  }

  private inner class OnProfileClickListener : View.OnClickListener {
    override fun onClick(v: View) {
      tracker.trackEvent("ui_action",
        "click",
        "profile_button")

      startActivity(Intent(context, UserProfileActivity::class.java))
    }
  } // end click listener

  /**
   * Logs out of Facebook, leaves the push topic named by the user id, and sends the server logout
   * in the background. It then opens LoginActivity and finishes the current activity without
   * waiting for the server.
   */
  private inner class OnLogoutClickListener : View.OnClickListener {
    override fun onClick(v: View) {
      tracker.trackEvent("ui_action",
        "click",
        "logout_button")

      val loginManager = LoginManager.getInstance()
      loginManager.logOut()

      // user!! throws if no user is stored, before any server call is made.
      FirebaseMessaging.getInstance().unsubscribeFromTopic(DoubleA.getInstance().user!!.id)
      // The session is cleared once the server has answered: the request reads the stored token
      // when it is sent, so clearing it at once would send the logout without it.
      apiClient.logout().enqueue(object : BackgroundCallback<Status>() {
        override fun onResponse(call: Call<Status>, response: Response<Status>) {
          super.onResponse(call, response)
          DoubleA.getInstance().clear()
        }

        override fun onFailure(call: Call<Status>, t: Throwable) {
          super.onFailure(call, t)
          DoubleA.getInstance().clear()
        }
      })

      // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing LoginActivity in the task;
      // the current activity is also finished explicitly.
      val intent = Intent(context, LoginActivity::class.java)
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
      startActivity(intent)
      activity!!.finish()
    }
  } // end click listener

  private inner class ConsentClickListener : View.OnClickListener {
    override fun onClick(v: View) {
      startActivity(ConsentActivity.create(activity!!, false))
    }
  } // end click listener

  private inner class ContactusClickListener : View.OnClickListener {
    override fun onClick(v: View) {
      // The bottom sheet is attached to the activity's content root, not to this fragment's view.
      ContactUsBottomSheetView(requireContext())
        .show(requireActivity().findViewById(android.R.id.content))
    }
  } // end click listener

  private inner class CreditCardClickListener : View.OnClickListener {
    override fun onClick(v: View) {
      tracker.trackEvent("ui_action",
        "click",
        "credit_cards_button")

      startActivity(Intent(context, CreditCardsActivity::class.java))
    }
  } // end click listener

  private inner class OnCreditHistoryClickListener : View.OnClickListener {
    override fun onClick(v: View) {
      startActivity(Intent(activity, CreditHistoryActivity::class.java))
    }
  } // end click listener

  private inner class TermClickListener : View.OnClickListener {
    override fun onClick(v: View) {
      startActivity(TermActivity.create(activity!!, false))
    }
  } // end click listener


  companion object {

    /**
     * Matched in onActivityResult to pick out the phone-number screen's result.
     */
    private const val REQUEST_PHONE_NUMBER = 101
  }
}
