/*
 * Binds the startup_gdpr_fragment layout: three buttons, a headline and a body text under a
 * ConstraintLayout root. inflate creates the tree and delegates to bind. bind finds all five
 * children before it builds the holder. Any missing child stops construction with a
 * NullPointerException naming it, so callers can wire listeners to every button without null
 * checks.
 */
package org.brivotia.stadtradeln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.brivotia.stadtradeln.R;

public final class StartupGdprFragmentBinding implements ViewBinding {
  /**
   * The view getRoot returns; also the one inflate adds to the parent when attaching.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button agreeButton;

  @NonNull
  public final Button disagreeButton;

  @NonNull
  public final Button fullTextButton;

  @NonNull
  public final TextView startupGdprHeadline;

  @NonNull
  public final TextView startupGdprText;

  /**
   * Called only by bind once all five lookups have returned views.
   */
  private StartupGdprFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button agreeButton, @NonNull Button disagreeButton, @NonNull Button fullTextButton,
      @NonNull TextView startupGdprHeadline, @NonNull TextView startupGdprText) {
    this.rootView = rootView;
    this.agreeButton = agreeButton;
    this.disagreeButton = disagreeButton;
    this.fullTextButton = fullTextButton;
    this.startupGdprHeadline = startupGdprHeadline;
    this.startupGdprText = startupGdprText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StartupGdprFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns an unattached tree; the caller decides where it is placed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StartupGdprFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false here, so the inflater returns the layout root itself; the manual add
    // below handles attaching and needs a non-null parent.
    View root = inflater.inflate(R.layout.startup_gdpr_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StartupGdprFragmentBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id left in 'id'.
    int id;
    // The three buttons are checked before the two texts, so a layout missing both a button and a
    // text reports the button.
    missingId: {
      id = R.id.agreeButton;
      Button agreeButton = ViewBindings.findChildViewById(rootView, id);
      if (agreeButton == null) {
        break missingId;
      }

      id = R.id.disagreeButton;
      Button disagreeButton = ViewBindings.findChildViewById(rootView, id);
      if (disagreeButton == null) {
        break missingId;
      }

      id = R.id.fullTextButton;
      Button fullTextButton = ViewBindings.findChildViewById(rootView, id);
      if (fullTextButton == null) {
        break missingId;
      }

      id = R.id.startupGdprHeadline;
      TextView startupGdprHeadline = ViewBindings.findChildViewById(rootView, id);
      if (startupGdprHeadline == null) {
        break missingId;
      }

      id = R.id.startupGdprText;
      TextView startupGdprText = ViewBindings.findChildViewById(rootView, id);
      if (startupGdprText == null) {
        break missingId;
      }

      // The root cast fails with ClassCastException if the layout's top view is not a
      // ConstraintLayout.
      return new StartupGdprFragmentBinding((ConstraintLayout) rootView, agreeButton, disagreeButton,
          fullTextButton, startupGdprHeadline, startupGdprText);
    }
    // Converts the failed id to its full name, such as one ending in id/agreeButton, for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
