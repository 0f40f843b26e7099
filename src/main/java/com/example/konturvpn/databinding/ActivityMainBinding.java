/*
 * Binds the activity_main layout to typed view references so callers can reach its views without
 * repeated id lookups. Callers use inflate, which builds the layout through LayoutInflater and
 * passes its root to bind, or they call bind directly on a view tree that already exists. bind
 * looks up 47 descendant views by id in a fixed order and stops at the first one that is missing.
 * Only when every lookup succeeds does it call the private constructor, which stores each view in
 * a final field. getRoot then returns the root, cast to ConstraintLayout, for the caller to place
 * on screen.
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
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.konturvpn.R;
import com.example.konturvpn.ui.TrafficGraphView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;

/**
 * Instances are immutable once built, and the private constructor means bind is the only way to
 * create one, so every field holds a view that bind actually found.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Holds the view passed to bind, already cast to ConstraintLayout; it stays private and is read
   * only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout appsContainer;

  @NonNull
  public final LinearLayout bottomNav;

  /**
   * Declared as a TextView rather than a button, so the layout may use any TextView subclass under
   * this id, but a view of an unrelated class fails the cast in bind.
   */
  @NonNull
  public final TextView btnClosePaywall;

  @NonNull
  public final MaterialButton btnGoToPlans;

  @NonNull
  public final TextView btnRestorePaywall;

  @NonNull
  public final MaterialButton btnSelectPlanBottom;

  /**
   * Typed as a LinearLayout even though it is used like a button, so callers can only use View and
   * LinearLayout methods on it, such as click listeners.
   */
  @NonNull
  public final LinearLayout btnServer;

  @NonNull
  public final MaterialButton btnToggleVpn;

  @NonNull
  public final LinearLayout cardPaywall;

  @NonNull
  public final LinearLayout cardTraffic;

  @NonNull
  public final ImageView icNavApps;

  @NonNull
  public final ImageView icNavHome;

  @NonNull
  public final ImageView icNavPlans;

  @NonNull
  public final ImageView icNavSettings;

  @NonNull
  public final ImageView ivCurrentServerFlag;

  @NonNull
  public final ConstraintLayout layoutApps;

  @NonNull
  public final LinearLayout layoutBottomPlanAction;

  @NonNull
  public final ConstraintLayout layoutMain;

  @NonNull
  public final ConstraintLayout layoutPlans;

  @NonNull
  public final ConstraintLayout layoutServers;

  /**
   * Like every other field, this is marked non-null because bind throws before construction if the
   * lookup for this id returns null.
   */
  @NonNull
  public final ConstraintLayout loadingOverlay;

  @NonNull
  public final LinearProgressIndicator loadingProgress;

  @NonNull
  public final LinearLayout navApps;

  @NonNull
  public final LinearLayout navHome;

  @NonNull
  public final LinearLayout navPlans;

  @NonNull
  public final LinearLayout navSettings;

  @NonNull
  public final LinearLayout plansContainer;

  @NonNull
  public final LinearLayout serversContainer;

  /**
   * Typed as plain View, so any view class carrying this id passes bind without a
   * ClassCastException.
   */
  @NonNull
  public final View statusBarPanel;

  @NonNull
  public final Toolbar toolbarApps;

  @NonNull
  public final Toolbar toolbarPlans;

  @NonNull
  public final Toolbar toolbarServers;

  /**
   * The layout must declare this exact custom class, or a subclass of it, under this id; a
   * different class passes the null check and then fails the cast when the lookup result is
   * assigned.
   */
  @NonNull
  public final TrafficGraphView trafficGraph;

  @NonNull
  public final TextView tvAppsHint;

  @NonNull
  public final TextView tvCurrentPlanInfo;

  @NonNull
  public final TextView tvDaysLeft;

  @NonNull
  public final TextView tvHeaderStatus;

  @NonNull
  public final TextView tvLoadingStatus;

  @NonNull
  public final TextView tvNavApps;

  @NonNull
  public final TextView tvNavHome;

  @NonNull
  public final TextView tvNavPlans;

  @NonNull
  public final TextView tvNavSettings;

  @NonNull
  public final TextView tvServerName;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvTermsAgreement;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTraffic;

  /**
   * Takes one argument per field in the same alphabetical order as the fields. Many arguments
   * share a type, such as the thirteen TextViews, so swapping two in the call at the end of bind
   * would still compile and would bind the wrong views.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout appsContainer, @NonNull LinearLayout bottomNav,
      @NonNull TextView btnClosePaywall, @NonNull MaterialButton btnGoToPlans,
      @NonNull TextView btnRestorePaywall, @NonNull MaterialButton btnSelectPlanBottom,
      @NonNull LinearLayout btnServer, @NonNull MaterialButton btnToggleVpn,
      @NonNull LinearLayout cardPaywall, @NonNull LinearLayout cardTraffic,
      @NonNull ImageView icNavApps, @NonNull ImageView icNavHome, @NonNull ImageView icNavPlans,
      @NonNull ImageView icNavSettings, @NonNull ImageView ivCurrentServerFlag,
      @NonNull ConstraintLayout layoutApps, @NonNull LinearLayout layoutBottomPlanAction,
      @NonNull ConstraintLayout layoutMain, @NonNull ConstraintLayout layoutPlans,
      @NonNull ConstraintLayout layoutServers, @NonNull ConstraintLayout loadingOverlay,
      @NonNull LinearProgressIndicator loadingProgress, @NonNull LinearLayout navApps,
      @NonNull LinearLayout navHome, @NonNull LinearLayout navPlans,
      @NonNull LinearLayout navSettings, @NonNull LinearLayout plansContainer,
      @NonNull LinearLayout serversContainer, @NonNull View statusBarPanel,
      @NonNull Toolbar toolbarApps, @NonNull Toolbar toolbarPlans, @NonNull Toolbar toolbarServers,
      @NonNull TrafficGraphView trafficGraph, @NonNull TextView tvAppsHint,
      @NonNull TextView tvCurrentPlanInfo, @NonNull TextView tvDaysLeft,
      @NonNull TextView tvHeaderStatus, @NonNull TextView tvLoadingStatus,
      @NonNull TextView tvNavApps, @NonNull TextView tvNavHome, @NonNull TextView tvNavPlans,
      @NonNull TextView tvNavSettings, @NonNull TextView tvServerName, @NonNull TextView tvStatus,
      @NonNull TextView tvTermsAgreement, @NonNull TextView tvTitle, @NonNull TextView tvTraffic) {
    // Each assignment only copies a reference, so their order does not matter; every field is
    // final and is set exactly once here.
    this.rootView = rootView;
    this.appsContainer = appsContainer;
    this.bottomNav = bottomNav;
    this.btnClosePaywall = btnClosePaywall;
    this.btnGoToPlans = btnGoToPlans;
    this.btnRestorePaywall = btnRestorePaywall;
    this.btnSelectPlanBottom = btnSelectPlanBottom;
    this.btnServer = btnServer;
    this.btnToggleVpn = btnToggleVpn;
    this.cardPaywall = cardPaywall;
    this.cardTraffic = cardTraffic;
    this.icNavApps = icNavApps;
    this.icNavHome = icNavHome;
    this.icNavPlans = icNavPlans;
    this.icNavSettings = icNavSettings;
    this.ivCurrentServerFlag = ivCurrentServerFlag;
    this.layoutApps = layoutApps;
    this.layoutBottomPlanAction = layoutBottomPlanAction;
    this.layoutMain = layoutMain;
    this.layoutPlans = layoutPlans;
    this.layoutServers = layoutServers;
    this.loadingOverlay = loadingOverlay;
    this.loadingProgress = loadingProgress;
    this.navApps = navApps;
    this.navHome = navHome;
    this.navPlans = navPlans;
    this.navSettings = navSettings;
    this.plansContainer = plansContainer;
    this.serversContainer = serversContainer;
    this.statusBarPanel = statusBarPanel;
    this.toolbarApps = toolbarApps;
    this.toolbarPlans = toolbarPlans;
    this.toolbarServers = toolbarServers;
    this.trafficGraph = trafficGraph;
    this.tvAppsHint = tvAppsHint;
    this.tvCurrentPlanInfo = tvCurrentPlanInfo;
    this.tvDaysLeft = tvDaysLeft;
    this.tvHeaderStatus = tvHeaderStatus;
    this.tvLoadingStatus = tvLoadingStatus;
    this.tvNavApps = tvNavApps;
    this.tvNavHome = tvNavHome;
    this.tvNavPlans = tvNavPlans;
    this.tvNavSettings = tvNavSettings;
    this.tvServerName = tvServerName;
    this.tvStatus = tvStatus;
    this.tvTermsAgreement = tvTermsAgreement;
    this.tvTitle = tvTitle;
    this.tvTraffic = tvTraffic;
  }

  /**
   * Returns the same root object on every call, and it is the view that inflate or the caller
   * passed to bind.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so LayoutInflater has no parent from which to build layout params for
   * the root element, and the returned root is not attached anywhere.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false here, even when attachToParent is true, so the parent only supplies
    // layout params; attaching is done explicitly below.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // When attachToParent is false, the root keeps any layout params generated from the parent,
    // but the caller must add it to a view tree itself.
    if (attachToParent) {
      parent.addView(root);
    }
    // The child lookups run on the freshly inflated root, so a layout file missing any required id
    // fails here with the exception thrown by bind.
    return bind(root);
  }

  /**
   * Accepts any view tree, not only one built by inflate. The root itself must be a
   * ConstraintLayout or the cast before construction throws ClassCastException, and any missing
   * child id ends in a NullPointerException instead of a partly filled binding.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one ends the block
    // and its id is reported in the exception below.
    int id;
    // The block ends with a return, so control reaches the code after it only through a break.
    // That means the exception path runs only when some lookup came back null.
    missingId: {
      // id is set before each lookup, so after a break it still holds the id that failed; the
      // reporting code below depends on this order of steps.
      id = R.id.appsContainer;
      // ViewBindings.findChildViewById searches the descendants of rootView for the id and returns
      // null when none matches. Its generic result is cast to the declared type at this
      // assignment.
      LinearLayout appsContainer = ViewBindings.findChildViewById(rootView, id);
      if (appsContainer == null) {
        break missingId;
      }

      id = R.id.bottomNav;
      LinearLayout bottomNav = ViewBindings.findChildViewById(rootView, id);
      if (bottomNav == null) {
        break missingId;
      }

      id = R.id.btnClosePaywall;
      TextView btnClosePaywall = ViewBindings.findChildViewById(rootView, id);
      if (btnClosePaywall == null) {
        break missingId;
      }

      id = R.id.btnGoToPlans;
      MaterialButton btnGoToPlans = ViewBindings.findChildViewById(rootView, id);
      if (btnGoToPlans == null) {
        break missingId;
      }

      id = R.id.btnRestorePaywall;
      TextView btnRestorePaywall = ViewBindings.findChildViewById(rootView, id);
      if (btnRestorePaywall == null) {
        break missingId;
      }

      id = R.id.btnSelectPlanBottom;
      MaterialButton btnSelectPlanBottom = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectPlanBottom == null) {
        break missingId;
      }

      id = R.id.btnServer;
      LinearLayout btnServer = ViewBindings.findChildViewById(rootView, id);
      if (btnServer == null) {
        break missingId;
      }

      id = R.id.btnToggleVpn;
      MaterialButton btnToggleVpn = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleVpn == null) {
        break missingId;
      }

      id = R.id.cardPaywall;
      LinearLayout cardPaywall = ViewBindings.findChildViewById(rootView, id);
      if (cardPaywall == null) {
        break missingId;
      }

      id = R.id.cardTraffic;
      LinearLayout cardTraffic = ViewBindings.findChildViewById(rootView, id);
      if (cardTraffic == null) {
        break missingId;
      }

      id = R.id.icNavApps;
      ImageView icNavApps = ViewBindings.findChildViewById(rootView, id);
      if (icNavApps == null) {
        break missingId;
      }

      id = R.id.icNavHome;
      ImageView icNavHome = ViewBindings.findChildViewById(rootView, id);
      if (icNavHome == null) {
        break missingId;
      }

      id = R.id.icNavPlans;
      ImageView icNavPlans = ViewBindings.findChildViewById(rootView, id);
      if (icNavPlans == null) {
        break missingId;
      }

      id = R.id.icNavSettings;
      ImageView icNavSettings = ViewBindings.findChildViewById(rootView, id);
      if (icNavSettings == null) {
        break missingId;
      }

      id = R.id.ivCurrentServerFlag;
      ImageView ivCurrentServerFlag = ViewBindings.findChildViewById(rootView, id);
      if (ivCurrentServerFlag == null) {
        break missingId;
      }

      // layoutApps, layoutMain, layoutPlans and layoutServers must each be a ConstraintLayout in
      // the layout file, the same class that is required of the root.
      id = R.id.layoutApps;
      ConstraintLayout layoutApps = ViewBindings.findChildViewById(rootView, id);
      if (layoutApps == null) {
        break missingId;
      }

      id = R.id.layoutBottomPlanAction;
      LinearLayout layoutBottomPlanAction = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottomPlanAction == null) {
        break missingId;
      }

      id = R.id.layoutMain;
      ConstraintLayout layoutMain = ViewBindings.findChildViewById(rootView, id);
      if (layoutMain == null) {
        break missingId;
      }

      id = R.id.layoutPlans;
      ConstraintLayout layoutPlans = ViewBindings.findChildViewById(rootView, id);
      if (layoutPlans == null) {
        break missingId;
      }

      id = R.id.layoutServers;
      ConstraintLayout layoutServers = ViewBindings.findChildViewById(rootView, id);
      if (layoutServers == null) {
        break missingId;
      }

      id = R.id.loadingOverlay;
      ConstraintLayout loadingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (loadingOverlay == null) {
        break missingId;
      }

      // Typed as the Material LinearProgressIndicator, so the layout has to use that component
      // class here and not a framework ProgressBar.
      id = R.id.loadingProgress;
      LinearProgressIndicator loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.navApps;
      LinearLayout navApps = ViewBindings.findChildViewById(rootView, id);
      if (navApps == null) {
        break missingId;
      }

      id = R.id.navHome;
      LinearLayout navHome = ViewBindings.findChildViewById(rootView, id);
      if (navHome == null) {
        break missingId;
      }

      id = R.id.navPlans;
      LinearLayout navPlans = ViewBindings.findChildViewById(rootView, id);
      if (navPlans == null) {
        break missingId;
      }

      id = R.id.navSettings;
      LinearLayout navSettings = ViewBindings.findChildViewById(rootView, id);
      if (navSettings == null) {
        break missingId;
      }

      id = R.id.plansContainer;
      LinearLayout plansContainer = ViewBindings.findChildViewById(rootView, id);
      if (plansContainer == null) {
        break missingId;
      }

      id = R.id.serversContainer;
      LinearLayout serversContainer = ViewBindings.findChildViewById(rootView, id);
      if (serversContainer == null) {
        break missingId;
      }

      // Because the declared type is View, only a missing id can fail this step; the assignment
      // cannot throw ClassCastException.
      id = R.id.statusBarPanel;
      View statusBarPanel = ViewBindings.findChildViewById(rootView, id);
      if (statusBarPanel == null) {
        break missingId;
      }

      id = R.id.toolbarApps;
      Toolbar toolbarApps = ViewBindings.findChildViewById(rootView, id);
      if (toolbarApps == null) {
        break missingId;
      }

      id = R.id.toolbarPlans;
      Toolbar toolbarPlans = ViewBindings.findChildViewById(rootView, id);
      if (toolbarPlans == null) {
        break missingId;
      }

      id = R.id.toolbarServers;
      Toolbar toolbarServers = ViewBindings.findChildViewById(rootView, id);
      if (toolbarServers == null) {
        break missingId;
      }

      // The cast to this custom view class happens at the assignment. If the id exists on a
      // different class, the failure is a ClassCastException, not the missing-view exception
      // below.
      id = R.id.trafficGraph;
      TrafficGraphView trafficGraph = ViewBindings.findChildViewById(rootView, id);
      if (trafficGraph == null) {
        break missingId;
      }

      id = R.id.tvAppsHint;
      TextView tvAppsHint = ViewBindings.findChildViewById(rootView, id);
      if (tvAppsHint == null) {
        break missingId;
      }

      id = R.id.tvCurrentPlanInfo;
      TextView tvCurrentPlanInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentPlanInfo == null) {
        break missingId;
      }

      id = R.id.tvDaysLeft;
      TextView tvDaysLeft = ViewBindings.findChildViewById(rootView, id);
      if (tvDaysLeft == null) {
        break missingId;
      }

      id = R.id.tvHeaderStatus;
      TextView tvHeaderStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderStatus == null) {
        break missingId;
      }

      id = R.id.tvLoadingStatus;
      TextView tvLoadingStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingStatus == null) {
        break missingId;
      }

      id = R.id.tvNavApps;
      TextView tvNavApps = ViewBindings.findChildViewById(rootView, id);
      if (tvNavApps == null) {
        break missingId;
      }

      id = R.id.tvNavHome;
      TextView tvNavHome = ViewBindings.findChildViewById(rootView, id);
      if (tvNavHome == null) {
        break missingId;
      }

      id = R.id.tvNavPlans;
      TextView tvNavPlans = ViewBindings.findChildViewById(rootView, id);
      if (tvNavPlans == null) {
        break missingId;
      }

      id = R.id.tvNavSettings;
      TextView tvNavSettings = ViewBindings.findChildViewById(rootView, id);
      if (tvNavSettings == null) {
        break missingId;
      }

      id = R.id.tvServerName;
      TextView tvServerName = ViewBindings.findChildViewById(rootView, id);
      if (tvServerName == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tvTermsAgreement;
      TextView tvTermsAgreement = ViewBindings.findChildViewById(rootView, id);
      if (tvTermsAgreement == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // This is the last required view. Adding a view to the layout binding means adding a lookup
      // in this block, a field, a constructor parameter and an argument in the matching position.
      id = R.id.tvTraffic;
      TextView tvTraffic = ViewBindings.findChildViewById(rootView, id);
      if (tvTraffic == null) {
        break missingId;
      }

      // The cast of rootView happens only after all child lookups succeed. As a result, a root of
      // the wrong class with every child present throws ClassCastException here, not the
      // NullPointerException below.
      return new ActivityMainBinding((ConstraintLayout) rootView, appsContainer, bottomNav,
          btnClosePaywall, btnGoToPlans, btnRestorePaywall, btnSelectPlanBottom, btnServer,
          btnToggleVpn, cardPaywall, cardTraffic, icNavApps, icNavHome, icNavPlans, icNavSettings,
          ivCurrentServerFlag, layoutApps, layoutBottomPlanAction, layoutMain, layoutPlans,
          layoutServers, loadingOverlay, loadingProgress, navApps, navHome, navPlans, navSettings,
          plansContainer, serversContainer, statusBarPanel, toolbarApps, toolbarPlans,
          toolbarServers, trafficGraph, tvAppsHint, tvCurrentPlanInfo, tvDaysLeft, tvHeaderStatus,
          tvLoadingStatus, tvNavApps, tvNavHome, tvNavPlans, tvNavSettings, tvServerName, tvStatus,
          tvTermsAgreement, tvTitle, tvTraffic);
    }
    // getResourceName turns the failing id into its full package:type/entry name. For example, if
    // navHome were absent, id would still hold R.id.navHome after the break, and the message would
    // end with com.example.konturvpn:id/navHome.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing NullPointerException instead of returning null keeps the @NonNull contract of bind
    // and of both inflate overloads, so callers never receive a binding with missing views.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
