/*
 * Wraps the partial_tracking_running layout so callers reach its views through typed fields
 * instead of repeated id lookups. Both inflate overloads build the view tree and pass it to bind.
 * bind can also be called on a tree that is already inflated. It resolves each of the nine
 * required children once and builds an immutable holder. A binding exists only when every child
 * was found and the root is a ConstraintLayout, so each public field stays non-null for the
 * object's whole life.
 */
package org.brivotia.stadtradeln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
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

public final class PartialTrackingRunningBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView distanceText;

  @NonNull
  public final TextView durationText;

  @NonNull
  public final Guideline guideline4;

  @NonNull
  public final ImageView ivBackground;

  @NonNull
  public final ImageView pauseButton;

  @NonNull
  public final ImageView radarTrackingButton;

  @NonNull
  public final Space space;

  @NonNull
  public final TextView speedText;

  @NonNull
  public final ImageButton stopButton;

  /**
   * Private, so instances only come from bind, which has already checked every argument for null.
   */
  private PartialTrackingRunningBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView distanceText, @NonNull TextView durationText,
      @NonNull Guideline guideline4, @NonNull ImageView ivBackground,
      @NonNull ImageView pauseButton, @NonNull ImageView radarTrackingButton,
      @NonNull Space space, @NonNull TextView speedText, @NonNull ImageButton stopButton) {
    this.rootView = rootView;
    this.distanceText = distanceText;
    this.durationText = durationText;
    this.guideline4 = guideline4;
    this.ivBackground = ivBackground;
    this.pauseButton = pauseButton;
    this.radarTrackingButton = radarTrackingButton;
    this.space = space;
    this.speedText = speedText;
    this.stopButton = stopButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PartialTrackingRunningBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut that neither supplies a parent nor attaches, so the caller must add the root to a
    // hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PartialTrackingRunningBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attach to false lets the inflater build layout params from the
    // parent without adding the view yet; the add happens below only on request.
    View root = inflater.inflate(R.layout.partial_tracking_running, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true; the one-argument overload passes
      // null with false, so it never reaches this line.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PartialTrackingRunningBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id left in 'id'.
    int id;
    // Lookups run in a fixed order, so when several views are missing the exception names the
    // earliest one in this sequence, starting with distanceText.
    missingId: {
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

      id = R.id.pauseButton;
      ImageView pauseButton = ViewBindings.findChildViewById(rootView, id);
      if (pauseButton == null) {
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

      id = R.id.stopButton;
      ImageButton stopButton = ViewBindings.findChildViewById(rootView, id);
      if (stopButton == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; any other root type fails with
      // ClassCastException instead of the missing-view error.
      return new PartialTrackingRunningBinding((ConstraintLayout) rootView, distanceText,
          durationText, guideline4, ivBackground, pauseButton, radarTrackingButton, space,
          speedText, stopButton);
    }
    // getResourceName turns the numeric id into its full name of the form package:id/entry, so the
    // message names the view rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
