/*
 * Binds one activity_promotion_list tree to typed fields under a LinearLayout root: the homeButton
 * ImageView, the list, its refresh wrapper and the toolbar. inflate makes the tree without
 * attaching it and forwards it to bind. bind checks homeButton, recyclerView, swipeRefreshLayout
 * and toolbarView in that order and throws NullPointerException for the first one absent, so a
 * returned holder has all four fields set.
 */
package com.dravonex.fastprint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import com.dravonex.fastprint.R;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * Binding for R.layout.activity_promotion_list: the home promotion cards in a pull-to-refresh
 * list, with a back button inside the toolbar.
 */
public final class ActivityPromotionListBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView homeButton;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * bind does not link this SwipeRefreshLayout to recyclerView; any refresh listener is set by the
   * caller.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final MaterialToolbar toolbarView;

  private ActivityPromotionListBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView homeButton, @NonNull RecyclerView recyclerView,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull MaterialToolbar toolbarView) {
    this.rootView = rootView;
    this.homeButton = homeButton;
    this.recyclerView = recyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.toolbarView = toolbarView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPromotionListBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns an unattached root, which the caller attaches itself, for example through
    // setContentView(getRoot()).
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPromotionListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_promotion_list, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPromotionListBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its resource name can be reported.
    int id;
    missingId: {
      id = R.id.homeButton;
      ImageView homeButton = ViewBindings.findChildViewById(rootView, id);
      if (homeButton == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.toolbarView;
      MaterialToolbar toolbarView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarView == null) {
        break missingId;
      }

      return new ActivityPromotionListBinding((LinearLayout) rootView, homeButton, recyclerView,
          swipeRefreshLayout, toolbarView);
    }
    // If swipeRefreshLayout is absent but homeButton and recyclerView are present, the third break
    // leaves id at R.id.swipeRefreshLayout, and toolbarView is not searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
