/*
 * Binds the report filter panel: a switch with its label, a legend container with status texts, a
 * nested constraint layout and a divider view. inflate creates the tree and passes its root to
 * bind. bind finds the eleven children by id in order and builds the binding, or throws naming the
 * first id not found. clReports is found below the root, so it and getRoot() are different views
 * even though both are ConstraintLayouts.
 */
package org.brivotia.stadtradeln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.brivotia.stadtradeln.R;

/**
 * Binding for R.layout.partial_reports: the switch for all radar reports and the pin legend,
 * whose entries sit inside radarLegend.
 */
public final class PartialReportsBinding implements ViewBinding {
  /**
   * The outer ConstraintLayout, distinct from clReports, which bind finds among its descendants.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView allReportsLabel;

  @NonNull
  public final SwitchCompat allReportsSwitch;

  @NonNull
  public final ConstraintLayout clReports;

  @NonNull
  public final LinearLayout radarLegend;

  @NonNull
  public final TextView tvCompleted;

  @NonNull
  public final TextView tvInProgress;

  @NonNull
  public final TextView tvMyPin;

  @NonNull
  public final TextView tvNeutral;

  @NonNull
  public final TextView tvPending;

  @NonNull
  public final TextView tvPositive;

  /**
   * Typed as plain View, so callers get only the base View API, and the lookup accepts any kind of
   * view with that id.
   */
  @NonNull
  public final View vShadowDivider;

  private PartialReportsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView allReportsLabel, @NonNull SwitchCompat allReportsSwitch,
      @NonNull ConstraintLayout clReports, @NonNull LinearLayout radarLegend,
      @NonNull TextView tvCompleted, @NonNull TextView tvInProgress, @NonNull TextView tvMyPin,
      @NonNull TextView tvNeutral, @NonNull TextView tvPending, @NonNull TextView tvPositive,
      @NonNull View vShadowDivider) {
    this.rootView = rootView;
    this.allReportsLabel = allReportsLabel;
    this.allReportsSwitch = allReportsSwitch;
    this.clReports = clReports;
    this.radarLegend = radarLegend;
    this.tvCompleted = tvCompleted;
    this.tvInProgress = tvInProgress;
    this.tvMyPin = tvMyPin;
    this.tvNeutral = tvNeutral;
    this.tvPending = tvPending;
    this.tvPositive = tvPositive;
    this.vShadowDivider = vShadowDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PartialReportsBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns the tree detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PartialReportsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes the root's layout params; attaching is left to the
    // addView below.
    View root = inflater.inflate(R.layout.partial_reports, parent, false);
    // Requires a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup searches every level below rootView, so nested views such as those inside
   * clReports or radarLegend are found directly.
   */
  @NonNull
  public static PartialReportsBinding bind(@NonNull View rootView) {
    // Each child is looked up in turn; the first missing one is named in the exception.
    int id;
    missingId: {
      id = R.id.allReportsLabel;
      TextView allReportsLabel = ViewBindings.findChildViewById(rootView, id);
      if (allReportsLabel == null) {
        break missingId;
      }

      id = R.id.allReportsSwitch;
      SwitchCompat allReportsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (allReportsSwitch == null) {
        break missingId;
      }

      id = R.id.cl_reports;
      ConstraintLayout clReports = ViewBindings.findChildViewById(rootView, id);
      if (clReports == null) {
        break missingId;
      }

      id = R.id.radarLegend;
      LinearLayout radarLegend = ViewBindings.findChildViewById(rootView, id);
      if (radarLegend == null) {
        break missingId;
      }

      id = R.id.tv_completed;
      TextView tvCompleted = ViewBindings.findChildViewById(rootView, id);
      if (tvCompleted == null) {
        break missingId;
      }

      id = R.id.tv_in_progress;
      TextView tvInProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvInProgress == null) {
        break missingId;
      }

      id = R.id.tv_my_pin;
      TextView tvMyPin = ViewBindings.findChildViewById(rootView, id);
      if (tvMyPin == null) {
        break missingId;
      }

      id = R.id.tv_neutral;
      TextView tvNeutral = ViewBindings.findChildViewById(rootView, id);
      if (tvNeutral == null) {
        break missingId;
      }

      id = R.id.tv_pending;
      TextView tvPending = ViewBindings.findChildViewById(rootView, id);
      if (tvPending == null) {
        break missingId;
      }

      id = R.id.tv_positive;
      TextView tvPositive = ViewBindings.findChildViewById(rootView, id);
      if (tvPositive == null) {
        break missingId;
      }

      // Checked last, so a missing divider is reported only when every other view is present.
      id = R.id.v_shadow_divider;
      View vShadowDivider = ViewBindings.findChildViewById(rootView, id);
      if (vShadowDivider == null) {
        break missingId;
      }

      // All eleven children were found; the cast throws ClassCastException if the layout's root is
      // not a ConstraintLayout.
      return new PartialReportsBinding((ConstraintLayout) rootView, allReportsLabel,
          allReportsSwitch, clReports, radarLegend, tvCompleted, tvInProgress, tvMyPin, tvNeutral,
          tvPending, tvPositive, vShadowDivider);
    }
    // id holds its value from the break, the first missing view, such as
    // org.brivotia.stadtradeln:id/tv_pending when only that text is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
