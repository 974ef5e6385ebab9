/*
 * Holds the views of the activity_redeem layout: inflate builds the tree and passes it to bind,
 * which finds five required children by ID and passes them, with the root, to the private
 * constructor. The first lookup that returns null ends the walk and is reported by resource name
 * in a NullPointerException, so a built binding has no null field.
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
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

public final class ActivityRedeemBinding {
  /**
   * bind casts the root to LinearLayout, so any other root type throws ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText pointEditText;

  @NonNull
  public final MaterialButton pointRedeemButton;

  @NonNull
  public final TextView pointTextView;

  @NonNull
  public final TextView termRedeemTextView;

  @NonNull
  public final MaterialToolbar toolbarView;

  private ActivityRedeemBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText pointEditText, @NonNull MaterialButton pointRedeemButton,
      @NonNull TextView pointTextView, @NonNull TextView termRedeemTextView,
      @NonNull MaterialToolbar toolbarView) {
    this.rootView = rootView;
    this.pointEditText = pointEditText;
    this.pointRedeemButton = pointRedeemButton;
    this.pointTextView = pointTextView;
    this.termRedeemTextView = termRedeemTextView;
    this.toolbarView = toolbarView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the returned root is detached and carries no layout params derived
   * from a parent.
   */
  @NonNull
  public static ActivityRedeemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent serves only to build layout params during inflation; attaching is done through addView,
   * which needs a non-null parent when attachToParent is true.
   */
  @NonNull
  public static ActivityRedeemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_redeem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRedeemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its resource name can be reported.
    int id;
    // Each lookup first stores its ID in id, so on a break id names the view that failed; with
    // pointTextView absent, id is R.id.pointTextView and the two IDs after it go unchecked.
    missingId: {
      id = R.id.pointEditText;
      // A view with this ID that is not a TextInputEditText fails here with ClassCastException,
      // not through the null check.
      TextInputEditText pointEditText = ViewBindings.findChildViewById(rootView, id);
      if (pointEditText == null) {
        break missingId;
      }

      id = R.id.pointRedeemButton;
      MaterialButton pointRedeemButton = ViewBindings.findChildViewById(rootView, id);
      if (pointRedeemButton == null) {
        break missingId;
      }

      id = R.id.pointTextView;
      TextView pointTextView = ViewBindings.findChildViewById(rootView, id);
      if (pointTextView == null) {
        break missingId;
      }

      id = R.id.termRedeemTextView;
      TextView termRedeemTextView = ViewBindings.findChildViewById(rootView, id);
      if (termRedeemTextView == null) {
        break missingId;
      }

      id = R.id.toolbarView;
      MaterialToolbar toolbarView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarView == null) {
        break missingId;
      }

      return new ActivityRedeemBinding((LinearLayout) rootView, pointEditText, pointRedeemButton,
          pointTextView, termRedeemTextView, toolbarView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
