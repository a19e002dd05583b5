/*
 * Binds the item_load layout, whose RelativeLayout root doubles as the loadStateRl field, to a
 * hint TextView and a ProgressBar. bind resolves hint_tv and progress by id and throws for the
 * first one missing; the inflate overloads inflate the layout and pass it to bind.
 */
package com.melnomex.manjusc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melnomex.manjusc.R;

public final class ItemLoadBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView hintTv;

  /**
   * Same object as the root; getRoot and loadStateRl return the one view.
   */
  @NonNull
  public final RelativeLayout loadStateRl;

  @NonNull
  public final ProgressBar progress;

  private ItemLoadBinding(@NonNull RelativeLayout rootView, @NonNull TextView hintTv,
      @NonNull RelativeLayout loadStateRl, @NonNull ProgressBar progress) {
    this.rootView = rootView;
    this.hintTv = hintTv;
    this.loadStateRl = loadStateRl;
    this.progress = progress;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLoadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLoadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; attachment to parent follows only if requested.
    View root = inflater.inflate(R.layout.item_load, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLoadBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first missing one, breaks out and reports its id.
    int id;
    missingId: {
      id = R.id.hint_tv;
      TextView hintTv = ViewBindings.findChildViewById(rootView, id);
      if (hintTv == null) {
        break missingId;
      }

      // Taken from the root itself rather than looked up, so id is not updated; a root that is not
      // a RelativeLayout throws ClassCastException here, before progress is checked.
      RelativeLayout loadStateRl = (RelativeLayout) rootView;

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as loadStateRl.
      return new ItemLoadBinding((RelativeLayout) rootView, hintTv, loadStateRl, progress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
