/*
 * Wraps one inflated activity_bitazza_payment_types view tree and hands out its views as typed
 * fields. inflate builds the tree and passes it to bind, which can also take a tree inflated
 * elsewhere. bind checks that each required child exists and only then builds the holder, so every
 * public field of an instance is set and non-null. getRoot returns the view to hand to
 * setContentView.
 */
package com.dravonex.fastprint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.dravonex.fastprint.R;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * Binding for R.layout.activity_bitazza_payment_types: the coin list under a toolbar, with the
 * progressView overlay that AbstractProgressActivity toggles.
 */
public final class ActivityBitazzaPaymentTypesBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as a plain View, so a widget of any type with this id passes the lookup.
   */
  @NonNull
  public final View progressView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final MaterialToolbar toolbarView;

  private ActivityBitazzaPaymentTypesBinding(@NonNull FrameLayout rootView,
      @NonNull View progressView, @NonNull RecyclerView recyclerView,
      @NonNull MaterialToolbar toolbarView) {
    this.rootView = rootView;
    this.progressView = progressView;
    this.recyclerView = recyclerView;
    this.toolbarView = toolbarView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBitazzaPaymentTypesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBitazzaPaymentTypesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because attachToParent is false here, parent still supplies layout parameters for the root's
    // layout_ attributes, and the addView below does the attaching; with a null parent those
    // attributes are not turned into layout parameters.
    View root = inflater.inflate(R.layout.activity_bitazza_payment_types, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBitazzaPaymentTypesBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its resource name can be reported.
    int id;
    missingId: {
      id = R.id.progressView;
      View progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.toolbarView;
      MaterialToolbar toolbarView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarView == null) {
        break missingId;
      }

      return new ActivityBitazzaPaymentTypesBinding((FrameLayout) rootView, progressView,
          recyclerView, toolbarView);
    }
    // id still holds the last id tried. If recyclerView and toolbarView are both absent, the
    // search stops at recyclerView, and the message is Missing required view with ID: followed by
    // a name of the form package:id/recyclerView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
