/*
 * Binds ReadLogView's toolbar, list, labels and delete-all button from the fragment's root view,
 * and routes delete-all clicks to onViewClicked; unbind clears the fields and the listener.
 */
package com.soltavel.hud.mvp.readLogMVP;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soltavel.hud.R;
import com.soltavel.ui.ToolBar;

public class ReadLogView_ViewBinding implements Unbinder {
  private ReadLogView target;

  private View btnDeleteAllView;

  public ReadLogView_ViewBinding(final ReadLogView target, View source) {
    this.target = target;

    // Every lookup is required, so a layout without one of these ids, or with a view of another
    // type there, throws naming the field.
    target.uiToolbar = Utils.findRequiredViewAsType(source, R.id.ui_toolbar, "field 'uiToolbar'", ToolBar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.selectItem = Utils.findRequiredViewAsType(source, R.id.selectItem, "field 'selectItem'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_deleteAll, "field 'btnDeleteAll' and method 'onViewClicked'");
    // The same view is cast to FrameLayout for the field and kept so unbind can remove its
    // listener.
    target.btnDeleteAll = Utils.castView(view, R.id.btn_deleteAll, "field 'btnDeleteAll'", FrameLayout.class);
    btnDeleteAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked();
      }
    });
    target.tvDeleteAll = Utils.findRequiredViewAsType(source, R.id.tv_deleteAll, "field 'tvDeleteAll'", TextView.class);
  }

  @Override
  public void unbind() {
    ReadLogView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a second unbind throw IllegalStateException.
    this.target = null;

    target.uiToolbar = null;
    target.recyclerView = null;
    target.selectItem = null;
    target.btnDeleteAll = null;
    target.tvDeleteAll = null;

    // Removing the listener keeps the retained button from calling the fragment after its fields
    // are cleared.
    btnDeleteAllView.setOnClickListener(null);
    btnDeleteAllView = null;
  }
}
