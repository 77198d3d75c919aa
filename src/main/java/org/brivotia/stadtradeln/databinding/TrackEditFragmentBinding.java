/*
 * Holds typed references to the views of the track editing layout, so callers can reach its back
 * button, progress bar, headline, date, time, distance, comment and count inputs, person spinner
 * and save and map buttons without doing their own lookups. Callers get an instance from one of
 * the inflate methods, which inflate the layout and pass its root to bind, or they call bind
 * directly on a root that is already inflated. bind resolves nineteen child ids below the root in
 * a fixed order. It either builds the binding with all of them or throws, naming the first id it
 * could not find.
 */
package org.brivotia.stadtradeln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import org.brivotia.stadtradeln.R;

/**
 * Implements ViewBinding so that generic code can ask for the root through getRoot. The
 * constructor is private, so instances come only from bind, directly or through inflate.
 */
public final class TrackEditFragmentBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. It is a ConstraintLayout because bind casts the
   * given root to that type, so a layout whose root is another type fails in bind with a
   * ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field is assigned once, in the constructor called from bind. None can be null
   * afterwards, because bind throws instead of passing on a missing view.
   */
  @NonNull
  public final ImageView backButton;

  @NonNull
  public final ProgressBar busyIndicator;

  @NonNull
  public final LinearLayout controlsContainer;

  @NonNull
  public final TextView errorDisplay;

  @NonNull
  public final TextView headline;

  @NonNull
  public final TextView numPersonsLabel;

  @NonNull
  public final Spinner numPersonsSpin;

  @NonNull
  public final TextView requiredFieldHint;

  @NonNull
  public final EditText routeCommentInput;

  @NonNull
  public final EditText routeDateInput;

  @NonNull
  public final TextView routeDateLabel;

  @NonNull
  public final EditText routeDistanceInput;

  @NonNull
  public final TextView routeDistanceLabel;

  @NonNull
  public final EditText routeTimeInput;

  @NonNull
  public final TextView routeTimeLabel;

  @NonNull
  public final MaterialButton saveButton;

  @NonNull
  public final MaterialButton showMapButton;

  @NonNull
  public final EditText tracksNumberInput;

  @NonNull
  public final TextView tracksNumberLabel;

  /**
   * Only stores the references. All checking happens in bind, which is the only caller.
   */
  private TrackEditFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView backButton,
      @NonNull ProgressBar busyIndicator, @NonNull LinearLayout controlsContainer,
      @NonNull TextView errorDisplay, @NonNull TextView headline, @NonNull TextView numPersonsLabel,
      @NonNull Spinner numPersonsSpin, @NonNull TextView requiredFieldHint,
      @NonNull EditText routeCommentInput, @NonNull EditText routeDateInput,
      @NonNull TextView routeDateLabel, @NonNull EditText routeDistanceInput,
      @NonNull TextView routeDistanceLabel, @NonNull EditText routeTimeInput,
      @NonNull TextView routeTimeLabel, @NonNull MaterialButton saveButton,
      @NonNull MaterialButton showMapButton, @NonNull EditText tracksNumberInput,
      @NonNull TextView tracksNumberLabel) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.busyIndicator = busyIndicator;
    this.controlsContainer = controlsContainer;
    this.errorDisplay = errorDisplay;
    this.headline = headline;
    this.numPersonsLabel = numPersonsLabel;
    this.numPersonsSpin = numPersonsSpin;
    this.requiredFieldHint = requiredFieldHint;
    this.routeCommentInput = routeCommentInput;
    this.routeDateInput = routeDateInput;
    this.routeDateLabel = routeDateLabel;
    this.routeDistanceInput = routeDistanceInput;
    this.routeDistanceLabel = routeDistanceLabel;
    this.routeTimeInput = routeTimeInput;
    this.routeTimeLabel = routeTimeLabel;
    this.saveButton = saveButton;
    this.showMapButton = showMapButton;
    this.tracksNumberInput = tracksNumberInput;
    this.tracksNumberLabel = tracksNumberLabel;
  }

  /**
   * Narrows the ViewBinding return type to ConstraintLayout so callers need no cast. It returns
   * the same object that was passed to bind.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from a parent and is left
   * unattached.
   */
  @NonNull
  public static TrackEditFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot is always false. The inflater therefore still uses parent to build the root's
   * layout parameters, but it returns the layout root instead of parent. When attachToParent is
   * true the root is added by hand, and parent must then be non-null because addView is called on
   * it.
   */
  @NonNull
  public static TrackEditFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.track_edit_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind receives the layout root in both cases, so its lookups start below that root.
    return bind(root);
  }

  @NonNull
  public static TrackEditFragmentBinding bind(@NonNull View rootView) {
    // Look up each required child view in turn; the first missing one is reported.
    int id;
    // Any failed lookup breaks out of this labeled block and skips the constructor call. At that
    // moment id still holds the id that failed, which the error path after the block uses.
    missingId: {
      id = R.id.backButton;
      // findChildViewById searches the root's children and their descendants but never the root
      // itself. It returns null for an absent view instead of throwing, and that null is what
      // triggers the break.
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.busyIndicator;
      ProgressBar busyIndicator = ViewBindings.findChildViewById(rootView, id);
      if (busyIndicator == null) {
        break missingId;
      }

      id = R.id.controlsContainer;
      LinearLayout controlsContainer = ViewBindings.findChildViewById(rootView, id);
      if (controlsContainer == null) {
        break missingId;
      }

      id = R.id.errorDisplay;
      TextView errorDisplay = ViewBindings.findChildViewById(rootView, id);
      if (errorDisplay == null) {
        break missingId;
      }

      id = R.id.headline;
      TextView headline = ViewBindings.findChildViewById(rootView, id);
      if (headline == null) {
        break missingId;
      }

      id = R.id.numPersonsLabel;
      TextView numPersonsLabel = ViewBindings.findChildViewById(rootView, id);
      if (numPersonsLabel == null) {
        break missingId;
      }

      id = R.id.numPersonsSpin;
      Spinner numPersonsSpin = ViewBindings.findChildViewById(rootView, id);
      if (numPersonsSpin == null) {
        break missingId;
      }

      id = R.id.requiredFieldHint;
      TextView requiredFieldHint = ViewBindings.findChildViewById(rootView, id);
      if (requiredFieldHint == null) {
        break missingId;
      }

      id = R.id.routeCommentInput;
      EditText routeCommentInput = ViewBindings.findChildViewById(rootView, id);
      if (routeCommentInput == null) {
        break missingId;
      }

      id = R.id.routeDateInput;
      EditText routeDateInput = ViewBindings.findChildViewById(rootView, id);
      if (routeDateInput == null) {
        break missingId;
      }

      id = R.id.routeDateLabel;
      TextView routeDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (routeDateLabel == null) {
        break missingId;
      }

      id = R.id.routeDistanceInput;
      EditText routeDistanceInput = ViewBindings.findChildViewById(rootView, id);
      if (routeDistanceInput == null) {
        break missingId;
      }

      id = R.id.routeDistanceLabel;
      TextView routeDistanceLabel = ViewBindings.findChildViewById(rootView, id);
      if (routeDistanceLabel == null) {
        break missingId;
      }

      id = R.id.routeTimeInput;
      EditText routeTimeInput = ViewBindings.findChildViewById(rootView, id);
      if (routeTimeInput == null) {
        break missingId;
      }

      id = R.id.routeTimeLabel;
      TextView routeTimeLabel = ViewBindings.findChildViewById(rootView, id);
      if (routeTimeLabel == null) {
        break missingId;
      }

      id = R.id.saveButton;
      MaterialButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.showMapButton;
      MaterialButton showMapButton = ViewBindings.findChildViewById(rootView, id);
      if (showMapButton == null) {
        break missingId;
      }

      id = R.id.tracksNumberInput;
      EditText tracksNumberInput = ViewBindings.findChildViewById(rootView, id);
      if (tracksNumberInput == null) {
        break missingId;
      }

      id = R.id.tracksNumberLabel;
      TextView tracksNumberLabel = ViewBindings.findChildViewById(rootView, id);
      if (tracksNumberLabel == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups succeeded. The cast requires the root to be a
      // ConstraintLayout.
      return new TrackEditFragmentBinding((ConstraintLayout) rootView, backButton, busyIndicator,
          controlsContainer, errorDisplay, headline, numPersonsLabel, numPersonsSpin,
          requiredFieldHint, routeCommentInput, routeDateInput, routeDateLabel, routeDistanceInput,
          routeDistanceLabel, routeTimeInput, routeTimeLabel, saveButton, showMapButton,
          tracksNumberInput, tracksNumberLabel);
    }
    // Converts the failing id into its full resource name in package:type/entry form. If the save
    // button is absent, for example, the entry part is id/saveButton.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException. When several views are missing, only the earliest in
    // lookup order is named: with both routeDateInput and saveButton absent, the message names
    // routeDateInput, because its check comes first and ends the block.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
