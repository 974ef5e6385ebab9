/*
 * Gives typed access to the views of one activity_consent tree: two Buttons, a TextView, the
 * toolbar and a WebView under the root. bind checks the five children in a fixed order, from
 * acceptButton to webView, and throws NullPointerException naming the first absent id. inflate
 * only produces a tree and forwards it to bind, so an instance never holds a null view.
 */
package com.dravonex.fastprint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.dravonex.fastprint.R;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * Binding for R.layout.activity_consent: toolbar, status label, web view and the two buttons, all
 * required.
 */
public final class ActivityConsentBinding {
  /**
   * Private and exposed only through getRoot, whose return type is LinearLayout rather than View.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button acceptButton;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final TextView consentTextView;

  @NonNull
  public final MaterialToolbar toolbarView;

  @NonNull
  public final WebView webView;

  private ActivityConsentBinding(@NonNull LinearLayout rootView, @NonNull Button acceptButton,
      @NonNull Button cancelButton, @NonNull TextView consentTextView,
      @NonNull MaterialToolbar toolbarView, @NonNull WebView webView) {
    this.rootView = rootView;
    this.acceptButton = acceptButton;
    this.cancelButton = cancelButton;
    this.consentTextView = consentTextView;
    this.toolbarView = toolbarView;
    this.webView = webView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConsentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is always inflated detached. If attaching is asked for, the separate addView below
    // does it, so bind sees the same root either way.
    View root = inflater.inflate(R.layout.activity_consent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConsentBinding bind(@NonNull View rootView) {
    // The first missing view is reported by its resource name.
    int id;
    missingId: {
      id = R.id.acceptButton;
      Button acceptButton = ViewBindings.findChildViewById(rootView, id);
      if (acceptButton == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.consentTextView;
      TextView consentTextView = ViewBindings.findChildViewById(rootView, id);
      if (consentTextView == null) {
        break missingId;
      }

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

      // The arguments follow the constructor's order, which is alphabetical by id here. Swapping
      // the two Buttons would still compile but would bind the wrong view to each field.
      return new ActivityConsentBinding((LinearLayout) rootView, acceptButton, cancelButton,
          consentTextView, toolbarView, webView);
    }
    // If acceptButton is present but cancelButton and webView are absent, id was last set to
    // R.id.cancelButton, so that name is reported and webView is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
