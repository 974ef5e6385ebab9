/*
 * Shows the user's invite code, invite credit and progress toward a cap of 10 invites, and lets
 * the user share the code through the system share sheet. updateUI reads the cached user from
 * DoubleA's singleton and fills the views. The share button does not share directly. It first
 * refetches the user through apiClient.getMe(), stores the result back into DoubleA and redraws,
 * then opens the chooser only if the fresh invite count is still under 10. The one pending request
 * is kept in meCall, so a new tap or destroying the activity cancels it.
 */
package com.dravonex.fastprint.invite

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import com.dravonex.fastprint.DoubleA
import com.dravonex.fastprint.R
import com.dravonex.fastprint.databinding.ActivityInviteBinding
import com.dravonex.fastprint.framework.activity.AbstractProgressActivity
import com.dravonex.fastprint.framework.task.ProgressCallback
import com.dravonex.fastprint.models.data.user.User
import retrofit2.Call

class InviteActivity : AbstractProgressActivity() {

    private lateinit var binding: ActivityInviteBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityInviteBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarView))
        binding.shareButton.setOnClickListener(ShareButtonClickListener())
        updateUI()
    }

    private fun updateUI() {
        // A var because the count is clamped below for display; an inviteCount of 13, for example,
        // is shown as 10 of 10.
        var completedInvite = DoubleA.getInstance().user.inviteCount

        binding.instruction1.text = HtmlCompat.fromHtml(
            getString(R.string.invite_instruction_1),
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )
        binding.inviteCodeView.text = getString(R.string.invite_code, DoubleA.getInstance().user.inviteCode)
        binding.inviteTitleTextView.text = getString(R.string.invite_title, DoubleA.getInstance().user.inviteCredit)

        // Invites are capped at 10; once reached, sharing is hidden
        if (completedInvite >= 10) {
            completedInvite = 10
            binding.shareButton.visibility = View.INVISIBLE
        }

        binding.instruction4.text = HtmlCompat.fromHtml(
            getString(R.string.invite_instruction_4, 10),
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )
        binding.instruction5.text = HtmlCompat.fromHtml(
            getString(R.string.invite_instruction_5, completedInvite, 10),
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )
    }

    /**
     * Holds at most one in-flight profile request; it is cancelled before each new request and
     * again in onDestroy.
     */
    private var meCall: Call<User>? = null
    private fun updateUserInfo() {
        if (meCall != null) {
            meCall!!.cancel()
        }
        meCall = apiClient.getMe()

        if (meCall != null) {
            meCall!!.enqueue(object : ProgressCallback<User>(getContext(), this@InviteActivity) {
                override fun onSuccess(user: User?) {
                    if (user != null) {
                        DoubleA.getInstance().user = user
                        updateUI()
                        // Checks the cap again against the freshly fetched count. At 10 or more,
                        // updateUI has just hidden the button and nothing is shared.
                        if (DoubleA.getInstance().user.inviteCount < 10) {
                            share()
                        }
                    }
                }
            })
        }
    }

    private fun share() {
        try {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_doublea_name))
            // The share text embeds the invite code of the user that updateUserInfo has just
            // stored.
            val body = getString(R.string.share_template, DoubleA.getInstance().user.inviteCode)
            intent.putExtra(Intent.EXTRA_TEXT, body)
            startActivity(Intent.createChooser(intent, "Choose one"))
        } catch (e: Exception) {
        }
    }

    private inner class ShareButtonClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            // Sharing goes through a profile refresh, so the cap is checked against the server's
            // user rather than the cached one.
            updateUserInfo()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun getScreenName(): String? {
        return null
    }

    override fun onDestroy() {
        if (meCall != null) {
            meCall!!.cancel()
        }
        super.onDestroy()
    }

    companion object {
    }
}
