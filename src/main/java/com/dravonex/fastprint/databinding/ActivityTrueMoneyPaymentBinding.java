/*
 * Binds a FrameLayout-rooted layout to three typed children: an EditText, a MaterialButton and a
 * MaterialToolbar. inflate builds the layout and hands its root to bind, and bind also works on an
 * existing tree. bind checks the three ids in order and throws on the first absent one, so every
 * field of a returned instance is set.
 */
package com.dravonex.fastprint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.dravonex.fastprint.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

public final class ActivityTrueMoneyPaymentBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EditText phoneNumberEditText;

  /**
   * The name ends in TextView, but the view under this id must be a MaterialButton, or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final MaterialButton submitTextView;

  @NonNull
  public final MaterialToolbar toolbarView;

  private ActivityTrueMoneyPaymentBinding(@NonNull FrameLayout rootView,
      @NonNull EditText phoneNumberEditText, @NonNull MaterialButton submitTextView,
      @NonNull MaterialToolbar toolbarView) {
    this.rootView = rootView;
    this.phoneNumberEditText = phoneNumberEditText;
    this.submitTextView = submitTextView;
    this.toolbarView = toolbarView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTrueMoneyPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTrueMoneyPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached so the call returns the new root. The parent, if any, only
    // shapes the layout params.
    View root = inflater.inflate(R.layout.activity_true_money_payment, parent, false);
    // Passing true with a null parent fails here at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTrueMoneyPaymentBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported.
    int id;
    // id tracks the lookup in progress. For example, if the first two lookups succeed and
    // toolbarView is absent, the break leaves id equal to R.id.toolbarView.
    missingId: {
      id = R.id.phoneNumberEditText;
      EditText phoneNumberEditText = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberEditText == null) {
        break missingId;
      }

      id = R.id.submitTextView;
      MaterialButton submitTextView = ViewBindings.findChildViewById(rootView, id);
      if (submitTextView == null) {
        break missingId;
      }

      id = R.id.toolbarView;
      MaterialToolbar toolbarView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarView == null) {
        break missingId;
      }

      // The cast requires the root to be a FrameLayout.
      return new ActivityTrueMoneyPaymentBinding((FrameLayout) rootView, phoneNumberEditText,
          submitTextView, toolbarView);
    }
    // Turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
