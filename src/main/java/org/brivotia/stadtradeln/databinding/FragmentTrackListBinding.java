/*
 * Gives typed access to the track list screen's button, list and empty text. inflate creates the
 * view tree and hands its root to bind. bind finds the three children by id in a fixed order and
 * builds the binding, or throws naming the first id it cannot find. bind alone serves a root that
 * was inflated elsewhere.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.brivotia.stadtradeln.R;

/**
 * Binding for R.layout.fragment_track_list: the week list, its empty text and the add button.
 */
public final class FragmentTrackListBinding implements ViewBinding {
  /**
   * Returned by getRoot; this is the view callers place on screen, not the children.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button createEntryButton;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final TextView tvEmptyTrackList;

  private FragmentTrackListBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button createEntryButton, @NonNull RecyclerView list,
      @NonNull TextView tvEmptyTrackList) {
    this.rootView = rootView;
    this.createEntryButton = createEntryButton;
    this.list = list;
    this.tvEmptyTrackList = tvEmptyTrackList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTrackListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTrackListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false builds layout params from the parent without attaching; attaching
    // happens only in the addView below.
    View root = inflater.inflate(R.layout.fragment_track_list, parent, false);
    // Requires a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTrackListBinding bind(@NonNull View rootView) {
    // Each child is looked up in turn; the first missing one is named in the exception.
    int id;
    missingId: {
      id = R.id.createEntryButton;
      Button createEntryButton = ViewBindings.findChildViewById(rootView, id);
      if (createEntryButton == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // The one lookup here by a snake_case id; the field carries its camel-case form.
      id = R.id.tv_empty_track_list;
      TextView tvEmptyTrackList = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyTrackList == null) {
        break missingId;
      }

      // Reached only when all three lookups succeed; a root that is not a ConstraintLayout throws
      // ClassCastException at the cast.
      return new FragmentTrackListBinding((ConstraintLayout) rootView, createEntryButton, list,
          tvEmptyTrackList);
    }
    // id still holds the last id tried, which is the one found missing, because each break leaves
    // right after its assignment.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
