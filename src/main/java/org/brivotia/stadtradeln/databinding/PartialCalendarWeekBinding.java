/*
 * Binds the small week view made of a circle image with a number label on top. inflate creates the
 * tree and hands the root to bind. bind looks up the background first and the label second, then
 * builds the binding or throws naming whichever id it failed on. Callers already holding an
 * inflated root can use bind directly.
 */
package org.brivotia.stadtradeln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.brivotia.stadtradeln.R;

/**
 * Binding for R.layout.partial_calendar_week: a week number over its circle.
 */
public final class PartialCalendarWeekBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView weekNumberBackground;

  @NonNull
  public final TextView weekNumberLabel;

  private PartialCalendarWeekBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView weekNumberBackground, @NonNull TextView weekNumberLabel) {
    this.rootView = rootView;
    this.weekNumberBackground = weekNumberBackground;
    this.weekNumberLabel = weekNumberLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PartialCalendarWeekBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached view with no parent layout params; a caller that puts it into a container
    // adds it itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PartialCalendarWeekBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching; when a parent is given, only its layout params
    // apply to the root.
    View root = inflater.inflate(R.layout.partial_calendar_week, parent, false);
    // Requires a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PartialCalendarWeekBinding bind(@NonNull View rootView) {
    // Each child is looked up in turn; the first missing one is named in the exception.
    int id;
    missingId: {
      id = R.id.weekNumberBackground;
      ImageView weekNumberBackground = ViewBindings.findChildViewById(rootView, id);
      if (weekNumberBackground == null) {
        break missingId;
      }

      // Looked up only after the background was found, so when both are absent the exception names
      // weekNumberBackground.
      id = R.id.weekNumberLabel;
      TextView weekNumberLabel = ViewBindings.findChildViewById(rootView, id);
      if (weekNumberLabel == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new PartialCalendarWeekBinding((ConstraintLayout) rootView, weekNumberBackground,
          weekNumberLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
