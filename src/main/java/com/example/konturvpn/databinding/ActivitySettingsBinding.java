/*
 * Inflates the activity_settings layout and looks up 28 of its child views by id, keeping each in
 * a public final field so callers get typed references without searching again. Both inflate
 * overloads end in bind, which checks every id in a fixed order and calls the private constructor
 * only after all of them were found. If any id has no view, bind stops at the first one and throws
 * with that id's resource name. An instance therefore either holds every view or is never created,
 * and it keeps no state beyond these references.
 */
package com.example.konturvpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.konturvpn.R;
import com.google.android.material.button.MaterialButton;

public final class ActivitySettingsBinding implements ViewBinding {
  /**
   * Top of the hierarchy passed to bind, kept private and handed out only through getRoot; it is
   * typed LinearLayout because bind casts the given view to that class.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnActivatePromo;

  @NonNull
  public final MaterialButton btnCheckUpdate;

  @NonNull
  public final MaterialButton btnCopyCode;

  @NonNull
  public final MaterialButton btnCopyId;

  @NonNull
  public final MaterialButton btnRestoreNow;

  @NonNull
  public final LinearLayout cardLanguage;

  @NonNull
  public final LinearLayout cardPrivacy;

  @NonNull
  public final LinearLayout cardProfile;

  @NonNull
  public final LinearLayout cardPromo;

  @NonNull
  public final LinearLayout cardRestore;

  @NonNull
  public final LinearLayout cardTelegram;

  @NonNull
  public final LinearLayout cardTerms;

  @NonNull
  public final LinearLayout cardUpdate;

  @NonNull
  public final TextView chevronProfile;

  @NonNull
  public final TextView chevronPromo;

  @NonNull
  public final TextView chevronRestore;

  @NonNull
  public final LinearLayout contentProfile;

  @NonNull
  public final LinearLayout contentPromo;

  @NonNull
  public final LinearLayout contentRestore;

  /**
   * Typed EditText, so the layout may place EditText or any subclass of it under this id; a view
   * of another class fails in bind with ClassCastException.
   */
  @NonNull
  public final EditText etPromo;

  @NonNull
  public final LinearLayout headerProfile;

  @NonNull
  public final LinearLayout headerPromo;

  @NonNull
  public final LinearLayout headerRestore;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvAppVersion;

  @NonNull
  public final TextView tvCurrentLanguage;

  @NonNull
  public final TextView tvDeviceId;

  @NonNull
  public final TextView tvRestoreCode;

