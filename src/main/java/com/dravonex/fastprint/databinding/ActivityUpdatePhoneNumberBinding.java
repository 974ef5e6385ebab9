/*
 * Binds a LinearLayout-rooted layout to four typed children: a TextView, an AppCompatEditText, a
 * Button and a MaterialToolbar. The inflate overloads build the layout, optionally attach it, and
 * pass the root to bind. bind looks the four ids up in turn and throws on the first absent one, so
 * a returned instance never has an unset field.
 */
package com.dravonex.fastprint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBindings;

import com.dravonex.fastprint.R;
import com.google.android.material.appbar.MaterialToolbar;

public final class ActivityUpdatePhoneNumberBinding {
  /**
   * This is the view given to bind, cast to LinearLayout, so a root of another type fails.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView currentPhoneNumberTextView;

  /**
   * The view must be an AppCompatEditText or a subclass. A plain EditText under this id would fail
   * the cast in bind.
   */
  @NonNull
  public final AppCompatEditText phoneNumberView;

  @NonNull
  public final Button submitView;

  @NonNull
  public final MaterialToolbar toolbarView;

  private ActivityUpdatePhoneNumberBinding(@NonNull LinearLayout rootView,
      @NonNull TextView currentPhoneNumberTextView, @NonNull AppCompatEditText phoneNumberView,
      @NonNull Button submitView, @NonNull MaterialToolbar toolbarView) {
    this.rootView = rootView;
    this.currentPhoneNumberTextView = currentPhoneNumberTextView;
    this.phoneNumberView = phoneNumberView;
    this.submitView = submitView;
    this.toolbarView = toolbarView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUpdatePhoneNumberBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root gets no parent layout params and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUpdatePhoneNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached and attached by hand below, so the returned root is the
    // inflated view rather than parent.
    View root = inflater.inflate(R.layout.activity_update_phone_number, parent, false);
    // If attachToParent is true, parent must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUpdatePhoneNumberBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported.
    int id;
    // A break leaves this block with id still set to the failed lookup's id. That id then feeds
    // the error message.
    missingId: {
      id = R.id.currentPhoneNumberTextView;
      TextView currentPhoneNumberTextView = ViewBindings.findChildViewById(rootView, id);
      if (currentPhoneNumberTextView == null) {
        break missingId;
      }

      id = R.id.phoneNumberView;
      AppCompatEditText phoneNumberView = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberView == null) {
        break missingId;
      }

      id = R.id.submitView;
      Button submitView = ViewBindings.findChildViewById(rootView, id);
      if (submitView == null) {
        break missingId;
      }

      id = R.id.toolbarView;
      MaterialToolbar toolbarView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarView == null) {
        break missingId;
      }

      // This line is reached only once all four lookups are non-null.
      return new ActivityUpdatePhoneNumberBinding((LinearLayout) rootView,
          currentPhoneNumberTextView, phoneNumberView, submitView, toolbarView);
    }
    // The id is reported by name. If two views are missing, only the first in lookup order is
    // reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
