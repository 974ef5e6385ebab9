/*
 * Turns an inflated dashboard layout into typed references to its bottom bar, price text and tab
 * pager. The inflate methods build the view tree and pass its root to bind, which resolves each id
 * and creates the instance through the private constructor. Callers keep the binding and reach the
 * tree through getRoot.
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
import androidx.viewpager.widget.ViewPager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.dravonex.fastprint.R;

/**
 * Binding for R.layout.activity_dashboard: the tab pages above the bottom bar. All three views are
 * required.
 */
public final class ActivityDashboardBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AHBottomNavigation bottomNavigation;

  @NonNull
  public final TextView priceTextView;

  @NonNull
  public final ViewPager viewPager;

  private ActivityDashboardBinding(@NonNull LinearLayout rootView,
      @NonNull AHBottomNavigation bottomNavigation, @NonNull TextView priceTextView,
      @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.priceTextView = priceTextView;
    this.viewPager = viewPager;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false, so the parent only supplies layout params and the view
    // is attached by hand below. If attachToParent is true, parent must not be null, or addView
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_dashboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDashboardBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported.
    int id;
    // A break leaves id set to the lookup that failed, so the code after this block knows which
    // view to name. For example, if both priceTextView and viewPager are absent, the break happens
    // at priceTextView and viewPager is never searched.
    missingId: {
      id = R.id.bottomNavigation;
      AHBottomNavigation bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.priceTextView;
      TextView priceTextView = ViewBindings.findChildViewById(rootView, id);
      if (priceTextView == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root throws
      // ClassCastException here.
      return new ActivityDashboardBinding((LinearLayout) rootView, bottomNavigation, priceTextView,
          viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
