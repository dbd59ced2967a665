/*
 * Binds CarInfoSelectDBView's toolbar and recycler view from the inflated layout, throwing while
 * binding if either id is missing, and clears both fields again on unbind.
 */
package com.ma.pontus.obdSupport.carInfoSelectDbMVP;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.soltavel.ui.ToolBar;
import com.ma.pontus.R;

public class CarInfoSelectDBView_ViewBinding implements Unbinder {
  private CarInfoSelectDBView target;

  public CarInfoSelectDBView_ViewBinding(CarInfoSelectDBView target, View source) {
    this.target = target;

    target.uiToolbar = Utils.findRequiredViewAsType(source, R.id.ui_toolbar, "field 'uiToolbar'", ToolBar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    CarInfoSelectDBView target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.uiToolbar = null;
    target.recyclerView = null;
  }
}
