/*
 * Binds each annotated field of CarInfoSettingView to its view in the inflated layout and connects
 * the six clickable buttons to onViewClicked. The constructor looks up every id inside the source
 * view. Each required lookup throws if the view is absent or of the wrong type, so a layout
 * lacking any of these ids fails at bind time. unbind reverses the work: it nulls the target's
 * fields, then detaches the click listeners through references kept here. A second call to unbind
 * throws.
 */
package com.soltavel.hud.mvp.carInfoSettingsMVP;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soltavel.hud.R;
import com.soltavel.ui.ToolBar;

public class CarInfoSettingView_ViewBinding implements Unbinder {
  /**
   * Non-null while the binding is live. unbind clears it, which is how a repeated unbind is
   * detected.
   */
  private CarInfoSettingView target;

  /**
   * Button references are held apart from the target's fields, so their listeners can still be
   * removed after those fields are nulled.
   */
  private View viewBtnApply;

  private View viewBtnReset;

  private View viewBtnCarSettings;

  private View viewBtnSaveLog;

  private View viewBtnReadLog;

  private View viewBtnFailureAnalysis;

  /**
   * source must be the inflated root, because every id below is searched within it.
   */
  public CarInfoSettingView_ViewBinding(final CarInfoSettingView target, View source) {
    this.target = target;

    // Reused for each clickable button. The button is looked up once, cast into the target's
    // field, remembered for unbind, and then given a click listener.
    View view;
    target.mainScroll = Utils.findRequiredViewAsType(source, R.id.mainScroll, "field 'mainScroll'", ScrollView.class);
    target.uiToolbar = Utils.findRequiredViewAsType(source, R.id.ui_toolbar, "field 'uiToolbar'", ToolBar.class);
    target.edtSpeedAdj = Utils.findRequiredViewAsType(source, R.id.edt_SpeedAdj, "field 'edtSpeedAdj'", EditText.class);
    target.edtFuelConsumption = Utils.findRequiredViewAsType(source, R.id.edt_FuelConsumption, "field 'edtFuelConsumption'", EditText.class);
    target.layFuelTank = Utils.findRequiredViewAsType(source, R.id.lay_FuelTank, "field 'layFuelTank'", LinearLayout.class);
    target.edtFuelTabkSize = Utils.findRequiredViewAsType(source, R.id.edt_FuelTabkSize, "field 'edtFuelTabkSize'", EditText.class);
    target.layDisplacement = Utils.findRequiredViewAsType(source, R.id.lay_Displacement, "field 'layDisplacement'", LinearLayout.class);
    target.edtSafeDrivingPoint = Utils.findRequiredViewAsType(source, R.id.edt_SafeDrivingPoint, "field 'edtSafeDrivingPoint'", EditText.class);
    // The description names both the field and the method, so an error for a missing view shows
    // which binding needed it.
    view = Utils.findRequiredView(source, R.id.btn_Apply, "field 'btnApply' and method 'onViewClicked'");
    target.btnApply = Utils.castView(view, R.id.btn_Apply, "field 'btnApply'", Button.class);
    viewBtnApply = view;
    // The debouncing listener filters rapid repeat clicks before forwarding them, and
    // onViewClicked then applies its own 500 ms gate on top.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_Reset, "field 'btnReset' and method 'onViewClicked'");
    target.btnReset = Utils.castView(view, R.id.btn_Reset, "field 'btnReset'", Button.class);
    viewBtnReset = view;
    // Same pattern as apply. Every button routes to the single onViewClicked, which tells them
    // apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_carSettings, "field 'btnCarSettings' and method 'onViewClicked'");
    target.btnCarSettings = Utils.castView(view, R.id.btn_carSettings, "field 'btnCarSettings'", Button.class);
    viewBtnCarSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.edtDisplacement = Utils.findRequiredViewAsType(source, R.id.edt_displacement, "field 'edtDisplacement'", EditText.class);
    target.SpeedAdjLay = Utils.findRequiredViewAsType(source, R.id.SpeedAdj_lay, "field 'SpeedAdjLay'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btnSaveLog, "field 'btnSaveLog' and method 'onViewClicked'");
    target.btnSaveLog = Utils.castView(view, R.id.btnSaveLog, "field 'btnSaveLog'", Button.class);
    viewBtnSaveLog = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnReadLog, "field 'btnReadLog' and method 'onViewClicked'");
    target.btnReadLog = Utils.castView(view, R.id.btnReadLog, "field 'btnReadLog'", Button.class);
    viewBtnReadLog = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.carinfoView = Utils.findRequiredViewAsType(source, R.id.carinfo_view, "field 'carinfoView'", LinearLayout.class);
    target.layFuelConsumption = Utils.findRequiredViewAsType(source, R.id.lay_FuelConsumption, "field 'layFuelConsumption'", LinearLayout.class);
    target.layCarType = Utils.findRequiredViewAsType(source, R.id.lay_CarType, "field 'layCarType'", LinearLayout.class);
    target.edtCarType = Utils.findRequiredViewAsType(source, R.id.edt_carType, "field 'edtCarType'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnFailureAnalysis, "field 'btnFailureAnalysis' and method 'onViewClicked'");
    target.btnFailureAnalysis = Utils.castView(view, R.id.btnFailureAnalysis, "field 'btnFailureAnalysis'", Button.class);
    viewBtnFailureAnalysis = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.txt_Title, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    CarInfoSettingView target = this.target;
    // Guards against unbinding twice. target is cleared at once, so any later call fails on this
    // line.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the fragment release its views. Any later use of these fields in the
    // fragment throws NullPointerException.
    target.mainScroll = null;
    target.uiToolbar = null;
    target.edtSpeedAdj = null;
    target.edtFuelConsumption = null;
    target.layFuelTank = null;
    target.edtFuelTabkSize = null;
    target.layDisplacement = null;
    target.edtSafeDrivingPoint = null;
    target.btnApply = null;
    target.btnReset = null;
    target.btnCarSettings = null;
    target.edtDisplacement = null;
    target.SpeedAdjLay = null;
    target.btnSaveLog = null;
    target.btnReadLog = null;
    target.carinfoView = null;
    target.layFuelConsumption = null;
    target.layCarType = null;
    target.edtCarType = null;
    target.btnFailureAnalysis = null;
    target.tvTitle = null;

    // Listeners are detached through the kept references, because the target's fields are already
    // null by this point.
    viewBtnApply.setOnClickListener(null);
    viewBtnApply = null;
    viewBtnReset.setOnClickListener(null);
    viewBtnReset = null;
    viewBtnCarSettings.setOnClickListener(null);
    viewBtnCarSettings = null;
    viewBtnSaveLog.setOnClickListener(null);
    viewBtnSaveLog = null;
    viewBtnReadLog.setOnClickListener(null);
    viewBtnReadLog = null;
    viewBtnFailureAnalysis.setOnClickListener(null);
    viewBtnFailureAnalysis = null;
  }
}
