/*
 * Binds FailureAnalysisView's annotated fields and its click handler. The constructor looks up
 * each required view in source, casts it to the field's type and stores it on the target. Back and
 * refresh get debouncing listeners that forward to onViewClicked. unbind reverses all of this,
 * nulling the target's fields and detaching both listeners.
 */
package com.soltavel.hud.mvp.failureAnalysisMVP;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soltavel.hud.R;
import com.soltavel.ui.ToolBar;

public class FailureAnalysisView_ViewBinding implements Unbinder {
  private FailureAnalysisView target;

  private View btnBackView;
  private View btnRefeshView;

  public FailureAnalysisView_ViewBinding(final FailureAnalysisView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or has a different type, and the message
    // names the field.
    target.uiToolbar = Utils.findRequiredViewAsType(source, R.id.ui_toolbar, "field 'uiToolbar'", ToolBar.class);
    target.selectItem = Utils.findRequiredViewAsType(source, R.id.selectItem, "field 'selectItem'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'onViewClicked'");
    target.btnBack = Utils.castView(view, R.id.btn_back, "field 'btnBack'", Button.class);
    // The raw view is kept so unbind can detach its listener after the target's field is nulled.
    btnBackView = view;
    // ButterKnife's DebouncingOnClickListener suppresses rapid repeated clicks before calling
    // doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_refesh, "field 'btnRefesh' and method 'onViewClicked'");
    target.btnRefesh = Utils.castView(view, R.id.btn_refesh, "field 'btnRefesh'", Button.class);
    btnRefeshView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    FailureAnalysisView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is nulled first, so a second unbind fails the check above with
    // IllegalStateException.
    this.target = null;

    target.uiToolbar = null;
    target.selectItem = null;
    target.recyclerView = null;
    target.btnBack = null;
    target.btnRefesh = null;

    btnBackView.setOnClickListener(null);
    btnBackView = null;
    btnRefeshView.setOnClickListener(null);
    btnRefeshView = null;
  }
}
