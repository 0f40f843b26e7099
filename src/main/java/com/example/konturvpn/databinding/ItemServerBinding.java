/*
 * Holds the views of one item_server row: a flag ImageView and three TextViews, for the server
 * name, a sub line and a status badge, plus the LinearLayout root. Calls go from inflate to bind,
 * which finds each view in declared order, and the private constructor runs only after all four
 * were found. A missing view ends bind with an exception naming the first absent id, so code using
 * a binding can read every field without null checks.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.konturvpn.R;

public final class ItemServerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed ImageView, so any ImageView subclass under this id binds; a view of another class throws
   * ClassCastException in bind.
   */
  @NonNull
  public final ImageView ivServerFlag;

  @NonNull
  public final TextView tvServerItemName;

  @NonNull
  public final TextView tvServerItemSub;

  @NonNull
  public final TextView tvServerStatusBadge;

  private ItemServerBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivServerFlag,
      @NonNull TextView tvServerItemName, @NonNull TextView tvServerItemSub,
      @NonNull TextView tvServerStatusBadge) {
    this.rootView = rootView;
    this.ivServerFlag = ivServerFlag;
    this.tvServerItemName = tvServerItemName;
    this.tvServerItemSub = tvServerItemSub;
    this.tvServerStatusBadge = tvServerStatusBadge;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemServerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemServerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so that bind receives the row root and not parent, which inflate returns
    // when it attaches; with attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.item_server, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemServerBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      // This is the first id checked, so a row missing both the flag and any TextView reports the
      // flag.
      id = R.id.ivServerFlag;
      ImageView ivServerFlag = ViewBindings.findChildViewById(rootView, id);
      if (ivServerFlag == null) {
        break missingId;
      }

      id = R.id.tvServerItemName;
      TextView tvServerItemName = ViewBindings.findChildViewById(rootView, id);
      if (tvServerItemName == null) {
        break missingId;
      }

      id = R.id.tvServerItemSub;
      TextView tvServerItemSub = ViewBindings.findChildViewById(rootView, id);
      if (tvServerItemSub == null) {
        break missingId;
      }

      id = R.id.tvServerStatusBadge;
      TextView tvServerStatusBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvServerStatusBadge == null) {
        break missingId;
      }

      // Runs only when the four lookups found a view each; the unchecked cast requires a
      // LinearLayout root.
      return new ItemServerBinding((LinearLayout) rootView, ivServerFlag, tvServerItemName,
          tvServerItemSub, tvServerStatusBadge);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The exception comes after the resource name lookup, so the message carries the readable name
    // of the missing id rather than its number.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
