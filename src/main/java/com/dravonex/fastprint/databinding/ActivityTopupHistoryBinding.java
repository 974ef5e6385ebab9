/*
 * Holds the views of the activity_topup_history layout: inflate builds the tree, and bind finds a
 * RecyclerPageView and a MaterialToolbar by ID before calling the private constructor. If either
 * one is missing, bind ends with a NullPointerException that names its resource, so a built
 * binding has no null field.
 */
package com.dravonex.fastprint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.dravonex.fastprint.R;
import com.dravonex.fastprint.framework.widget.RecyclerPageView;
import com.google.android.material.appbar.MaterialToolbar;

public final class ActivityTopupHistoryBinding {
  /**
   * bind casts the root to LinearLayout, so another root type throws ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerPageView recyclerView;

  @NonNull
  public final MaterialToolbar toolbarView;

  private ActivityTopupHistoryBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerPageView recyclerView, @NonNull MaterialToolbar toolbarView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.toolbarView = toolbarView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTopupHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent only shapes layout params during inflation; addView does the attaching, so
   * attachToParent true requires a non-null parent.
   */
  @NonNull
  public static ActivityTopupHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_topup_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTopupHistoryBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its resource name can be reported.
    int id;
    // id is set before each lookup, so a break reports the failed ID; recyclerView is searched
    // first and is the one reported when both are absent.
    missingId: {
      id = R.id.recyclerView;
      // The view with this ID must be a RecyclerPageView or a subclass, or this assignment throws
      // ClassCastException.
      RecyclerPageView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.toolbarView;
      MaterialToolbar toolbarView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarView == null) {
        break missingId;
      }

      return new ActivityTopupHistoryBinding((LinearLayout) rootView, recyclerView, toolbarView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
