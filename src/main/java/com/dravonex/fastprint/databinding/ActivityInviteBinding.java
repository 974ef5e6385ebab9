/*
 * Holds the views of one activity_invite tree: eight children under the FrameLayout root. Each
 * inflate overload ends in bind. bind checks instruction1, instruction4, instruction5,
 * inviteCodeView, inviteTitleTextView, progressView, shareButton and toolbarView in that order,
 * stops at the first absent one and throws with its resource name. The private constructor runs
 * only after all eight are found, so every public field of an instance is non-null.
 */
package com.dravonex.fastprint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.dravonex.fastprint.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

/**
 * Binding for R.layout.activity_invite: the invite code, reward and progress texts, the share
 * button and the progressView overlay that AbstractProgressActivity toggles.
 */
public final class ActivityInviteBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView instruction1;

  @NonNull
  public final TextView instruction4;

  @NonNull
  public final TextView instruction5;

  @NonNull
  public final TextView inviteCodeView;

  @NonNull
  public final TextView inviteTitleTextView;

  /**
   * Declared as View, the one field with no narrower type, so the layout may put any widget here.
   */
  @NonNull
  public final View progressView;

  /**
   * A MaterialButton rather than a Button; a plain Button with this id would fail the typed
   * assignment in bind.
   */
  @NonNull
  public final MaterialButton shareButton;

  @NonNull
  public final MaterialToolbar toolbarView;

  /**
   * The parameters are in the order bind passes them. Five share the TextView type, so a
   * reordering would still compile but would wire texts to the wrong fields.
   */
  private ActivityInviteBinding(@NonNull FrameLayout rootView, @NonNull TextView instruction1,
      @NonNull TextView instruction4, @NonNull TextView instruction5,
      @NonNull TextView inviteCodeView, @NonNull TextView inviteTitleTextView,
      @NonNull View progressView, @NonNull MaterialButton shareButton,
      @NonNull MaterialToolbar toolbarView) {
    this.rootView = rootView;
    this.instruction1 = instruction1;
    this.instruction4 = instruction4;
    this.instruction5 = instruction5;
    this.inviteCodeView = inviteCodeView;
    this.inviteTitleTextView = inviteTitleTextView;
    this.progressView = progressView;
    this.shareButton = shareButton;
    this.toolbarView = toolbarView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInviteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInviteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so bind works on the same root whether or not it is attached afterwards.
    View root = inflater.inflate(R.layout.activity_invite, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true ends here in NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInviteBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its resource name can be reported.
    int id;
    missingId: {
      id = R.id.instruction1;
      TextView instruction1 = ViewBindings.findChildViewById(rootView, id);
      if (instruction1 == null) {
        break missingId;
      }

      id = R.id.instruction4;
      TextView instruction4 = ViewBindings.findChildViewById(rootView, id);
      if (instruction4 == null) {
        break missingId;
      }

      id = R.id.instruction5;
      TextView instruction5 = ViewBindings.findChildViewById(rootView, id);
      if (instruction5 == null) {
        break missingId;
      }

      id = R.id.inviteCodeView;
      TextView inviteCodeView = ViewBindings.findChildViewById(rootView, id);
      if (inviteCodeView == null) {
        break missingId;
      }

      id = R.id.inviteTitleTextView;
      TextView inviteTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (inviteTitleTextView == null) {
        break missingId;
      }

      id = R.id.progressView;
      View progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      id = R.id.shareButton;
      MaterialButton shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.toolbarView;
      MaterialToolbar toolbarView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarView == null) {
        break missingId;
      }

      // The cast comes after the lookups, so a missing view is reported before a wrong root type
      // would be.
      return new ActivityInviteBinding((FrameLayout) rootView, instruction1, instruction4,
          instruction5, inviteCodeView, inviteTitleTextView, progressView, shareButton,
          toolbarView);
    }
    // Example: with inviteCodeView and shareButton both absent, the search stops at
    // inviteCodeView, the fourth lookup, and progressView, shareButton and toolbarView are never
    // searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
