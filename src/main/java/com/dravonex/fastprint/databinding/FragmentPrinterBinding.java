/*
 * Binds an existing FrameLayout-rooted tree to eight typed children: a FrameLayout, an ImageView,
 * a RecyclerView, three Chips, a LinearLayout and a SwipeRefreshLayout. There is no inflate
 * method, so bind is the only way to get an instance, and the caller must already hold the
 * inflated view. bind resolves each id in turn and throws on the first absent one. A returned
 * instance therefore always has all eight fields set.
 */
package com.dravonex.fastprint.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import com.dravonex.fastprint.R;
import com.google.android.material.chip.Chip;

public final class FragmentPrinterBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The resource id is panel_map, the only id here whose spelling differs from its field name, so
   * a search by the field name will not find it in the layout.
   */
  @NonNull
  public final FrameLayout panelMap;

  @NonNull
  public final ImageView qrCodeView;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * The three Chip fields are found by separate ids in bind. Swapping their constructor arguments
   * would still compile but would mis-wire them.
   */
  @NonNull
  public final Chip searchFilterAll;

  @NonNull
  public final Chip searchFilterAllTime;

  @NonNull
  public final Chip searchFilterCarPark;

  /**
   * This field is declared as a LinearLayout, so the view under this id must be one. A different
   * container type fails the cast in bind.
   */
  @NonNull
  public final LinearLayout searchFilterGroup;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  private FragmentPrinterBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout panelMap,
      @NonNull ImageView qrCodeView, @NonNull RecyclerView recyclerView,
      @NonNull Chip searchFilterAll, @NonNull Chip searchFilterAllTime,
      @NonNull Chip searchFilterCarPark, @NonNull LinearLayout searchFilterGroup,
      @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.panelMap = panelMap;
    this.qrCodeView = qrCodeView;
    this.recyclerView = recyclerView;
    this.searchFilterAll = searchFilterAll;
    this.searchFilterAllTime = searchFilterAllTime;
    this.searchFilterCarPark = searchFilterCarPark;
    this.searchFilterGroup = searchFilterGroup;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  /**
   * findChildViewById skips rootView itself, so a root whose own id matches one of these ids does
   * not count as that view.
   */
  @NonNull
  public static FragmentPrinterBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported.
    int id;
    // Lookups run in alphabetical order of the ids. If both qrCodeView and swipeRefreshLayout are
    // absent, id is left at R.id.qrCodeView and only that one is reported.
    missingId: {
      id = R.id.panel_map;
      // A view that exists under this id but is not a FrameLayout throws ClassCastException here
      // instead of taking the missing-view path.
      FrameLayout panelMap = ViewBindings.findChildViewById(rootView, id);
      if (panelMap == null) {
        break missingId;
      }

      id = R.id.qrCodeView;
      ImageView qrCodeView = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeView == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.searchFilterAll;
      Chip searchFilterAll = ViewBindings.findChildViewById(rootView, id);
      if (searchFilterAll == null) {
        break missingId;
      }

      id = R.id.searchFilterAllTime;
      Chip searchFilterAllTime = ViewBindings.findChildViewById(rootView, id);
      if (searchFilterAllTime == null) {
        break missingId;
      }

      id = R.id.searchFilterCarPark;
      Chip searchFilterCarPark = ViewBindings.findChildViewById(rootView, id);
      if (searchFilterCarPark == null) {
        break missingId;
      }

      id = R.id.searchFilterGroup;
      LinearLayout searchFilterGroup = ViewBindings.findChildViewById(rootView, id);
      if (searchFilterGroup == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      // This line is reached only after all eight lookups succeed. The cast requires the root to
      // be a FrameLayout.
      return new FragmentPrinterBinding((FrameLayout) rootView, panelMap, qrCodeView, recyclerView,
          searchFilterAll, searchFilterAllTime, searchFilterCarPark, searchFilterGroup,
          swipeRefreshLayout);
    }
    // For example "com.dravonex.fastprint:id/searchFilterAll".
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing view is reported. Fixing it and binding again may reveal the next
    // one.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
