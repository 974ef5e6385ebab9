/*
 * Holds typed references to the views of one layout: a FrameLayout root, six MonitoringEditText
 * fields, a CheckBox, two TextViews, a Button and a MaterialToolbar. There are two ways to get an
 * instance. The inflate methods build the layout and pass its root to bind, and bind can also be
 * called on a view tree the caller already has. bind finds each required child by id and throws if
 * any is absent, so every instance it returns has all eleven references set. The fields are final,
 * and the class keeps no other state.
 */
package com.dravonex.fastprint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.dravonex.fastprint.R;
import com.dravonex.fastprint.framework.widget.MonitoringEditText;
import com.google.android.material.appbar.MaterialToolbar;

public final class ActivityTrueMoneyOtppaymentBinding {
  /**
   * This is the view that bind was given. The return statement casts it to FrameLayout, so a root
   * of any other type fails with ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * The six OTP fields share one type. Each is found by its own id in bind, so swapping two
   * constructor arguments would still compile but would wire fields to the wrong views.
   */
  @NonNull
  public final MonitoringEditText otpEditText1;

  @NonNull
  public final MonitoringEditText otpEditText2;

  @NonNull
  public final MonitoringEditText otpEditText3;

  @NonNull
  public final MonitoringEditText otpEditText4;

  @NonNull
  public final MonitoringEditText otpEditText5;

  @NonNull
  public final MonitoringEditText otpEditText6;

  @NonNull
  public final CheckBox readTermCheckbox;

  @NonNull
  public final TextView refTextView;

  /**
   * The field is declared as a Button despite its name, so the view under this id must be a Button
   * or a subclass. Any other type fails at the assignment in bind with ClassCastException, not
   * with the missing-view message.
   */
  @NonNull
  public final Button submitTextView;

  @NonNull
  public final TextView termTextView;

  @NonNull
  public final MaterialToolbar toolbarView;

  /**
   * The constructor is private, so instances come only from bind, which passes nothing until every
   * lookup has returned non-null.
   */
  private ActivityTrueMoneyOtppaymentBinding(@NonNull FrameLayout rootView,
      @NonNull MonitoringEditText otpEditText1, @NonNull MonitoringEditText otpEditText2,
      @NonNull MonitoringEditText otpEditText3, @NonNull MonitoringEditText otpEditText4,
      @NonNull MonitoringEditText otpEditText5, @NonNull MonitoringEditText otpEditText6,
      @NonNull CheckBox readTermCheckbox, @NonNull TextView refTextView,
      @NonNull Button submitTextView, @NonNull TextView termTextView,
      @NonNull MaterialToolbar toolbarView) {
    this.rootView = rootView;
    this.otpEditText1 = otpEditText1;
    this.otpEditText2 = otpEditText2;
    this.otpEditText3 = otpEditText3;
    this.otpEditText4 = otpEditText4;
    this.otpEditText5 = otpEditText5;
    this.otpEditText6 = otpEditText6;
    this.readTermCheckbox = readTermCheckbox;
    this.refTextView = refTextView;
    this.submitTextView = submitTextView;
    this.termTextView = termTextView;
    this.toolbarView = toolbarView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTrueMoneyOtppaymentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is always inflated with attach set to false, so the call returns the new root
   * rather than the parent. A given parent then only supplies layout params.
   */
  @NonNull
  public static ActivityTrueMoneyOtppaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_true_money_otppayment, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the view is attached, so if a view is missing, the exception is thrown with
    // the root already added to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityTrueMoneyOtppaymentBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported.
    int id;
    // Every null check breaks out of this labeled block to the same error path. Because id is
    // reassigned before each lookup, it still names the view that failed when the block is left.
    missingId: {
      id = R.id.otpEditText1;
      // findChildViewById searches below rootView and skips rootView itself. Its generic result is
      // cast to the declared type at this assignment.
      MonitoringEditText otpEditText1 = ViewBindings.findChildViewById(rootView, id);
      if (otpEditText1 == null) {
        break missingId;
      }

      id = R.id.otpEditText2;
      MonitoringEditText otpEditText2 = ViewBindings.findChildViewById(rootView, id);
      if (otpEditText2 == null) {
        break missingId;
      }

      id = R.id.otpEditText3;
      MonitoringEditText otpEditText3 = ViewBindings.findChildViewById(rootView, id);
      if (otpEditText3 == null) {
        break missingId;
      }

      id = R.id.otpEditText4;
      MonitoringEditText otpEditText4 = ViewBindings.findChildViewById(rootView, id);
      if (otpEditText4 == null) {
        break missingId;
      }

      id = R.id.otpEditText5;
      MonitoringEditText otpEditText5 = ViewBindings.findChildViewById(rootView, id);
      if (otpEditText5 == null) {
        break missingId;
      }

      id = R.id.otpEditText6;
      MonitoringEditText otpEditText6 = ViewBindings.findChildViewById(rootView, id);
      if (otpEditText6 == null) {
        break missingId;
      }

      id = R.id.readTermCheckbox;
      CheckBox readTermCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (readTermCheckbox == null) {
        break missingId;
      }

      id = R.id.refTextView;
      TextView refTextView = ViewBindings.findChildViewById(rootView, id);
      if (refTextView == null) {
        break missingId;
      }

      id = R.id.submitTextView;
      Button submitTextView = ViewBindings.findChildViewById(rootView, id);
      if (submitTextView == null) {
        break missingId;
      }

      id = R.id.termTextView;
      TextView termTextView = ViewBindings.findChildViewById(rootView, id);
      if (termTextView == null) {
        break missingId;
      }

      id = R.id.toolbarView;
      MaterialToolbar toolbarView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarView == null) {
        break missingId;
      }

      // This line is reached only after all eleven lookups succeed. The lookups run in the
      // alphabetical order of their ids.
      return new ActivityTrueMoneyOtppaymentBinding((FrameLayout) rootView, otpEditText1,
          otpEditText2, otpEditText3, otpEditText4, otpEditText5, otpEditText6, readTermCheckbox,
          refTextView, submitTextView, termTextView, toolbarView);
    }
    // Reports the resource name rather than the raw integer, e.g.
    // "com.dravonex.fastprint:id/otpEditText3".
    String missingId = rootView.getResources().getResourceName(id);
    // After the first missing view, no later lookup is tried. For example, if otpEditText3 is
    // absent, readTermCheckbox is never checked, so only one id is reported per failure.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
