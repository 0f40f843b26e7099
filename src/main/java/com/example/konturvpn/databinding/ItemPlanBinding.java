/*
 * Binds one item_plan row: the layout is inflated, or an existing root is taken as given, and bind
 * then finds three TextViews and stores them together with the LinearLayout root. Lookups run in
 * the order the fields are declared. A binding exists only when all three views were found; on the
 * first miss, bind throws and returns no instance.
 */
package com.example.konturvpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.konturvpn.R;

public final class ItemPlanBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvPlanName;

  @NonNull
  public final TextView tvPlanPrice;

  @NonNull
  public final TextView tvPlanPricePerMonth;

  private ItemPlanBinding(@NonNull LinearLayout rootView, @NonNull TextView tvPlanName,
      @NonNull TextView tvPlanPrice, @NonNull TextView tvPlanPricePerMonth) {
    this.rootView = rootView;
    this.tvPlanName = tvPlanName;
    this.tvPlanPrice = tvPlanPrice;
    this.tvPlanPricePerMonth = tvPlanPricePerMonth;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPlanBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the row is returned detached and its root gets no layout params
    // derived from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPlanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the returned view is the row itself; attaching happens
    // separately, and parent must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.item_plan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPlanBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      // If tvPlanName is missing, the error names it even when the other two are missing too,
      // because the first failed lookup ends the block.
      id = R.id.tvPlanName;
      TextView tvPlanName = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanName == null) {
        break missingId;
      }

      id = R.id.tvPlanPrice;
      TextView tvPlanPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanPrice == null) {
        break missingId;
      }

      id = R.id.tvPlanPricePerMonth;
      TextView tvPlanPricePerMonth = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanPricePerMonth == null) {
        break missingId;
      }

      // All three views were found; the root must be a LinearLayout or the cast throws
      // ClassCastException.
      return new ItemPlanBinding((LinearLayout) rootView, tvPlanName, tvPlanPrice,
          tvPlanPricePerMonth);
    }
    // For example, a row lacking only tvPlanPricePerMonth breaks on the third lookup, so this
    // resolves that id's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
