/*
 * Gives typed access to the contact sheet's inflated layout: the backdrop view, the sheet
 * container and the root frame. inflate builds the tree and calls bind, which checks the two child
 * ids and reuses the root for bottomSheetRoot.
 */
package com.dravonex.fastprint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.dravonex.fastprint.R;

/**
 * Binding for R.layout.view_contact_us_bottom_sheet. bottomSheetRoot is the layout's root: the
 * dimmed backgroundView with the sheet, bottomSheetContainer, over it. All views are required.
 */
public final class ViewContactUsBottomSheetBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View backgroundView;

  @NonNull
  public final LinearLayout bottomSheetContainer;

  /**
   * The same object as rootView, exposed publicly under the layout's own id while rootView stays
   * behind getRoot.
   */
  @NonNull
  public final FrameLayout bottomSheetRoot;

  private ViewContactUsBottomSheetBinding(@NonNull FrameLayout rootView,
      @NonNull View backgroundView, @NonNull LinearLayout bottomSheetContainer,
      @NonNull FrameLayout bottomSheetRoot) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.bottomSheetContainer = bottomSheetContainer;
    this.bottomSheetRoot = bottomSheetRoot;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewContactUsBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewContactUsBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires a non-null parent, since the view is attached by hand with
    // addView.
    View root = inflater.inflate(R.layout.view_contact_us_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewContactUsBottomSheetBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported.
    int id;
    // Only backgroundView and bottomSheetContainer can cause a break, so the message can name only
    // one of those two.
    missingId: {
      id = R.id.backgroundView;
      View backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.bottomSheetContainer;
      LinearLayout bottomSheetContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetContainer == null) {
        break missingId;
      }

      // The root itself carries this id.
      FrameLayout bottomSheetRoot = (FrameLayout) rootView;

      // A root that is not a FrameLayout already failed the cast just above, so this cast cannot
      // throw.
      return new ViewContactUsBottomSheetBinding((FrameLayout) rootView, backgroundView,
          bottomSheetContainer, bottomSheetRoot);
    }
    // id is the last lookup attempted, which is the one that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
