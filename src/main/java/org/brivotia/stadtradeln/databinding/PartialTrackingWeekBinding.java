/*
 * Binds the partial_tracking_week layout: a circle container and three text views. inflate creates
 * the tree and passes it to bind. bind requires all four children and a ConstraintLayout root
 * before it returns a holder. If either condition fails, it throws instead of returning a partial
 * binding.
 */
package org.brivotia.stadtradeln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.brivotia.stadtradeln.R;

public final class PartialTrackingWeekBinding implements ViewBinding {
  /**
   * Returned unchanged by getRoot and never replaced after construction.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout llWeekCircle;

  @NonNull
  public final TextView weekDate;

  @NonNull
  public final TextView weekLabel;

  @NonNull
  public final TextView weekNumber;

  /**
   * Reachable only from bind, so every argument has already been found.
   */
  private PartialTrackingWeekBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout llWeekCircle, @NonNull TextView weekDate, @NonNull TextView weekLabel,
      @NonNull TextView weekNumber) {
    this.rootView = rootView;
    this.llWeekCircle = llWeekCircle;
    this.weekDate = weekDate;
    this.weekLabel = weekLabel;
    this.weekNumber = weekNumber;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PartialTrackingWeekBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PartialTrackingWeekBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned root is the layout's own view, with params taken
    // from parent when one is given.
    View root = inflater.inflate(R.layout.partial_tracking_week, parent, false);
    if (attachToParent) {
      // Requires parent to be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PartialTrackingWeekBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id left in 'id'.
    int id;
    // Checks run from ll_week_circle through weekNumber, so the first absent one in that order is
    // the one reported.
    missingId: {
      id = R.id.ll_week_circle;
      LinearLayout llWeekCircle = ViewBindings.findChildViewById(rootView, id);
      if (llWeekCircle == null) {
        break missingId;
      }

      id = R.id.weekDate;
      TextView weekDate = ViewBindings.findChildViewById(rootView, id);
      if (weekDate == null) {
        break missingId;
      }

      id = R.id.weekLabel;
      TextView weekLabel = ViewBindings.findChildViewById(rootView, id);
      if (weekLabel == null) {
        break missingId;
      }

      id = R.id.weekNumber;
      TextView weekNumber = ViewBindings.findChildViewById(rootView, id);
      if (weekNumber == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's top element is not a
      // ConstraintLayout.
      return new PartialTrackingWeekBinding((ConstraintLayout) rootView, llWeekCircle, weekDate,
          weekLabel, weekNumber);
    }
    // id still holds the failed lookup, so the message names exactly that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
