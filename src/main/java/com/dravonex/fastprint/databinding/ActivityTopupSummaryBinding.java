/*
 * Holds the views of the activity_topup_summary layout: inflate builds the tree and passes it to
 * bind, which finds eight required children by ID in a fixed order and passes them, with the root,
 * to the private constructor. The walk runs inside one labelled block, and the first null lookup
 * breaks out to code that turns its ID into a resource name and throws a NullPointerException.
 * Callers get the tree from getRoot and each child from a public final field that is set once.
 */
package com.dravonex.fastprint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.dravonex.fastprint.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

/**
 * Instances come only from bind, after every lookup has succeeded, so no field is null.
 */
public final class ActivityTopupSummaryBinding {
  /**
   * bind casts the root to FrameLayout, so any other root type throws ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton acceptButton;

  @NonNull
  public final MaterialButton cancelButton;

  @NonNull
  public final TextView creditReceivedTextView;

  @NonNull
  public final ProgressBar loadingView;

  @NonNull
  public final TextView paymentMethodTextView;

  @NonNull
  public final TextView priceTextView;

  @NonNull
  public final LinearLayout submitView;

  @NonNull
  public final MaterialToolbar toolbarView;

  private ActivityTopupSummaryBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton acceptButton, @NonNull MaterialButton cancelButton,
      @NonNull TextView creditReceivedTextView, @NonNull ProgressBar loadingView,
      @NonNull TextView paymentMethodTextView, @NonNull TextView priceTextView,
      @NonNull LinearLayout submitView, @NonNull MaterialToolbar toolbarView) {
    this.rootView = rootView;
    this.acceptButton = acceptButton;
    this.cancelButton = cancelButton;
    this.creditReceivedTextView = creditReceivedTextView;
    this.loadingView = loadingView;
    this.paymentMethodTextView = paymentMethodTextView;
    this.priceTextView = priceTextView;
    this.submitView = submitView;
    this.toolbarView = toolbarView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the returned root is detached.
   */
  @NonNull
  public static ActivityTopupSummaryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is handed to the inflater only for layout params, and attaching is done by addView, so
   * attachToParent true needs a non-null parent.
   */
  @NonNull
  public static ActivityTopupSummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_topup_summary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTopupSummaryBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its resource name can be reported.
    int id;
    // id is updated before each search, so on a break it holds the failed ID; if loadingView is
    // missing, id is R.id.loadingView and the four IDs after it are never searched.
    missingId: {
      id = R.id.acceptButton;
      // A view with this ID that is not a MaterialButton throws ClassCastException at this
      // assignment, not through the null check.
      MaterialButton acceptButton = ViewBindings.findChildViewById(rootView, id);
      if (acceptButton == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      MaterialButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.creditReceivedTextView;
      TextView creditReceivedTextView = ViewBindings.findChildViewById(rootView, id);
      if (creditReceivedTextView == null) {
        break missingId;
      }

      id = R.id.loadingView;
      ProgressBar loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.paymentMethodTextView;
      TextView paymentMethodTextView = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodTextView == null) {
        break missingId;
      }

      id = R.id.priceTextView;
      TextView priceTextView = ViewBindings.findChildViewById(rootView, id);
      if (priceTextView == null) {
        break missingId;
      }

      id = R.id.submitView;
      LinearLayout submitView = ViewBindings.findChildViewById(rootView, id);
      if (submitView == null) {
        break missingId;
      }

      id = R.id.toolbarView;
      MaterialToolbar toolbarView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarView == null) {
        break missingId;
      }

      return new ActivityTopupSummaryBinding((FrameLayout) rootView, acceptButton, cancelButton,
          creditReceivedTextView, loadingView, paymentMethodTextView, priceTextView, submitView,
          toolbarView);
    }
    // Converts the numeric ID into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
