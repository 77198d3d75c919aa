/*
 * Holds the views of the partial_tracking_stopped layout as typed, non-null fields. Unlike the
 * running variant, it exposes btnTracking and has no pause or stop button. inflate builds the tree
 * and delegates to bind, which checks each of the eight required children in turn. It then wraps
 * them together with the root. If any child is missing, no binding is created and the caller gets
 * a NullPointerException naming that child's resource.
 */
package org.brivotia.stadtradeln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.brivotia.stadtradeln.R;

public final class PartialTrackingStoppedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnTracking;

  @NonNull
  public final TextView distanceText;

  @NonNull
  public final TextView durationText;

  @NonNull
  public final Guideline guideline4;

  @NonNull
  public final ImageView ivBackground;

  @NonNull
  public final ImageView radarTrackingButton;

  @NonNull
  public final Space space;

  @NonNull
  public final TextView speedText;

  /**
   * Only bind calls this, after each lookup has succeeded, so none of the fields can be null.
   */
  private PartialTrackingStoppedBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btnTracking, @NonNull TextView distanceText,
      @NonNull TextView durationText, @NonNull Guideline guideline4,
      @NonNull ImageView ivBackground, @NonNull ImageView radarTrackingButton,
      @NonNull Space space, @NonNull TextView speedText) {
    this.rootView = rootView;
    this.btnTracking = btnTracking;
    this.distanceText = distanceText;
    this.durationText = durationText;
    this.guideline4 = guideline4;
    this.ivBackground = ivBackground;
    this.radarTrackingButton = radarTrackingButton;
    this.space = space;
    this.speedText = speedText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PartialTrackingStoppedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PartialTrackingStoppedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params while attach stays false; attaching is done separately
    // below so bind always gets the inflated root itself.
    View root = inflater.inflate(R.layout.partial_tracking_stopped, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent set to true fails here with a NullPointerException
      // before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PartialTrackingStoppedBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id left in 'id'.
    int id;
    // btn_tracking is checked first, so a layout lacking several views reports btn_tracking before
    // any of the others.
    missingId: {
      id = R.id.btn_tracking;
      ImageView btnTracking = ViewBindings.findChildViewById(rootView, id);
      if (btnTracking == null) {
        break missingId;
      }

      id = R.id.distanceText;
      TextView distanceText = ViewBindings.findChildViewById(rootView, id);
      if (distanceText == null) {
        break missingId;
      }

      id = R.id.durationText;
      TextView durationText = ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }

      id = R.id.guideline4;
      Guideline guideline4 = ViewBindings.findChildViewById(rootView, id);
      if (guideline4 == null) {
        break missingId;
      }

      id = R.id.iv_background;
      ImageView ivBackground = ViewBindings.findChildViewById(rootView, id);
      if (ivBackground == null) {
        break missingId;
      }

      id = R.id.radarTrackingButton;
      ImageView radarTrackingButton = ViewBindings.findChildViewById(rootView, id);
      if (radarTrackingButton == null) {
        break missingId;
      }

      id = R.id.space;
      Space space = ViewBindings.findChildViewById(rootView, id);
      if (space == null) {
        break missingId;
      }

      id = R.id.speedText;
      TextView speedText = ViewBindings.findChildViewById(rootView, id);
      if (speedText == null) {
        break missingId;
      }

      // Casting the root to ConstraintLayout means a layout whose top element is another type
      // throws ClassCastException here.
      return new PartialTrackingStoppedBinding((ConstraintLayout) rootView, btnTracking,
          distanceText, durationText, guideline4, ivBackground, radarTrackingButton, space,
          speedText);
    }
    // Reached only through a break, with id holding the one lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
