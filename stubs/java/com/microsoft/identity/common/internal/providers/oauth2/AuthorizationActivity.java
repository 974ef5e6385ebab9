/*
 * Stand-in for MSAL common's AuthorizationActivity (com.microsoft.identity:common 24.x, which cannot link here): the
 * activity that hosts MSAL's authorization fragment. Only the members the project's SilentAuthorizationActivity
 * overrides: the theme it is created with, the fragment it hosts, and edge-to-edge drawing.
 */
package com.microsoft.identity.common.internal.providers.oauth2;

import android.os.Bundle;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.microsoft.identity.common.R;

public class AuthorizationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(getThemeResId());
        super.onCreate(savedInstanceState);
        setFragment(new Fragment());
    }

    /** Shows the authorization fragment as the activity's content. */
    protected void setFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .commitNow();
    }

    @Override
    public int getThemeResId() {
        return R.style.TransparentActivityTheme;
    }

    protected void setEdgeToEdge() {
        EdgeToEdge.enable(this);
    }
}
