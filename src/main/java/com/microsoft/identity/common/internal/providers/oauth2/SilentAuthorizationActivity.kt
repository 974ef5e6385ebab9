/*
 * Runs the authorization flow in an activity that shows nothing on screen. A transparent theme and
 * edge-to-edge drawing mean the window has no visible background or bars. The fragment is placed
 * in a hidden container and attached at once.
 */
package com.microsoft.identity.common.internal.providers.oauth2

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.EdgeToEdge
import androidx.fragment.app.Fragment
import com.microsoft.identity.common.R

class SilentAuthorizationActivity : AuthorizationActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after the base onCreate so it applies to the window that call set up.
        setEdgeToEdge()
    }

    override fun setFragment(fragment: Fragment) {
        // Hosts the fragment in an invisible, transparent container
        val frameLayout = FrameLayout(this).apply {
            id = View.generateViewId()
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setBackgroundColor(Color.TRANSPARENT)
            visibility = View.GONE
        }
        setContentView(frameLayout)

        // commitNow attaches the fragment before this method returns, rather than on a later
        // frame.
        supportFragmentManager.beginTransaction()
            .replace(frameLayout.id, fragment)
            .commitNow()
    }

    override fun getThemeResId(): Int {
        return R.style.TransparentActivityTheme
    }

    override fun setEdgeToEdge() {
        EdgeToEdge.enable(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android Q on, this turns off the system contrast scrim so no shaded navigation
            // bar appears behind the transparent window.
            window.isNavigationBarContrastEnforced = false
        }
    }
}
