/*
 * Holds typed references to the login layout's views, looked up once by id so callers don't search
 * for them again. inflate builds the layout and passes its root to bind. bind checks that every
 * required child exists and casts the root to LinearLayout, and getRoot gives that root back. A
 * layout that lacks any of these ids fails at bind time with a NullPointerException naming the
 * first missing id.
 */
package org.brivotia.stadtradeln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.brivotia.stadtradeln.R;

/**
 * Binding for R.layout.activity_login. The password field carries the show/hide icon as its
 * right-hand compound drawable.
 */
public final class ActivityLoginBinding implements ViewBinding {
  /**
   * The inflated layout root, exposed only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView buildNumberDisplay;

  @NonNull
  public final Button forgot;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final Button login;

  @NonNull
  public final EditText password;

  @NonNull
  public final Button register;

  @NonNull
  public final EditText username;

  /**
   * Private: instances come only from bind, which has already checked that every view is non-null.
   */
  private ActivityLoginBinding(@NonNull LinearLayout rootView, @NonNull TextView buildNumberDisplay,
      @NonNull Button forgot, @NonNull ImageView ivClose, @NonNull ProgressBar loading,
      @NonNull Button login, @NonNull EditText password, @NonNull Button register,
      @NonNull EditText username) {
    this.rootView = rootView;
    this.buildNumberDisplay = buildNumberDisplay;
    this.forgot = forgot;
    this.ivClose = ivClose;
    this.loading = loading;
    this.login = login;
    this.password = password;
    this.register = register;
    this.username = username;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a parent and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false and adds the view separately, so the returned root
    // is the layout's own root, never the parent.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    // Requires a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Each child is looked up in turn; the first missing one is named in the exception.
    int id;
    // The labelled block runs the lookups in a fixed order. Any break jumps past the return to the
    // exception, with id still set to the view that was missing.
    missingId: {
      id = R.id.buildNumberDisplay;
      TextView buildNumberDisplay = ViewBindings.findChildViewById(rootView, id);
      if (buildNumberDisplay == null) {
        break missingId;
      }

      id = R.id.forgot;
      Button forgot = ViewBindings.findChildViewById(rootView, id);
      if (forgot == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.login;
      Button login = ViewBindings.findChildViewById(rootView, id);
      if (login == null) {
        break missingId;
      }

      id = R.id.password;
      EditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.register;
      Button register = ViewBindings.findChildViewById(rootView, id);
      if (register == null) {
        break missingId;
      }

      id = R.id.username;
      EditText username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new ActivityLoginBinding((LinearLayout) rootView, buildNumberDisplay, forgot, ivClose,
          loading, login, password, register, username);
    }
    // getResourceName gives the full package:type/entry name, so a missing R.id.login is reported
    // by a name ending in id/login.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
