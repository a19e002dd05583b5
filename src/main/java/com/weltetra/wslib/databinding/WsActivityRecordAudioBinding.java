/*
 * Binds the record-audio screen's four views, an action bar and three TextViews, under a
 * LinearLayout root. Either inflate overload passes the root to bind. bind resolves
 * ws_record_action, ws_record_button, ws_record_time and ws_record_tip in that order and throws on
 * the first missing id, so callers can use every field without null checks.
 */
package com.weltetra.wslib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weltetra.wslib.R;
import com.weltetra.wslib.widget.WActionBar;

/**
 * Holds the views of R.layout.ws_activity_record_audio under a LinearLayout root. All four ids
 * are required.
 */
public final class WsActivityRecordAudioBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WActionBar wsRecordAction;

  @NonNull
  public final TextView wsRecordButton;

  @NonNull
  public final TextView wsRecordTime;

  @NonNull
  public final TextView wsRecordTip;

  private WsActivityRecordAudioBinding(@NonNull LinearLayout rootView,
      @NonNull WActionBar wsRecordAction, @NonNull TextView wsRecordButton,
      @NonNull TextView wsRecordTime, @NonNull TextView wsRecordTip) {
    this.rootView = rootView;
    this.wsRecordAction = wsRecordAction;
    this.wsRecordButton = wsRecordButton;
    this.wsRecordTime = wsRecordTime;
    this.wsRecordTip = wsRecordTip;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WsActivityRecordAudioBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching, so the returned root is not
    // yet part of any view tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WsActivityRecordAudioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ws_activity_record_audio, parent, false);
    // Only this branch attaches, since the inflater call above never does. A null parent here
    // throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WsActivityRecordAudioBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this block skips the constructor and leaves id at the lookup that returned
    // null.
    missingId: {
      id = R.id.ws_record_action;
      WActionBar wsRecordAction = ViewBindings.findChildViewById(rootView, id);
      if (wsRecordAction == null) {
        break missingId;
      }

      id = R.id.ws_record_button;
      TextView wsRecordButton = ViewBindings.findChildViewById(rootView, id);
      if (wsRecordButton == null) {
        break missingId;
      }

      id = R.id.ws_record_time;
      TextView wsRecordTime = ViewBindings.findChildViewById(rootView, id);
      if (wsRecordTime == null) {
        break missingId;
      }

      id = R.id.ws_record_tip;
      TextView wsRecordTip = ViewBindings.findChildViewById(rootView, id);
      if (wsRecordTip == null) {
        break missingId;
      }

      // Every lookup succeeded. The root must itself be a LinearLayout, or this cast throws
      // ClassCastException.
      return new WsActivityRecordAudioBinding((LinearLayout) rootView, wsRecordAction,
          wsRecordButton, wsRecordTime, wsRecordTip);
    }
    // getResourceName turns the numeric id into its resource name, so if ws_record_time is
    // missing, the message names ws_record_time rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
