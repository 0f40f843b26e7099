/*
 * Wraps one inflated item_app row, holding its icon ImageView, its SwitchCompat and its name
 * TextView, so code that fills or reuses a row reaches them without searching again. Either
 * inflate overload leads to bind, which looks the three views up in order and builds the instance
 * only when all three exist; otherwise it throws naming the first missing id.
 */
package com.example.konturvpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.konturvpn.R;

public final class ItemAppBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivAppIcon;

  @NonNull
  public final SwitchCompat switchApp;

  @NonNull
  public final TextView tvAppName;

  private ItemAppBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivAppIcon,
      @NonNull SwitchCompat switchApp, @NonNull TextView tvAppName) {
    this.rootView = rootView;
    this.ivAppIcon = ivAppIcon;
    this.switchApp = switchApp;
    this.tvAppName = tvAppName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAppBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAppBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates without attaching even when attachToParent is true, so bind gets the row root and
    // not parent; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAppBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.ivAppIcon;
      ImageView ivAppIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivAppIcon == null) {
        break missingId;
      }

      id = R.id.switchApp;
      SwitchCompat switchApp = ViewBindings.findChildViewById(rootView, id);
      if (switchApp == null) {
        break missingId;
      }

      id = R.id.tvAppName;
      TextView tvAppName = ViewBindings.findChildViewById(rootView, id);
      if (tvAppName == null) {
        break missingId;
      }

      // The cast requires the row root to be a LinearLayout; any other ViewGroup throws
      // ClassCastException here.
      return new ItemAppBinding((LinearLayout) rootView, ivAppIcon, switchApp, tvAppName);
    }
    // id still holds the failed lookup, for example R.id.switchApp when only the switch is absent,
    // and is reported as its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
