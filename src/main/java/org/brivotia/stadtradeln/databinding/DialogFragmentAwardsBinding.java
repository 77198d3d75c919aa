/*
 * Holds the views of the award dialog: a Lottie animation view, the title and description texts
 * and two buttons. inflate builds the layout and hands its root to bind. bind finds each view by
 * id in a fixed order, throws a NullPointerException naming the first missing id and casts the
 * root to LinearLayout. The constructor is private, so every instance has all five views set.
 */
package org.brivotia.stadtradeln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import org.brivotia.stadtradeln.R;

/**
 * Binding for R.layout.dialog_fragment_awards: the award animation, its texts and two buttons.
 */
public final class DialogFragmentAwardsBinding implements ViewBinding {
  /**
   * Root of the dialog layout as returned by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as LottieAnimationView, so the view with this id must be of that class or a subclass;
   * otherwise the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final Button btnShowAwards;

  @NonNull
  public final TextView tvAwardsDescription;

  @NonNull
  public final TextView tvAwardsTitle;

  private DialogFragmentAwardsBinding(@NonNull LinearLayout rootView,
      @NonNull LottieAnimationView animationView, @NonNull Button btnNext,
      @NonNull Button btnShowAwards, @NonNull TextView tvAwardsDescription,
      @NonNull TextView tvAwardsTitle) {
    this.rootView = rootView;
    this.animationView = animationView;
    this.btnNext = btnNext;
    this.btnShowAwards = btnShowAwards;
    this.tvAwardsDescription = tvAwardsDescription;
    this.tvAwardsTitle = tvAwardsTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFragmentAwardsBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's own layout_width and layout_height attributes are not turned
    // into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFragmentAwardsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and calling addView below still returns the dialog's own root, never
    // the parent.
    View root = inflater.inflate(R.layout.dialog_fragment_awards, parent, false);
    // Requires a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFragmentAwardsBinding bind(@NonNull View rootView) {
    // Each child is looked up in turn; the first missing one is named in the exception.
    int id;
    // A break leaves id at the view that failed, and the code after the block reports it.
    missingId: {
      id = R.id.animationView;
      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      id = R.id.btnNext;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btnShowAwards;
      Button btnShowAwards = ViewBindings.findChildViewById(rootView, id);
      if (btnShowAwards == null) {
        break missingId;
      }

      id = R.id.tvAwardsDescription;
      TextView tvAwardsDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvAwardsDescription == null) {
        break missingId;
      }

      id = R.id.tvAwardsTitle;
      TextView tvAwardsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAwardsTitle == null) {
        break missingId;
      }

      return new DialogFragmentAwardsBinding((LinearLayout) rootView, animationView, btnNext,
          btnShowAwards, tvAwardsDescription, tvAwardsTitle);
    }
    // Example: without R.id.btnNext the message carries that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
