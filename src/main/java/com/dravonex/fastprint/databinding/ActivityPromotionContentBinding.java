/*
 * Exposes the views of one activity_promotion_content tree as typed, non-null fields: two
 * ImageViews, two HtmlTextViews and the toolbar under a LinearLayout root. inflate creates the
 * tree unattached and passes it to bind. bind checks backButton, promotionContentTextView,
 * promotionImageView, promotionTitleTextView and toolbarView in that order and stops at the first
 * absent one with a NullPointerException naming it. The holder is built only when all five are
 * found.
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
import com.google.android.material.appbar.MaterialToolbar;
import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * Binding for R.layout.activity_promotion_content: one promotion's image, HTML title and HTML
 * content, with a back button inside the toolbar.
 */
public final class ActivityPromotionContentBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * An ImageView, not a Button; the holder sets no click listener on it.
   */
  @NonNull
  public final ImageView backButton;

  /**
   * Typed as HtmlTextView, so a plain TextView with this id fails the typed assignment in bind
   * with ClassCastException.
   */
  @NonNull
  public final HtmlTextView promotionContentTextView;

  @NonNull
  public final ImageView promotionImageView;

  @NonNull
  public final HtmlTextView promotionTitleTextView;

  @NonNull
  public final MaterialToolbar toolbarView;

  /**
   * Two pairs of parameters share a type, the ImageViews and the HtmlTextViews, so swapped
   * arguments would still compile but would bind the title and content the wrong way round.
   */
  private ActivityPromotionContentBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView backButton, @NonNull HtmlTextView promotionContentTextView,
      @NonNull ImageView promotionImageView, @NonNull HtmlTextView promotionTitleTextView,
      @NonNull MaterialToolbar toolbarView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.promotionContentTextView = promotionContentTextView;
    this.promotionImageView = promotionImageView;
    this.promotionTitleTextView = promotionTitleTextView;
    this.toolbarView = toolbarView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPromotionContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPromotionContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent without attaching lets it supply layout parameters for the root; if an attach
    // is wanted, the addView below does it.
    View root = inflater.inflate(R.layout.activity_promotion_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPromotionContentBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its resource name can be reported.
    int id;
    missingId: {
      id = R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.promotionContentTextView;
      HtmlTextView promotionContentTextView = ViewBindings.findChildViewById(rootView, id);
      if (promotionContentTextView == null) {
        break missingId;
      }

      id = R.id.promotionImageView;
      ImageView promotionImageView = ViewBindings.findChildViewById(rootView, id);
      if (promotionImageView == null) {
        break missingId;
      }

      id = R.id.promotionTitleTextView;
      HtmlTextView promotionTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (promotionTitleTextView == null) {
        break missingId;
      }

      id = R.id.toolbarView;
      MaterialToolbar toolbarView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarView == null) {
        break missingId;
      }

      return new ActivityPromotionContentBinding((LinearLayout) rootView, backButton,
          promotionContentTextView, promotionImageView, promotionTitleTextView, toolbarView);
    }
    // If promotionImageView and promotionTitleTextView are both absent, id was last set to
    // R.id.promotionImageView, the third lookup, so that name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
