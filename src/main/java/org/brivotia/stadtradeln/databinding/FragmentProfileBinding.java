/*
 * Gives typed access to the views of the profile layout. inflate builds the view tree and passes
 * its root to bind, which looks up each required child by id and either returns a binding holding
 * all of them or throws naming the first one absent. The fields are final and set once in the
 * private constructor, so a binding always refers to one view tree. Callers that already hold an
 * inflated root can call bind directly.
 */
package org.brivotia.stadtradeln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.brivotia.stadtradeln.R;

/**
 * Binding for R.layout.fragment_profile. profileWebView holds the web view fragment, which
 * ProfileFragment finds by its tag "profileWebView".
 */
public final class FragmentProfileBinding implements ViewBinding {
  /**
   * Kept private and reached through getRoot; typed as ConstraintLayout because bind casts the
   * root to it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView displayBackButton;

  @NonNull
  public final RecyclerView profileMenuView;

  @NonNull
  public final FragmentContainerView profileWebView;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout toolbar;

  private FragmentProfileBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView displayBackButton, @NonNull RecyclerView profileMenuView,
      @NonNull FragmentContainerView profileWebView, @NonNull TextView title,
      @NonNull LinearLayout toolbar) {
    this.rootView = rootView;
    this.displayBackButton = displayBackButton;
    this.profileMenuView = profileMenuView;
    this.profileWebView = profileWebView;
    this.title = title;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no layout params from one and stays detached until the
    // caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root; false keeps
    // it from attaching here, and the addView below does any attaching.
    View root = inflater.inflate(R.layout.fragment_profile, parent, false);
    // Requires a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProfileBinding bind(@NonNull View rootView) {
    // Each child is looked up in turn; the first missing one is named in the exception.
    int id;
    // A labelled block: each break skips the return and lands on the error code, with id still
    // holding the lookup that failed.
    missingId: {
      id = R.id.displayBackButton;
      ImageView displayBackButton = ViewBindings.findChildViewById(rootView, id);
      if (displayBackButton == null) {
        break missingId;
      }

      id = R.id.profileMenuView;
      RecyclerView profileMenuView = ViewBindings.findChildViewById(rootView, id);
      if (profileMenuView == null) {
        break missingId;
      }

      id = R.id.profileWebView;
      FragmentContainerView profileWebView = ViewBindings.findChildViewById(rootView, id);
      if (profileWebView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      LinearLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a ConstraintLayout, so the
      // layout and this class must change together.
      return new FragmentProfileBinding((ConstraintLayout) rootView, displayBackButton,
          profileMenuView, profileWebView, title, toolbar);
    }
    // Turns the id into its full resource name, such as org.brivotia.stadtradeln:id/title when the
    // title is missing, so the message shows which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
