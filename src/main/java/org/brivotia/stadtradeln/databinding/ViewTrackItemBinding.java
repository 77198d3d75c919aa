/*
 * Binds a track list row whose FrameLayout root holds date, day, time, distance value and unit
 * texts and a sync status icon. inflate builds the layout and passes its root to bind, which looks
 * up the six children in order and builds the binding only if every one of them exists. A missing
 * child ends bind with a NullPointerException that names that child's resource id, and the lookups
 * after it are not attempted.
 */
package org.brivotia.stadtradeln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.brivotia.stadtradeln.R;

public final class ViewTrackItemBinding implements ViewBinding {
  /**
   * Typed as FrameLayout because bind casts the row root to that type, and getRoot returns it with
   * the same narrowed type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView day;

  @NonNull
  public final TextView distanceText;

  @NonNull
  public final TextView distanceUnit;

  @NonNull
  public final ImageView syncIcon;

  @NonNull
  public final TextView time;

  /**
   * Reached only from bind with all six children found, so no field is ever null.
   */
  private ViewTrackItemBinding(@NonNull FrameLayout rootView, @NonNull TextView date,
      @NonNull TextView day, @NonNull TextView distanceText, @NonNull TextView distanceUnit,
      @NonNull ImageView syncIcon, @NonNull TextView time) {
    this.rootView = rootView;
    this.date = date;
    this.day = day;
    this.distanceText = distanceText;
    this.distanceUnit = distanceUnit;
    this.syncIcon = syncIcon;
    this.time = time;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTrackItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTrackItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false. A row inflated with a parent gets that parent's layout
    // parameters but stays detached unless attachToParent is true.
    View root = inflater.inflate(R.layout.view_track_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTrackItemBinding bind(@NonNull View rootView) {
    // Look up each required child view in turn; the first missing one is reported.
    int id;
    // A null from any lookup breaks out of this block, skipping the constructor call while id
    // still holds the failing id.
    missingId: {
      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.day;
      TextView day = ViewBindings.findChildViewById(rootView, id);
      if (day == null) {
        break missingId;
      }

      id = R.id.distanceText;
      TextView distanceText = ViewBindings.findChildViewById(rootView, id);
      if (distanceText == null) {
        break missingId;
      }

      id = R.id.distanceUnit;
      TextView distanceUnit = ViewBindings.findChildViewById(rootView, id);
      if (distanceUnit == null) {
        break missingId;
      }

      id = R.id.syncIcon;
      ImageView syncIcon = ViewBindings.findChildViewById(rootView, id);
      if (syncIcon == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      // The cast to FrameLayout matches getRoot's return type and fails with a ClassCastException
      // for any other root type.
      return new ViewTrackItemBinding((FrameLayout) rootView, date, day, distanceText, distanceUnit,
          syncIcon, time);
    }
    // If the row lacks both distanceUnit and syncIcon, only distanceUnit is reported, because its
    // check runs first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
