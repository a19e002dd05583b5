/*
 * Gives a work list row typed access to the eight children of item_work. inflate creates the row,
 * optionally attaching it to a parent, and hands it to bind. bind resolves the children one by one
 * and either constructs the binding with all of them or throws, naming the first that is missing.
 * The fields are final and set once in the private constructor, so a binding always refers to one
 * row's views.
 */
package com.melnomex.manjusc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melnomex.manjusc.R;

/**
 * Binding for item_work: a ConstraintLayout root holding a work's cover (avatar), its state
 * (stateLl with loading and stateTv, or stateIv) and its name, time and text. All eight are
 * required.
 */
public final class ItemWorkBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView avatar;

  @NonNull
  public final ImageView loading;

  @NonNull
  public final TextView nameTv;

  @NonNull
  public final ImageView stateIv;

  @NonNull
  public final LinearLayout stateLl;

  @NonNull
  public final TextView stateTv;

  @NonNull
  public final TextView text;

  @NonNull
  public final TextView timeTv;

  /**
   * The constructor is private, so bindings come only from inflate or bind, which have already
   * checked every view.
   */
  private ItemWorkBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView avatar,
      @NonNull ImageView loading, @NonNull TextView nameTv, @NonNull ImageView stateIv,
      @NonNull LinearLayout stateLl, @NonNull TextView stateTv, @NonNull TextView text,
      @NonNull TextView timeTv) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.loading = loading;
    this.nameTv = nameTv;
    this.stateIv = stateIv;
    this.stateLl = stateLl;
    this.stateTv = stateTv;
    this.text = text;
    this.timeTv = timeTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWorkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWorkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent gives the row its layout params from parent, while the explicit
    // addView below does the attaching. A true attachToParent with a null parent fails there.
    View root = inflater.inflate(R.layout.item_work, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWorkBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first missing one, breaks out and reports its id.
    int id;
    // The lookups run in the order avatar, loading, nameTv, stateIv, stateLl, stateTv, text,
    // timeTv, so when several are missing the error names the earliest one: a row lacking both
    // stateTv and timeTv reports stateTv.
    missingId: {
      id = R.id.avatar;
      ImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.loading;
      ImageView loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.nameTv;
      TextView nameTv = ViewBindings.findChildViewById(rootView, id);
      if (nameTv == null) {
        break missingId;
      }

      id = R.id.stateIv;
      ImageView stateIv = ViewBindings.findChildViewById(rootView, id);
      if (stateIv == null) {
        break missingId;
      }

      id = R.id.stateLl;
      LinearLayout stateLl = ViewBindings.findChildViewById(rootView, id);
      if (stateLl == null) {
        break missingId;
      }

      id = R.id.stateTv;
      TextView stateTv = ViewBindings.findChildViewById(rootView, id);
      if (stateTv == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.timeTv;
      TextView timeTv = ViewBindings.findChildViewById(rootView, id);
      if (timeTv == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeeded; the cast requires item_work's root to be a
      // ConstraintLayout.
      return new ItemWorkBinding((ConstraintLayout) rootView, avatar, loading, nameTv, stateIv,
          stateLl, stateTv, text, timeTv);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
