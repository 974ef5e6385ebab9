/*
 * Holds the views of the activity_scan_promotion layout: inflate builds the tree, and bind finds
 * two required children, a DecoratedBarcodeView and a MaterialToolbar, before handing them with
 * the root to the private constructor. If either lookup returns null, bind throws a
 * NullPointerException naming that ID, so a built binding has no null field.
 */
package com.dravonex.fastprint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.dravonex.fastprint.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public final class ActivityScanPromotionBinding {
  /**
   * bind casts the root to FrameLayout, so another root type throws ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final DecoratedBarcodeView barcodeScannerView;

  @NonNull
  public final MaterialToolbar toolbarView;

  private ActivityScanPromotionBinding(@NonNull FrameLayout rootView,
      @NonNull DecoratedBarcodeView barcodeScannerView, @NonNull MaterialToolbar toolbarView) {
    this.rootView = rootView;
    this.barcodeScannerView = barcodeScannerView;
    this.toolbarView = toolbarView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityScanPromotionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent only supplies layout params during inflation; attaching is done by addView, so
   * attachToParent true requires a non-null parent.
   */
  @NonNull
  public static ActivityScanPromotionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_scan_promotion, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityScanPromotionBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its resource name can be reported.
    int id;
    // id is set before each lookup so that a break reports the one that failed; if both views are
    // absent, only barcodeScannerView is reported, since it is searched first.
    missingId: {
      id = R.id.barcodeScannerView;
      DecoratedBarcodeView barcodeScannerView = ViewBindings.findChildViewById(rootView, id);
      if (barcodeScannerView == null) {
        break missingId;
      }

      id = R.id.toolbarView;
      MaterialToolbar toolbarView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarView == null) {
        break missingId;
      }

      return new ActivityScanPromotionBinding((FrameLayout) rootView, barcodeScannerView,
          toolbarView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
