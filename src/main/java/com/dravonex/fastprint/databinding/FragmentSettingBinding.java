/*
 * Binds an existing LinearLayout-rooted tree to twenty-three typed children: nine LinearLayouts,
 * seven TextViews, four ImageViews, a Button, a ConstraintLayout and a CircleImageView. There is
 * no inflate method, so the caller must already hold the inflated view and pass it to bind. bind
 * resolves the ids one by one in alphabetical order and throws on the first absent one. A returned
 * instance therefore has every field set. The fields are final, and nothing else is stored.
 */
package com.dravonex.fastprint.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dravonex.fastprint.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class FragmentSettingBinding {
  /**
   * This is the view given to bind. The cast to LinearLayout means a root of another type fails
   * with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView changeTextView;

  @NonNull
  public final LinearLayout consentView;

  @NonNull
  public final LinearLayout contactUsView;

  @NonNull
  public final LinearLayout creditCardsView;

  @NonNull
  public final LinearLayout creditHistoryView;

  /**
   * Despite the Switch suffix, this is a plain ImageView with no checked state of its own. The
   * same holds for googleDriveSwitch and oneDriveSwitch.
   */
  @NonNull
  public final ImageView dropboxSwitch;

  @NonNull
  public final TextView emailTextView;

  @NonNull
  public final LinearLayout emailView;

  @NonNull
  public final ImageView googleDriveSwitch;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView languageTextView;

  @NonNull
  public final LinearLayout languageView;

  @NonNull
  public final Button logoutView;

  @NonNull
  public final LinearLayout myQRView;

  @NonNull
  public final ImageView oneDriveSwitch;

  @NonNull
  public final TextView phoneTextView;

  /**
   * This is the only ConstraintLayout field, while the other containers are LinearLayouts. If the
   * layout's container under this id changes type, this declaration must change with it, or bind
   * fails at the cast.
   */
  @NonNull
  public final ConstraintLayout phoneView;

  /**
   * This field comes from the de.hdodenhof CircleImageView library, which must be on the classpath
   * for this class to load.
   */
  @NonNull
  public final CircleImageView profileImageView;

  @NonNull
  public final LinearLayout profileLayout;

  @NonNull
  public final LinearLayout termView;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView userNameView;

  @NonNull
  public final TextView versionView;

  /**
   * The twenty-three arguments follow the field order. Several share a type, such as the nine
   * LinearLayouts, so swapping two of them would compile but bind each to the wrong view.
   */
  private FragmentSettingBinding(@NonNull LinearLayout rootView,
      @NonNull TextView changeTextView, @NonNull LinearLayout consentView,
      @NonNull LinearLayout contactUsView, @NonNull LinearLayout creditCardsView,
      @NonNull LinearLayout creditHistoryView, @NonNull ImageView dropboxSwitch,
      @NonNull TextView emailTextView, @NonNull LinearLayout emailView,
      @NonNull ImageView googleDriveSwitch, @NonNull ImageView imageView,
      @NonNull TextView languageTextView, @NonNull LinearLayout languageView,
      @NonNull Button logoutView, @NonNull LinearLayout myQRView, @NonNull ImageView oneDriveSwitch,
      @NonNull TextView phoneTextView, @NonNull ConstraintLayout phoneView,
      @NonNull CircleImageView profileImageView, @NonNull LinearLayout profileLayout,
      @NonNull LinearLayout termView, @NonNull TextView textView, @NonNull TextView userNameView,
      @NonNull TextView versionView) {
    this.rootView = rootView;
    this.changeTextView = changeTextView;
    this.consentView = consentView;
    this.contactUsView = contactUsView;
    this.creditCardsView = creditCardsView;
    this.creditHistoryView = creditHistoryView;
    this.dropboxSwitch = dropboxSwitch;
    this.emailTextView = emailTextView;
    this.emailView = emailView;
    this.googleDriveSwitch = googleDriveSwitch;
    this.imageView = imageView;
    this.languageTextView = languageTextView;
    this.languageView = languageView;
    this.logoutView = logoutView;
    this.myQRView = myQRView;
    this.oneDriveSwitch = oneDriveSwitch;
    this.phoneTextView = phoneTextView;
    this.phoneView = phoneView;
    this.profileImageView = profileImageView;
    this.profileLayout = profileLayout;
    this.termView = termView;
    this.textView = textView;
    this.userNameView = userNameView;
    this.versionView = versionView;
  }

  /**
   * bind never inflates anything. It only reads views already below rootView, skipping rootView
   * itself, so the tree must be complete when this is called.
   */
  @NonNull
  public static FragmentSettingBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported.
    int id;
    // Each break leaves id naming the lookup that failed. For example, if termView and versionView
    // are both absent, id stays R.id.termView, which comes first alphabetically, and versionView
    // is never looked up.
    missingId: {
      id = R.id.changeTextView;
      TextView changeTextView = ViewBindings.findChildViewById(rootView, id);
      if (changeTextView == null) {
        break missingId;
      }

      id = R.id.consentView;
      LinearLayout consentView = ViewBindings.findChildViewById(rootView, id);
      if (consentView == null) {
        break missingId;
      }

      id = R.id.contactUsView;
      LinearLayout contactUsView = ViewBindings.findChildViewById(rootView, id);
      if (contactUsView == null) {
        break missingId;
      }

      id = R.id.creditCardsView;
      LinearLayout creditCardsView = ViewBindings.findChildViewById(rootView, id);
      if (creditCardsView == null) {
        break missingId;
      }

      id = R.id.creditHistoryView;
      LinearLayout creditHistoryView = ViewBindings.findChildViewById(rootView, id);
      if (creditHistoryView == null) {
        break missingId;
      }

      id = R.id.dropboxSwitch;
      // The lookup's generic result is cast at this assignment. A view of the wrong type under
      // this id throws ClassCastException here rather than reaching the missing-view message.
      ImageView dropboxSwitch = ViewBindings.findChildViewById(rootView, id);
      if (dropboxSwitch == null) {
        break missingId;
      }

      id = R.id.emailTextView;
      TextView emailTextView = ViewBindings.findChildViewById(rootView, id);
      if (emailTextView == null) {
        break missingId;
      }

      id = R.id.emailView;
      LinearLayout emailView = ViewBindings.findChildViewById(rootView, id);
      if (emailView == null) {
        break missingId;
      }

      id = R.id.googleDriveSwitch;
      ImageView googleDriveSwitch = ViewBindings.findChildViewById(rootView, id);
      if (googleDriveSwitch == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.languageTextView;
      TextView languageTextView = ViewBindings.findChildViewById(rootView, id);
      if (languageTextView == null) {
        break missingId;
      }

      id = R.id.languageView;
      LinearLayout languageView = ViewBindings.findChildViewById(rootView, id);
      if (languageView == null) {
        break missingId;
      }

      id = R.id.logoutView;
      Button logoutView = ViewBindings.findChildViewById(rootView, id);
      if (logoutView == null) {
        break missingId;
      }

      id = R.id.myQRView;
      LinearLayout myQRView = ViewBindings.findChildViewById(rootView, id);
      if (myQRView == null) {
        break missingId;
      }

      id = R.id.oneDriveSwitch;
      ImageView oneDriveSwitch = ViewBindings.findChildViewById(rootView, id);
      if (oneDriveSwitch == null) {
        break missingId;
      }

      id = R.id.phoneTextView;
      TextView phoneTextView = ViewBindings.findChildViewById(rootView, id);
      if (phoneTextView == null) {
        break missingId;
      }

      id = R.id.phoneView;
      // The view here must be a ConstraintLayout or a subclass. Wrapping the phone row in another
      // container type breaks this line.
      ConstraintLayout phoneView = ViewBindings.findChildViewById(rootView, id);
      if (phoneView == null) {
        break missingId;
      }

      id = R.id.profileImageView;
      // The view must be a CircleImageView. A plain ImageView under this id fails the cast even
      // though it would be found.
      CircleImageView profileImageView = ViewBindings.findChildViewById(rootView, id);
      if (profileImageView == null) {
        break missingId;
      }

      id = R.id.profileLayout;
      LinearLayout profileLayout = ViewBindings.findChildViewById(rootView, id);
      if (profileLayout == null) {
        break missingId;
      }

      id = R.id.termView;
      LinearLayout termView = ViewBindings.findChildViewById(rootView, id);
      if (termView == null) {
        break missingId;
      }

      // The ids textView and imageView are generic. bind still requires both, so removing either
      // from the layout makes every bind call throw.
      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.userNameView;
      TextView userNameView = ViewBindings.findChildViewById(rootView, id);
      if (userNameView == null) {
        break missingId;
      }

      id = R.id.versionView;
      TextView versionView = ViewBindings.findChildViewById(rootView, id);
      if (versionView == null) {
        break missingId;
      }

      // This line is reached only once all twenty-three lookups are non-null. The cast requires
      // the root to be a LinearLayout.
      return new FragmentSettingBinding((LinearLayout) rootView, changeTextView, consentView,
          contactUsView, creditCardsView, creditHistoryView, dropboxSwitch, emailTextView,
          emailView, googleDriveSwitch, imageView, languageTextView, languageView, logoutView,
          myQRView, oneDriveSwitch, phoneTextView, phoneView, profileImageView, profileLayout,
          termView, textView, userNameView, versionView);
    }
    // For example "com.dravonex.fastprint:id/versionView".
    String missingId = rootView.getResources().getResourceName(id);
    // One failure reports one id. With several views missing, each fix and rebind reveals the next
    // in alphabetical order.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
