/*
 * Holds direct references to the views of the dialog_time_to_execute layout: a LinearLayout root
 * with one ImageView and three TextViews, exposed as public final fields. Both inflate overloads
 * build the view tree and pass its root to bind. bind finds all four children by id and returns a
 * binding only when each one is present, so no field is ever null.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melnomex.manjusc.R;

public final class DialogTimeToExecuteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView contentCloseBtn;

  @NonNull
  public final TextView contentTxtWn;

  @NonNull
  public final TextView contentTxtWsn;

  @NonNull
  public final TextView tvSure;

  private DialogTimeToExecuteBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView contentCloseBtn, @NonNull TextView contentTxtWn,
      @NonNull TextView contentTxtWsn, @NonNull TextView tvSure) {
    this.rootView = rootView;
    this.contentCloseBtn = contentCloseBtn;
    this.contentTxtWn = contentTxtWn;
    this.contentTxtWsn = contentTxtWsn;
    this.tvSure = tvSure;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTimeToExecuteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTimeToExecuteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets LayoutParams. Attaching by hand lets the method
    // return the binding. When attachToParent is true, the parent must not be null, or addView
    // throws.
    View root = inflater.inflate(R.layout.dialog_time_to_execute, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTimeToExecuteBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so a break out of this labelled block leaves id naming the
    // view that failed, and the later lookups never run.
    missingId: {
      id = R.id.content_close_btn;
      ImageView contentCloseBtn = ViewBindings.findChildViewById(rootView, id);
      if (contentCloseBtn == null) {
        break missingId;
      }

      id = R.id.content_txt_wn;
      TextView contentTxtWn = ViewBindings.findChildViewById(rootView, id);
      if (contentTxtWn == null) {
        break missingId;
      }

      id = R.id.content_txt_wsn;
      TextView contentTxtWsn = ViewBindings.findChildViewById(rootView, id);
      if (contentTxtWsn == null) {
        break missingId;
      }

      id = R.id.tvSure;
      TextView tvSure = ViewBindings.findChildViewById(rootView, id);
      if (tvSure == null) {
        break missingId;
      }

      return new DialogTimeToExecuteBinding((LinearLayout) rootView, contentCloseBtn,
          contentTxtWn, contentTxtWsn, tvSure);
    }
    // If content_txt_wn were absent, id would still hold R.id.content_txt_wn here, and the message
    // would carry its package:type/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