  /**
   * Private so that bind is the only way to build an instance; bind calls it only after all 28
   * lookups succeeded, which is what keeps every field non-null.
   */
  private ActivitySettingsBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnActivatePromo, @NonNull MaterialButton btnCheckUpdate,
      @NonNull MaterialButton btnCopyCode, @NonNull MaterialButton btnCopyId,
      @NonNull MaterialButton btnRestoreNow, @NonNull LinearLayout cardLanguage,
      @NonNull LinearLayout cardPrivacy, @NonNull LinearLayout cardProfile,
      @NonNull LinearLayout cardPromo, @NonNull LinearLayout cardRestore,
      @NonNull LinearLayout cardTelegram, @NonNull LinearLayout cardTerms,
      @NonNull LinearLayout cardUpdate, @NonNull TextView chevronProfile,
      @NonNull TextView chevronPromo, @NonNull TextView chevronRestore,
      @NonNull LinearLayout contentProfile, @NonNull LinearLayout contentPromo,
      @NonNull LinearLayout contentRestore, @NonNull EditText etPromo,
      @NonNull LinearLayout headerProfile, @NonNull LinearLayout headerPromo,
      @NonNull LinearLayout headerRestore, @NonNull Toolbar toolbar, @NonNull TextView tvAppVersion,
      @NonNull TextView tvCurrentLanguage, @NonNull TextView tvDeviceId,
      @NonNull TextView tvRestoreCode) {
    this.rootView = rootView;
    this.btnActivatePromo = btnActivatePromo;
    this.btnCheckUpdate = btnCheckUpdate;
    this.btnCopyCode = btnCopyCode;
    this.btnCopyId = btnCopyId;
    this.btnRestoreNow = btnRestoreNow;
    this.cardLanguage = cardLanguage;
    this.cardPrivacy = cardPrivacy;
    this.cardProfile = cardProfile;
    this.cardPromo = cardPromo;
    this.cardRestore = cardRestore;
    this.cardTelegram = cardTelegram;
    this.cardTerms = cardTerms;
    this.cardUpdate = cardUpdate;
    this.chevronProfile = chevronProfile;
    this.chevronPromo = chevronPromo;
    this.chevronRestore = chevronRestore;
    this.contentProfile = contentProfile;
    this.contentPromo = contentPromo;
    this.contentRestore = contentRestore;
    this.etPromo = etPromo;
    this.headerProfile = headerProfile;
    this.headerPromo = headerPromo;
    this.headerRestore = headerRestore;
    this.toolbar = toolbar;
    this.tvAppVersion = tvAppVersion;
    this.tvCurrentLanguage = tvCurrentLanguage;
    this.tvDeviceId = tvDeviceId;
    this.tvRestoreCode = tvRestoreCode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same view object that bind received, so adding it to a container or changing it
    // affects the live hierarchy that the fields point into.
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflater has no container from which to build layout params for the
    // root, and the result stays detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false: parent is used only to build matching layout
    // params, and bind receives the inflated root itself, which inflate would not return if it
    // attached (it returns the parent then).
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // If bind throws here, a root that was just added to parent stays attached to it.
    return bind(root);
  }

  /**
   * Also works on a hierarchy inflated elsewhere; rootView must be a LinearLayout, and every id
   * below must belong to a view beneath it, since the lookup searches the root's children rather
   * than the root itself.
   */
  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      // Ids are checked in this fixed order, so when several are missing the error names the first
      // one in the sequence; reordering changes which id is reported, not whether bind fails.
      id = R.id.btnActivatePromo;
      // findChildViewById returns an unchecked generic type, so a view of a different class under
      // this id fails here with ClassCastException rather than yielding null.
      MaterialButton btnActivatePromo = ViewBindings.findChildViewById(rootView, id);
      if (btnActivatePromo == null) {
        break missingId;
      }

      id = R.id.btnCheckUpdate;
      MaterialButton btnCheckUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnCheckUpdate == null) {
        break missingId;
      }

      id = R.id.btnCopyCode;
      MaterialButton btnCopyCode = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyCode == null) {
        break missingId;
      }

      id = R.id.btnCopyId;
      MaterialButton btnCopyId = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyId == null) {
        break missingId;
      }

      id = R.id.btnRestoreNow;
      MaterialButton btnRestoreNow = ViewBindings.findChildViewById(rootView, id);
      if (btnRestoreNow == null) {
        break missingId;
      }

      id = R.id.cardLanguage;
      LinearLayout cardLanguage = ViewBindings.findChildViewById(rootView, id);
      if (cardLanguage == null) {
        break missingId;
      }

      id = R.id.cardPrivacy;
      LinearLayout cardPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (cardPrivacy == null) {
        break missingId;
      }

      id = R.id.cardProfile;
      LinearLayout cardProfile = ViewBindings.findChildViewById(rootView, id);
      if (cardProfile == null) {
        break missingId;
      }

      id = R.id.cardPromo;
      LinearLayout cardPromo = ViewBindings.findChildViewById(rootView, id);
      if (cardPromo == null) {
        break missingId;
      }

      id = R.id.cardRestore;
      LinearLayout cardRestore = ViewBindings.findChildViewById(rootView, id);
      if (cardRestore == null) {
        break missingId;
      }

      id = R.id.cardTelegram;
      LinearLayout cardTelegram = ViewBindings.findChildViewById(rootView, id);
      if (cardTelegram == null) {
        break missingId;
      }

      id = R.id.cardTerms;
      LinearLayout cardTerms = ViewBindings.findChildViewById(rootView, id);
      if (cardTerms == null) {
        break missingId;
      }

      id = R.id.cardUpdate;
      LinearLayout cardUpdate = ViewBindings.findChildViewById(rootView, id);
      if (cardUpdate == null) {
        break missingId;
      }

      id = R.id.chevronProfile;
      TextView chevronProfile = ViewBindings.findChildViewById(rootView, id);
      if (chevronProfile == null) {
        break missingId;
      }

      id = R.id.chevronPromo;
      TextView chevronPromo = ViewBindings.findChildViewById(rootView, id);
      if (chevronPromo == null) {
        break missingId;
      }

      id = R.id.chevronRestore;
      TextView chevronRestore = ViewBindings.findChildViewById(rootView, id);
      if (chevronRestore == null) {
        break missingId;
      }

      id = R.id.contentProfile;
      LinearLayout contentProfile = ViewBindings.findChildViewById(rootView, id);
      if (contentProfile == null) {
        break missingId;
      }

      id = R.id.contentPromo;
      LinearLayout contentPromo = ViewBindings.findChildViewById(rootView, id);
      if (contentPromo == null) {
        break missingId;
      }

      id = R.id.contentRestore;
      LinearLayout contentRestore = ViewBindings.findChildViewById(rootView, id);
      if (contentRestore == null) {
        break missingId;
      }

      id = R.id.etPromo;
      EditText etPromo = ViewBindings.findChildViewById(rootView, id);
      if (etPromo == null) {
        break missingId;
      }

      id = R.id.headerProfile;
      LinearLayout headerProfile = ViewBindings.findChildViewById(rootView, id);
      if (headerProfile == null) {
        break missingId;
      }

      id = R.id.headerPromo;
      LinearLayout headerPromo = ViewBindings.findChildViewById(rootView, id);
      if (headerPromo == null) {
        break missingId;
      }

      id = R.id.headerRestore;
      LinearLayout headerRestore = ViewBindings.findChildViewById(rootView, id);
      if (headerRestore == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvAppVersion;
      TextView tvAppVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvAppVersion == null) {
        break missingId;
      }

      id = R.id.tvCurrentLanguage;
      TextView tvCurrentLanguage = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentLanguage == null) {
        break missingId;
      }

      id = R.id.tvDeviceId;
      TextView tvDeviceId = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceId == null) {
        break missingId;
      }

      id = R.id.tvRestoreCode;
      TextView tvRestoreCode = ViewBindings.findChildViewById(rootView, id);
      if (tvRestoreCode == null) {
        break missingId;
      }

      // Reached only when all 28 lookups found a view; the cast has no instanceof check before it,
      // so a root of another ViewGroup class throws ClassCastException.
      return new ActivitySettingsBinding((LinearLayout) rootView, btnActivatePromo, btnCheckUpdate,
          btnCopyCode, btnCopyId, btnRestoreNow, cardLanguage, cardPrivacy, cardProfile, cardPromo,
          cardRestore, cardTelegram, cardTerms, cardUpdate, chevronProfile, chevronPromo,
          chevronRestore, contentProfile, contentPromo, contentRestore, etPromo, headerProfile,
          headerPromo, headerRestore, toolbar, tvAppVersion, tvCurrentLanguage, tvDeviceId,
          tvRestoreCode);
    }
    // Runs only after a break, so id holds the first id that had no view; getResourceName turns it
    // into a package:id/name string, for example one ending in id/etPromo when that lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported by throwing rather than by returning a partial binding, so no
    // caller can hold an instance with null fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
