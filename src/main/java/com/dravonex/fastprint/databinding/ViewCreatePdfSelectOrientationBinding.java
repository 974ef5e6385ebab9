/*
 * Binds the views of one inflated orientation chooser: a close button and two selectable layouts.
 * Instances come only from bind, either called on an existing root or reached through inflate,
 * which first inflates the layout under an optional parent; callers with no parent pass null and
 * false.
 */
package com.dravonex.fastprint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.dravonex.fastprint.R;

/**
 * Binding for the portrait / landscape choice shown before a PDF is made from images.
 */
public final class ViewCreatePdfSelectOrientationBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final LinearLayout landscapeLayout;

  @NonNull
  public final LinearLayout portraitLayout;

  /**
   * Stores views already found by bind; no lookup happens here.
   */
  private ViewCreatePdfSelectOrientationBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView closeButton, @NonNull LinearLayout landscapeLayout,
      @NonNull LinearLayout portraitLayout) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.landscapeLayout = landscapeLayout;
    this.portraitLayout = portraitLayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewCreatePdfSelectOrientationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here so the attachToParent check below is the only place the root is added;
    // with a null parent the root gets no layout params from a container.
    View root = inflater.inflate(R.layout.view_create_pdf_select_orientation, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true while parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewCreatePdfSelectOrientationBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported.
    int id;
    // Views are searched in the order closeButton, landscapeLayout, portraitLayout, so if several
    // are absent only the first of these is reported.
    missingId: {
      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.landscapeLayout;
      LinearLayout landscapeLayout = ViewBindings.findChildViewById(rootView, id);
      if (landscapeLayout == null) {
        break missingId;
      }

      id = R.id.portraitLayout;
      LinearLayout portraitLayout = ViewBindings.findChildViewById(rootView, id);
      if (portraitLayout == null) {
        break missingId;
      }

      // Requires a LinearLayout root; another type throws ClassCastException after all three
      // lookups have passed.
      return new ViewCreatePdfSelectOrientationBinding((LinearLayout) rootView, closeButton,
          landscapeLayout, portraitLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
