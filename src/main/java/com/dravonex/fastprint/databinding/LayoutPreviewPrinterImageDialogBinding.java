/*
 * Holds typed references to the views of one inflated printer-photo preview dialog. Callers get an
 * instance from inflate, which inflates the layout and hands its root to bind, or from bind
 * directly on a root they already have. bind finds every required child by id and builds the
 * holder, or throws if any is absent, so a caller never gets a half-filled binding.
 */
package com.dravonex.fastprint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.dravonex.fastprint.R;
import com.rd.PageIndicatorView;

/**
 * Binding for R.layout.layout_preview_printer_image_dialog: the photo pager of a printer, its page
 * dots, the previous/next arrows and the close button.
 */
public final class LayoutPreviewPrinterImageDialogBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView actionLeft;

  @NonNull
  public final ImageView actionRight;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final PageIndicatorView pageIndicatorView;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Private, so every instance comes from bind and holds only views found under that same root.
   */
  private LayoutPreviewPrinterImageDialogBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView actionLeft, @NonNull ImageView actionRight,
      @NonNull ImageView closeButton, @NonNull PageIndicatorView pageIndicatorView,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.actionLeft = actionLeft;
    this.actionRight = actionRight;
    this.closeButton = closeButton;
    this.pageIndicatorView = pageIndicatorView;
    this.viewPager = viewPager;
  }

  @NonNull
  public FrameLayout getRoot() {
    // Returns the root given to bind; after inflate it is the new FrameLayout, attached to parent
    // only when attachToParent was true.
    return rootView;
  }

  @NonNull
  public static LayoutPreviewPrinterImageDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPreviewPrinterImageDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach set to false so the inflater can build layout params from
    // the parent's type without adding the view yet; attaching is decided just below.
    View root = inflater.inflate(R.layout.layout_preview_printer_image_dialog, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPreviewPrinterImageDialogBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its resource name can be reported.
    int id;
    // id always holds the last id tried, so after a break it names the first absent view; for
    // example, if actionLeft is found but actionRight is not, the message names actionRight and
    // closeButton, pageIndicatorView and viewPager are never searched.
    missingId: {
      id = R.id.actionLeft;
      ImageView actionLeft = ViewBindings.findChildViewById(rootView, id);
      if (actionLeft == null) {
        break missingId;
      }

      id = R.id.actionRight;
      ImageView actionRight = ViewBindings.findChildViewById(rootView, id);
      if (actionRight == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.pageIndicatorView;
      PageIndicatorView pageIndicatorView = ViewBindings.findChildViewById(rootView, id);
      if (pageIndicatorView == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root view is not a FrameLayout.
      return new LayoutPreviewPrinterImageDialogBinding((FrameLayout) rootView, actionLeft,
          actionRight, closeButton, pageIndicatorView, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
