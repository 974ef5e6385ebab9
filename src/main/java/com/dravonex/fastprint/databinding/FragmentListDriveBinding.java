/*
 * Resolves the home tab's inflated layout into typed views, including a nested binding for the
 * credit block. inflate builds the tree and passes its root to bind. bind first finds the
 * include's root and hands it to ViewCreditBinding.bind for the three credit values, then checks
 * the remaining views in a fixed order before building the instance.
 */
package com.dravonex.fastprint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import com.dravonex.fastprint.R;

/**
 * Binding for R.layout.fragment_list_drive, the home tab. creditView is the included
 * R.layout.view_credit, bound through its own binding. All views are required.
 */
public final class FragmentListDriveBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds a binding rather than a view; the credit layout's root is reached through
   * creditView.getRoot().
   */
  @NonNull
  public final ViewCreditBinding creditView;

  /**
   * Its parent is a LinearLayout, whose layout params the home screen sets on it.
   */
  @NonNull
  public final FrameLayout panelPromotion;

  @NonNull
  public final ImageView profileImageView;

  @NonNull
  public final TextView profileNameTextView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  private FragmentListDriveBinding(@NonNull LinearLayout rootView,
      @NonNull ViewCreditBinding creditView, @NonNull FrameLayout panelPromotion,
      @NonNull ImageView profileImageView, @NonNull TextView profileNameTextView,
      @NonNull RecyclerView recyclerView, @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.creditView = creditView;
    this.panelPromotion = panelPromotion;
    this.profileImageView = profileImageView;
    this.profileNameTextView = profileNameTextView;
    this.recyclerView = recyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentListDriveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentListDriveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attachToParent true with a null parent makes
    // addView throw NullPointerException.
    View root = inflater.inflate(R.layout.fragment_list_drive, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentListDriveBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported.
    int id;
    // A break leaves id on the failed lookup. For example, if recyclerView is absent, id is
    // R.id.recyclerView when control reaches the message below, and swipeRefreshLayout is never
    // searched.
    missingId: {
      // The include's id replaces the id of the included layout's root.
      id = R.id.creditView;
      View creditView = ViewBindings.findChildViewById(rootView, id);
      if (creditView == null) {
        break missingId;
      }
      // This runs before the other views are checked. If a credit value is missing,
      // ViewCreditBinding.bind throws with that value's id, so an absent panelPromotion is not
      // reported in the same run. A non-LinearLayout include root also throws there.
      ViewCreditBinding binding_creditView = ViewCreditBinding.bind(creditView);

      id = R.id.panelPromotion;
      FrameLayout panelPromotion = ViewBindings.findChildViewById(rootView, id);
      if (panelPromotion == null) {
        break missingId;
      }

      id = R.id.profileImageView;
      ImageView profileImageView = ViewBindings.findChildViewById(rootView, id);
      if (profileImageView == null) {
        break missingId;
      }

      id = R.id.profileNameTextView;
      TextView profileNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (profileNameTextView == null) {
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

      // Requires a LinearLayout root; otherwise this cast throws ClassCastException.
      return new FragmentListDriveBinding((LinearLayout) rootView, binding_creditView,
          panelPromotion, profileImageView, profileNameTextView, recyclerView, swipeRefreshLayout);
    }
    // The resource name of the failed id goes into the message, so the missing view is identified
    // by name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
