/*
 * Binds the track display layout, giving typed access to its map view, its download, share and
 * back buttons, the altitude, distance, duration, speed and time texts, the info container and the
 * map style switch. inflate creates the layout and passes its root to bind. bind looks up eleven
 * child ids in a fixed order and throws on the first one that is absent. The root is stored twice,
 * as rootView and as trackShow, and both refer to the same ConstraintLayout.
 */
package org.brivotia.stadtradeln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mapbox.mapboxsdk.maps.MapView;

import org.brivotia.stadtradeln.R;

/**
 * Instances come only from bind, because the constructor is private. Every public field is
 * non-null once construction succeeds.
 */
public final class TrackShowFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageButton btnDownload;

  @NonNull
  public final AppCompatImageButton btnShare;

  @NonNull
  public final TextView displayAltitudeText;

  @NonNull
  public final AppCompatImageButton displayBackButton;

  @NonNull
  public final TextView displayDistanceText;

  @NonNull
  public final TextView displayDurationText;

  /**
   * The map view is found like any other child. This class makes no lifecycle calls on it.
   */
  @NonNull
  public final MapView displayMapView;

  @NonNull
  public final TextView displaySpeedText;

  @NonNull
  public final TextView displayTimeText;

  @NonNull
  public final LinearLayout llInfoContainer;

  /**
   * Looked up with the id sw_switch_map_style, whose name differs in form from the field name.
   * Renaming either one requires the lookup in bind to stay matched to the layout.
   */
  @NonNull
  public final SwitchCompat swSwitchMapStyle;

  /**
   * Not looked up as a child. bind fills it from the root itself, so it is the same object that
   * getRoot returns.
   */
  @NonNull
  public final ConstraintLayout trackShow;

  private TrackShowFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageButton btnDownload, @NonNull AppCompatImageButton btnShare,
      @NonNull TextView displayAltitudeText, @NonNull AppCompatImageButton displayBackButton,
      @NonNull TextView displayDistanceText, @NonNull TextView displayDurationText,
      @NonNull MapView displayMapView, @NonNull TextView displaySpeedText,
      @NonNull TextView displayTimeText, @NonNull LinearLayout llInfoContainer,
      @NonNull SwitchCompat swSwitchMapStyle, @NonNull ConstraintLayout trackShow) {
    this.rootView = rootView;
    this.btnDownload = btnDownload;
    this.btnShare = btnShare;
    this.displayAltitudeText = displayAltitudeText;
    this.displayBackButton = displayBackButton;
    this.displayDistanceText = displayDistanceText;
    this.displayDurationText = displayDurationText;
    this.displayMapView = displayMapView;
    this.displaySpeedText = displaySpeedText;
    this.displayTimeText = displayTimeText;
    this.llInfoContainer = llInfoContainer;
    this.swSwitchMapStyle = swSwitchMapStyle;
    this.trackShow = trackShow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the root as a ConstraintLayout, the same instance held in trackShow.
    return rootView;
  }

  @NonNull
  public static TrackShowFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching, so the returned view is the layout root, with layout parameters
   * built from parent when one is given. When attachToParent is true the root is added to parent
   * afterwards, so parent must not be null then.
   */
  @NonNull
  public static TrackShowFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.track_show_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrackShowFragmentBinding bind(@NonNull View rootView) {
    // Look up each required child view in turn; the first missing one is reported.
    int id;
    // A failed lookup breaks out of this block, leaving id set to the id that was being checked.
    missingId: {
      id = R.id.btnDownload;
      AppCompatImageButton btnDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnDownload == null) {
        break missingId;
      }

      id = R.id.btnShare;
      AppCompatImageButton btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.displayAltitudeText;
      TextView displayAltitudeText = ViewBindings.findChildViewById(rootView, id);
      if (displayAltitudeText == null) {
        break missingId;
      }

      id = R.id.displayBackButton;
      AppCompatImageButton displayBackButton = ViewBindings.findChildViewById(rootView, id);
      if (displayBackButton == null) {
        break missingId;
      }

      id = R.id.displayDistanceText;
      TextView displayDistanceText = ViewBindings.findChildViewById(rootView, id);
      if (displayDistanceText == null) {
        break missingId;
      }

      id = R.id.displayDurationText;
      TextView displayDurationText = ViewBindings.findChildViewById(rootView, id);
      if (displayDurationText == null) {
        break missingId;
      }

      id = R.id.displayMapView;
      MapView displayMapView = ViewBindings.findChildViewById(rootView, id);
      if (displayMapView == null) {
        break missingId;
      }

      id = R.id.displaySpeedText;
      TextView displaySpeedText = ViewBindings.findChildViewById(rootView, id);
      if (displaySpeedText == null) {
        break missingId;
      }

      id = R.id.displayTimeText;
      TextView displayTimeText = ViewBindings.findChildViewById(rootView, id);
      if (displayTimeText == null) {
        break missingId;
      }

      id = R.id.llInfoContainer;
      LinearLayout llInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (llInfoContainer == null) {
        break missingId;
      }

      id = R.id.sw_switch_map_style;
      SwitchCompat swSwitchMapStyle = ViewBindings.findChildViewById(rootView, id);
      if (swSwitchMapStyle == null) {
        break missingId;
      }

      // findChildViewById never returns the root, so the root's own id cannot be resolved by a
      // lookup. The root is cast instead, and a root that is not a ConstraintLayout fails here
      // with a ClassCastException.
      ConstraintLayout trackShow = (ConstraintLayout) rootView;

      return new TrackShowFragmentBinding((ConstraintLayout) rootView, btnDownload, btnShare,
          displayAltitudeText, displayBackButton, displayDistanceText, displayDurationText,
          displayMapView, displaySpeedText, displayTimeText, llInfoContainer, swSwitchMapStyle,
          trackShow);
    }
    // Reached only after a break. For example, when the switch is missing, id is
    // sw_switch_map_style and its full resource name goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
