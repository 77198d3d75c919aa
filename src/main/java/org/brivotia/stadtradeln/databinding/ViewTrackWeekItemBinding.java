/*
 * Binds a weekly summary item: a LinearLayoutCompat root with CO2 and distance texts, a container,
 * a RecyclerView for the week's tracks and two included sub-layouts. Plain children become direct
 * view references. Each included layout's view is found and handed to its own binding class's
 * bind, so those two fields hold nested binding objects rather than views. bind checks seven ids
 * in a fixed order and throws on the first missing one, so a fully built instance has every
 * reference set.
 */
package org.brivotia.stadtradeln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.brivotia.stadtradeln.R;

public final class ViewTrackWeekItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final TextView co2Text;

  @NonNull
  public final TextView distanceAmount;

  @NonNull
  public final TextView distanceUnit;

  /**
   * Holds the binding object for the included calendar week layout, not the view itself. That
   * layout's children are reached through this object.
   */
  @NonNull
  public final PartialCalendarWeekBinding includeCalendarWeek;

  /**
   * Holds the binding object for the included tracking week layout, built the same way as
   * includeCalendarWeek.
   */
  @NonNull
  public final PartialTrackingWeekBinding includeTrackingWeek;

  @NonNull
  public final ConstraintLayout layoutContainer;

  /**
   * Only the RecyclerView is referenced here. This class sets no adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView weekTracksList;

  /**
   * Receives the nested binding objects already built by bind, never the raw included views.
   */
  private ViewTrackWeekItemBinding(@NonNull LinearLayoutCompat rootView, @NonNull TextView co2Text,
      @NonNull TextView distanceAmount, @NonNull TextView distanceUnit,
      @NonNull PartialCalendarWeekBinding includeCalendarWeek,
      @NonNull PartialTrackingWeekBinding includeTrackingWeek,
      @NonNull ConstraintLayout layoutContainer, @NonNull RecyclerView weekTracksList) {
    this.rootView = rootView;
    this.co2Text = co2Text;
    this.distanceAmount = distanceAmount;
    this.distanceUnit = distanceUnit;
    this.includeCalendarWeek = includeCalendarWeek;
    this.includeTrackingWeek = includeTrackingWeek;
    this.layoutContainer = layoutContainer;
    this.weekTracksList = weekTracksList;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTrackWeekItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTrackWeekItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the item root is returned with layout parameters from
    // parent when one is given. It is added to parent only when attachToParent is true, and parent
    // must then be non-null.
    View root = inflater.inflate(R.layout.view_track_week_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTrackWeekItemBinding bind(@NonNull View rootView) {
    // Look up each required child view in turn; the first missing one is reported.
    int id;
    // Any null lookup breaks out here, leaving id set to the id that failed.
    missingId: {
      id = R.id.co2Text;
      TextView co2Text = ViewBindings.findChildViewById(rootView, id);
      if (co2Text == null) {
        break missingId;
      }

      id = R.id.distanceAmount;
      TextView distanceAmount = ViewBindings.findChildViewById(rootView, id);
      if (distanceAmount == null) {
        break missingId;
      }

      id = R.id.distanceUnit;
      TextView distanceUnit = ViewBindings.findChildViewById(rootView, id);
      if (distanceUnit == null) {
        break missingId;
      }

      id = R.id.includeCalendarWeek;
      // Looked up as a plain View, because only the nested binding's bind needs its concrete type.
      View includeCalendarWeek = ViewBindings.findChildViewById(rootView, id);
      if (includeCalendarWeek == null) {
        break missingId;
      }
      // Bound immediately, before any later lookups run. Whatever this nested bind does on failure
      // therefore happens before layoutContainer and weekTracksList are checked.
      PartialCalendarWeekBinding binding_includeCalendarWeek = PartialCalendarWeekBinding.bind(includeCalendarWeek);

      id = R.id.includeTrackingWeek;
      View includeTrackingWeek = ViewBindings.findChildViewById(rootView, id);
      if (includeTrackingWeek == null) {
        break missingId;
      }
      // The tracking week view is handled the same way, and the constructor receives the resulting
      // nested binding rather than the view.
      PartialTrackingWeekBinding binding_includeTrackingWeek = PartialTrackingWeekBinding.bind(includeTrackingWeek);

      id = R.id.layoutContainer;
      ConstraintLayout layoutContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutContainer == null) {
        break missingId;
      }

      id = R.id.weekTracksList;
      RecyclerView weekTracksList = ViewBindings.findChildViewById(rootView, id);
      if (weekTracksList == null) {
        break missingId;
      }

      // Casts the root to LinearLayoutCompat, so a root of any other type fails here with a
      // ClassCastException.
      return new ViewTrackWeekItemBinding((LinearLayoutCompat) rootView, co2Text, distanceAmount,
          distanceUnit, binding_includeCalendarWeek, binding_includeTrackingWeek, layoutContainer,
          weekTracksList);
    }
    // id still holds the last attempted id. A missing includeTrackingWeek therefore reports its
    // own resource name, even though the calendar week was already bound at that point.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
