/*
 * Holds the views of the activity_redeem_summary layout: inflate builds the tree and passes it to
 * bind, which finds six required children by ID in a fixed order and passes them, with the root,
 * to the private constructor. A missing child stops the walk at that point and surfaces as a
 * NullPointerException carrying its resource name, so every field of a built binding is non-null.
 */
package com.dravonex.fastprint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.dravonex.fastprint.R;
import com.google.android.material.appbar.MaterialToolbar;

public final class ActivityRedeemSummaryBinding {
  /**
   * bind casts the root to LinearLayout, so another root type throws ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView earnCreditTextView;

  @NonNull
  public final TextView pointTextView;

  @NonNull
  public final TextView pointToRedeemTextView;

  /**
   * Typed as TextView; bind assigns whatever view has this ID to it, so the layout entry must be a
   * TextView or a subclass.
   */
  @NonNull
  public final TextView redeemNowButton;

  @NonNull
  public final TextView remainingPointTextView;

  @NonNull
  public final MaterialToolbar toolbarView;

  private ActivityRedeemSummaryBinding(@NonNull LinearLayout rootView,
      @NonNull TextView earnCreditTextView, @NonNull TextView pointTextView,
      @NonNull TextView pointToRedeemTextView, @NonNull TextView redeemNowButton,
      @NonNull TextView remainingPointTextView, @NonNull MaterialToolbar toolbarView) {
    this.rootView = rootView;
    this.earnCreditTextView = earnCreditTextView;
    this.pointTextView = pointTextView;
    this.pointToRedeemTextView = pointToRedeemTextView;
    this.redeemNowButton = redeemNowButton;
    this.remainingPointTextView = remainingPointTextView;
    this.toolbarView = toolbarView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRedeemSummaryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is passed to the inflater only for layout params, and attaching is left to addView, so
   * attachToParent true needs a non-null parent.
   */
  @NonNull
  public static ActivityRedeemSummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_redeem_summary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRedeemSummaryBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its resource name can be reported.
    int id;
    // id is written before each search, so on a break it holds the failed ID; if redeemNowButton
    // is absent, id is R.id.redeemNowButton and the last two IDs are not searched.
    missingId: {
      id = R.id.earnCreditTextView;
      TextView earnCreditTextView = ViewBindings.findChildViewById(rootView, id);
      if (earnCreditTextView == null) {
        break missingId;
      }

      id = R.id.pointTextView;
      TextView pointTextView = ViewBindings.findChildViewById(rootView, id);
      if (pointTextView == null) {
        break missingId;
      }

      id = R.id.pointToRedeemTextView;
      TextView pointToRedeemTextView = ViewBindings.findChildViewById(rootView, id);
      if (pointToRedeemTextView == null) {
        break missingId;
      }

      id = R.id.redeemNowButton;
      TextView redeemNowButton = ViewBindings.findChildViewById(rootView, id);
      if (redeemNowButton == null) {
        break missingId;
      }

      id = R.id.remainingPointTextView;
      TextView remainingPointTextView = ViewBindings.findChildViewById(rootView, id);
      if (remainingPointTextView == null) {
        break missingId;
      }

      id = R.id.toolbarView;
      MaterialToolbar toolbarView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarView == null) {
        break missingId;
      }

      // Reached only when all six lookups returned non-null.
      return new ActivityRedeemSummaryBinding((LinearLayout) rootView, earnCreditTextView,
          pointTextView, pointToRedeemTextView, redeemNowButton, remainingPointTextView,
          toolbarView);
    }
    // Resolves the numeric ID to its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
