/*
 * Holds the views of the activity_promotions layout: inflate builds the tree and passes it to
 * bind, which finds eight required children by ID and hands them, with the root, to the private
 * constructor. Lookups run in a fixed order inside one labelled block. The first lookup that comes
 * back null ends the walk and is reported by resource name in a NullPointerException. Callers use
 * getRoot for the tree and the public final fields for the children.
 */
package com.dravonex.fastprint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.dravonex.fastprint.R;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * Instances come only from bind, after every lookup has succeeded, so no field of a built binding
 * is null.
 */
public final class ActivityPromotionsBinding {
  /**
   * bind casts the root to FrameLayout, so a tree whose root is another type fails with
   * ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView confirmTextView;

  @NonNull
  public final Button doneTextView;

  @NonNull
  public final EditText promotionCodeEditText;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView selectPromotionCode;

  @NonNull
  public final LinearLayout selectPromotionCodeContainer;

  @NonNull
  public final LinearLayout termContainerView;

  @NonNull
  public final MaterialToolbar toolbarView;

  private ActivityPromotionsBinding(@NonNull FrameLayout rootView,
      @NonNull TextView confirmTextView, @NonNull Button doneTextView,
      @NonNull EditText promotionCodeEditText, @NonNull RecyclerView recyclerView,
      @NonNull TextView selectPromotionCode,
      @NonNull LinearLayout selectPromotionCodeContainer, @NonNull LinearLayout termContainerView,
      @NonNull MaterialToolbar toolbarView) {
    this.rootView = rootView;
    this.confirmTextView = confirmTextView;
    this.doneTextView = doneTextView;
    this.promotionCodeEditText = promotionCodeEditText;
    this.recyclerView = recyclerView;
    this.selectPromotionCode = selectPromotionCode;
    this.selectPromotionCodeContainer = selectPromotionCodeContainer;
    this.termContainerView = termContainerView;
    this.toolbarView = toolbarView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPromotionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater gets parent only to build layout params and is told not to attach; attaching
   * happens in the addView below, so attachToParent true needs a non-null parent.
   */
  @NonNull
  public static ActivityPromotionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_promotions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPromotionsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its resource name can be reported.
    int id;
    // id is set before each lookup, so after a break it still holds the one that failed; if
    // recyclerView is absent, id is R.id.recyclerView and the four later IDs are never searched.
    missingId: {
      id = R.id.confirmTextView;
      // The lookup is generic, so a view with this ID but another class throws ClassCastException
      // at this assignment instead of yielding null.
      TextView confirmTextView = ViewBindings.findChildViewById(rootView, id);
      if (confirmTextView == null) {
        break missingId;
      }

      id = R.id.doneTextView;
      Button doneTextView = ViewBindings.findChildViewById(rootView, id);
      if (doneTextView == null) {
        break missingId;
      }

      id = R.id.promotionCodeEditText;
      EditText promotionCodeEditText = ViewBindings.findChildViewById(rootView, id);
      if (promotionCodeEditText == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.selectPromotionCode;
      TextView selectPromotionCode = ViewBindings.findChildViewById(rootView, id);
      if (selectPromotionCode == null) {
        break missingId;
      }

      id = R.id.selectPromotionCodeContainer;
      LinearLayout selectPromotionCodeContainer = ViewBindings.findChildViewById(rootView, id);
      if (selectPromotionCodeContainer == null) {
        break missingId;
      }

      id = R.id.termContainerView;
      LinearLayout termContainerView = ViewBindings.findChildViewById(rootView, id);
      if (termContainerView == null) {
        break missingId;
      }

      id = R.id.toolbarView;
      MaterialToolbar toolbarView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarView == null) {
        break missingId;
      }

      return new ActivityPromotionsBinding((FrameLayout) rootView, confirmTextView, doneTextView,
          promotionCodeEditText, recyclerView, selectPromotionCode,
          selectPromotionCodeContainer, termContainerView, toolbarView);
    }
    // Maps the numeric ID to its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
