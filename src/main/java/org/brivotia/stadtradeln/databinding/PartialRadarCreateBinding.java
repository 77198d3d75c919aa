/*
 * Binds the controls of the radar pin screen, from the address search field to the place button.
 * inflate creates the tree and hands its root to bind. bind checks each id in field order and
 * either builds the binding or throws naming the first missing view. Every field is required, so
 * removing any of these views from the layout makes bind throw at runtime rather than leave a null
 * field.
 */
package org.brivotia.stadtradeln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.brivotia.stadtradeln.R;

/**
 * Binding for R.layout.partial_radar_create, the controls shown while a radar pin is placed.
 * radarBack is the row that holds ivBackToTracking and tvBackToTracking.
 */
public final class PartialRadarCreateBinding implements ViewBinding {
  /**
   * Exposed via getRoot; unlike the children it is not looked up, but cast from the view passed to
   * bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Held as an AutoCompleteTextView, whose suggestion dropdown shows only once a caller sets an
   * adapter on it; the binding sets none.
   */
  @NonNull
  public final AutoCompleteTextView addressAutoComplete;

  @NonNull
  public final ImageView ivBackToTracking;

  @NonNull
  public final ImageView ivCenterMapRadar;

  @NonNull
  public final ImageView ivCenterPin;

  @NonNull
  public final LinearLayout radarBack;

  @NonNull
  public final TextView radarExplanation;

  @NonNull
  public final Button radarPlacePin;

  @NonNull
  public final LinearLayout searchBackground;

  @NonNull
  public final TextView tvBackToTracking;

  private PartialRadarCreateBinding(@NonNull ConstraintLayout rootView,
      @NonNull AutoCompleteTextView addressAutoComplete, @NonNull ImageView ivBackToTracking,
      @NonNull ImageView ivCenterMapRadar, @NonNull ImageView ivCenterPin,
      @NonNull LinearLayout radarBack, @NonNull TextView radarExplanation,
      @NonNull Button radarPlacePin, @NonNull LinearLayout searchBackground,
      @NonNull TextView tvBackToTracking) {
    this.rootView = rootView;
    this.addressAutoComplete = addressAutoComplete;
    this.ivBackToTracking = ivBackToTracking;
    this.ivCenterMapRadar = ivCenterMapRadar;
    this.ivCenterPin = ivCenterPin;
    this.radarBack = radarBack;
    this.radarExplanation = radarExplanation;
    this.radarPlacePin = radarPlacePin;
    this.searchBackground = searchBackground;
    this.tvBackToTracking = tvBackToTracking;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PartialRadarCreateBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached tree without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PartialRadarCreateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false yields layout params from it without attaching; the addView below
    // does any attaching.
    View root = inflater.inflate(R.layout.partial_radar_create, parent, false);
    // Requires a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches only the descendants of rootView; the root itself is never matched, so no required id
   * may sit on the root view.
   */
  @NonNull
  public static PartialRadarCreateBinding bind(@NonNull View rootView) {
    // Each child is looked up in turn; the first missing one is named in the exception.
    int id;
    missingId: {
      id = R.id.addressAutoComplete;
      AutoCompleteTextView addressAutoComplete = ViewBindings.findChildViewById(rootView, id);
      if (addressAutoComplete == null) {
        break missingId;
      }

      id = R.id.iv_back_to_tracking;
      ImageView ivBackToTracking = ViewBindings.findChildViewById(rootView, id);
      if (ivBackToTracking == null) {
        break missingId;
      }

      id = R.id.iv_center_map_radar;
      ImageView ivCenterMapRadar = ViewBindings.findChildViewById(rootView, id);
      if (ivCenterMapRadar == null) {
        break missingId;
      }

      id = R.id.iv_center_pin;
      ImageView ivCenterPin = ViewBindings.findChildViewById(rootView, id);
      if (ivCenterPin == null) {
        break missingId;
      }

      id = R.id.radarBack;
      LinearLayout radarBack = ViewBindings.findChildViewById(rootView, id);
      if (radarBack == null) {
        break missingId;
      }

      id = R.id.radarExplanation;
      TextView radarExplanation = ViewBindings.findChildViewById(rootView, id);
      if (radarExplanation == null) {
        break missingId;
      }

      id = R.id.radarPlacePin;
      Button radarPlacePin = ViewBindings.findChildViewById(rootView, id);
      if (radarPlacePin == null) {
        break missingId;
      }

      id = R.id.searchBackground;
      LinearLayout searchBackground = ViewBindings.findChildViewById(rootView, id);
      if (searchBackground == null) {
        break missingId;
      }

      id = R.id.tv_back_to_tracking;
      TextView tvBackToTracking = ViewBindings.findChildViewById(rootView, id);
      if (tvBackToTracking == null) {
        break missingId;
      }

      // Reached only after all nine lookups succeed; a root that is not a ConstraintLayout throws
      // ClassCastException at the cast.
      return new PartialRadarCreateBinding((ConstraintLayout) rootView, addressAutoComplete,
          ivBackToTracking, ivCenterMapRadar, ivCenterPin, radarBack, radarExplanation,
          radarPlacePin, searchBackground, tvBackToTracking);
    }
    // With several views missing, only the first in lookup order is reported. A missing
    // addressAutoComplete, for example, hides any later gaps until it is restored.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
