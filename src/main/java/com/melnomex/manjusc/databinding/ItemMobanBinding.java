/*
 * Binds the item_moban layout, rooted at a RelativeLayout, to an ImageView and a second view found
 * by id seleteView. Both inflate overloads delegate to bind, which returns a binding only when
 * both ids are present.
 */
package com.melnomex.manjusc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melnomex.manjusc.R;

public final class ItemMobanBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView img;

  /**
   * Declared as plain View, so a view of any class with this id satisfies bind.
   */
  @NonNull
  public final View seleteView;

  private ItemMobanBinding(@NonNull RelativeLayout rootView, @NonNull ImageView img,
      @NonNull View seleteView) {
    this.rootView = rootView;
    this.img = img;
    this.seleteView = seleteView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMobanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMobanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the root still takes layout params from parent; addView then
    // attaches when attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.item_moban, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMobanBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first missing one, breaks out and reports its id.
    int id;
    missingId: {
      id = R.id.img;
      ImageView img = ViewBindings.findChildViewById(rootView, id);
      if (img == null) {
        break missingId;
      }

      id = R.id.seleteView;
      View seleteView = ViewBindings.findChildViewById(rootView, id);
      if (seleteView == null) {
        break missingId;
      }

      // The cast to RelativeLayout is the only type requirement placed on rootView itself.
      return new ItemMobanBinding((RelativeLayout) rootView, img, seleteView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
