/*
 * Holds the views of one inflated activity_ccpp_payment tree. Both inflate overloads end in bind,
 * which looks up toolbarView and then webView under the root. It builds the holder only if both
 * are found; otherwise it throws with the resource name of the missing id.
 */
package com.dravonex.fastprint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.dravonex.fastprint.R;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * Binding for R.layout.activity_ccpp_payment: the toolbar and the web view that shows the 2C2P payment
 * page.
 */
public final class ActivityCcppPaymentBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialToolbar toolbarView;

  @NonNull
  public final WebView webView;

  /**
   * Private, so instances come only from bind, after every field has been checked for null.
   */
  private ActivityCcppPaymentBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialToolbar toolbarView, @NonNull WebView webView) {
    this.rootView = rootView;
    this.toolbarView = toolbarView;
    this.webView = webView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCcppPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCcppPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_ccpp_payment, parent, false);
    // With attachToParent true, a null parent fails here with NullPointerException before bind
    // runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCcppPaymentBinding bind(@NonNull View rootView) {
    // The first view not found is the one reported.
    int id;
    missingId: {
      id = R.id.toolbarView;
      MaterialToolbar toolbarView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarView == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the layout's root element is not a LinearLayout,
      // so changing the root in the XML needs this type changed too.
      return new ActivityCcppPaymentBinding((LinearLayout) rootView, toolbarView, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
