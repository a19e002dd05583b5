/*
 * Binds the item_popupwindow layout to four TextViews under a RelativeLayout root: a title, a
 * content text and two views with ids ok and no. inflate delegates to bind, which looks the four
 * up in a fixed order and constructs the binding only once each has been found, otherwise throwing
 * a NullPointerException naming the first missing id.
 */
package com.melnomex.manjusc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melnomex.manjusc.R;

public final class ItemPopupwindowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView hintContentTextView;

  @NonNull
  public final TextView hintTitleTextView;

  @NonNull
  public final TextView no;

  @NonNull
  public final TextView ok;

  /**
   * Called only from bind; the order of the two hint arguments, content before title, must match
   * the call there.
   */
  private ItemPopupwindowBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView hintContentTextView, @NonNull TextView hintTitleTextView,
      @NonNull TextView no, @NonNull TextView ok) {
    this.rootView = rootView;
    this.hintContentTextView = hintContentTextView;
    this.hintTitleTextView = hintTitleTextView;
    this.no = no;
    this.ok = ok;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPopupwindowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPopupwindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached even when attachToParent is true; the addView below performs
    // the attachment, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.item_popupwindow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPopupwindowBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first missing one, breaks out and reports its id.
    int id;
    // When both no and ok are absent, the message names no, because it is looked up first.
    missingId: {
      id = R.id.hintContentTextView;
      TextView hintContentTextView = ViewBindings.findChildViewById(rootView, id);
      if (hintContentTextView == null) {
        break missingId;
      }

      id = R.id.hintTitleTextView;
      TextView hintTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (hintTitleTextView == null) {
        break missingId;
      }

      id = R.id.no;
      TextView no = ViewBindings.findChildViewById(rootView, id);
      if (no == null) {
        break missingId;
      }

      id = R.id.ok;
      TextView ok = ViewBindings.findChildViewById(rootView, id);
      if (ok == null) {
        break missingId;
      }

      return new ItemPopupwindowBinding((RelativeLayout) rootView, hintContentTextView,
          hintTitleTextView, no, ok);
    }
    // id holds the last id tried before the break, which is the missing one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
