/*
 * Connects ViewLastOBDInfoView's annotated fields to views found by id in the inflated layout, and
 * sends Ok button clicks to onViewClicked. unbind reverses each of these assignments. The
 * constructor uses the findRequiredView helpers, which throw IllegalStateException when an id is
 * missing or has the wrong class. The layout must therefore contain all thirteen ids with matching
 * view types.
 */
package com.ma.pontus.obdSupport.viewLastOBDInfo;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soltavel.ui.ToolBar;
import com.ma.pontus.R;

public class ViewLastOBDInfoView_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. unbind clears it and uses null to detect a repeated
   * call.
   */
  private ViewLastOBDInfoView target;

  /**
   * Kept separately so unbind can still remove the listener after target.btnOk has been set to
   * null.
   */
  private View btnOkView;

  public ViewLastOBDInfoView_ViewBinding(final ViewLastOBDInfoView target, View source) {
    this.target = target;

    View view;
    // The quoted field description appears only in the exception message when the lookup fails.
    target.uiToolbar = Utils.findRequiredViewAsType(source, R.id.ui_toolbar, "field 'uiToolbar'", ToolBar.class);
    target.tvMaker = Utils.findRequiredViewAsType(source, R.id.tv_maker, "field 'tvMaker'", TextView.class);
    target.tvModel = Utils.findRequiredViewAsType(source, R.id.tv_model, "field 'tvModel'", TextView.class);
    target.tvYear = Utils.findRequiredViewAsType(source, R.id.tv_year, "field 'tvYear'", TextView.class);
    target.tvFuelType = Utils.findRequiredViewAsType(source, R.id.tv_FuelType, "field 'tvFuelType'", TextView.class);
    target.tvDisplacement = Utils.findRequiredViewAsType(source, R.id.tv_Displacement, "field 'tvDisplacement'", TextView.class);
    target.tvModelFe = Utils.findRequiredViewAsType(source, R.id.tv_ModelFe, "field 'tvModelFe'", TextView.class);
    target.tvModelCapacity = Utils.findRequiredViewAsType(source, R.id.tv_ModelCapacity, "field 'tvModelCapacity'", TextView.class);
    target.tvModelLength = Utils.findRequiredViewAsType(source, R.id.tv_ModelLength, "field 'tvModelLength'", TextView.class);
    target.tvModelClass = Utils.findRequiredViewAsType(source, R.id.tv_ModelClass, "field 'tvModelClass'", TextView.class);
    // The button is looked up once as a plain View. That same object is cast to Button and
    // receives the click listener.
    view = Utils.findRequiredView(source, R.id.btn_Ok, "field 'btnOk' and method 'onViewClicked'");
    target.btnOk = Utils.castView(view, R.id.btn_Ok, "field 'btnOk'", Button.class);
    btnOkView = view;
    // The debouncing listener drops further clicks until the main thread re-enables it, so a fast
    // double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.mainScroll = Utils.findRequiredViewAsType(source, R.id.mainScroll, "field 'mainScroll'", ScrollView.class);
    target.carinfoView = Utils.findRequiredViewAsType(source, R.id.carinfo_view, "field 'carinfoView'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ViewLastOBDInfoView target = this.target;
    // A second unbind on the same binding throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields are set to null, so the binding no longer references
    // the fragment.
    this.target = null;

    target.uiToolbar = null;
    target.tvMaker = null;
    target.tvModel = null;
    target.tvYear = null;
    target.tvFuelType = null;
    target.tvDisplacement = null;
    target.tvModelFe = null;
    target.tvModelCapacity = null;
    target.tvModelLength = null;
    target.tvModelClass = null;
    target.btnOk = null;
    target.mainScroll = null;
    target.carinfoView = null;

    // Removing the listener releases the anonymous class, which holds the target.
    btnOkView.setOnClickListener(null);
    btnOkView = null;
  }
}
