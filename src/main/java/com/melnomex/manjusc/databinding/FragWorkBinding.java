/*
 * Binds the frag_work layout to its action bar, a RelativeLayout with id nodataIv and a
 * RecyclerView, under a ConstraintLayout root. The inflate overloads inflate the layout and then
 * call bind; bind checks the three ids in order and either builds the binding or throws with the
 * first missing id's resource name.
 */
package com.melnomex.manjusc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weltetra.wslib.widget.WActionBar;
import com.melnomex.manjusc.R;

public final class FragWorkBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final WActionBar action;

  /**
   * Typed as RelativeLayout; bind throws ClassCastException if the view with id nodataIv is of
   * another class.
   */
  @NonNull
  public final RelativeLayout nodataIv;

  @NonNull
  public final RecyclerView recyclerView;

  private FragWorkBinding(@NonNull ConstraintLayout rootView, @NonNull WActionBar action,
      @NonNull RelativeLayout nodataIv, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.action = action;
    this.nodataIv = nodataIv;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragWorkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragWorkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and added afterwards only when asked; a true attachToParent with a null
    // parent throws at addView.
    View root = inflater.inflate(R.layout.frag_work, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragWorkBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first missing one, breaks out and reports its id.
    int id;
    missingId: {
      id = R.id.action;
      WActionBar action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }

      id = R.id.nodataIv;
      RelativeLayout nodataIv = ViewBindings.findChildViewById(rootView, id);
      if (nodataIv == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Reached once action, nodataIv and recyclerView are all found; the root must be a
      // ConstraintLayout for the cast.
      return new FragWorkBinding((ConstraintLayout) rootView, action, nodataIv, recyclerView);
    }
    // Because each lookup assigns id first, id here names whichever of the three broke out.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
