/*
 * Wires a SettingView to its layout. The constructor looks up each required view in the source
 * hierarchy, casts it and stores it in the matching field of the target, then attaches debounced
 * click handlers to the reset and search-again controls. unbind() reverses this by clearing the
 * target's fields and removing both listeners. The constructor must run after the layout is
 * inflated, because every lookup is required and fails on a missing id or a wrong type, and each
 * binding can be unbound only once.
 */
package com.soltavel.hud.mvp.hudSettingsMVP;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soltavel.hud.R;
import com.soltavel.ui.BrightnessSeekbar;
import com.soltavel.ui.Checkbox;
import com.soltavel.ui.DisplayAngleSeekbar;
import com.soltavel.ui.Radio;
import com.soltavel.ui.ToolBar;
import com.soltavel.ui.slideshow.Slideshow_Carousel;

public class SettingView_ViewBinding implements Unbinder {
  /**
   * Held until unbind(), which nulls it and then treats null as the mark that the binding is
   * already cleared.
   */
  private SettingView target;

  /**
   * Kept so that unbind() can remove the click listener from the exact view it was set on.
   */
  private View viewBtnReset;

  private View viewBtnSearchAgain;

  public SettingView_ViewBinding(final SettingView target, View source) {
    this.target = target;

    View view;
    // Each findRequiredViewAsType call throws if the id is absent from source or the view is not
    // of the given class; the quoted string names the field in that error.
    target.cbFailureAnalysis = Utils.findRequiredViewAsType(source, R.id.cb_FailureAnalysis, "field 'cbFailureAnalysis'", Checkbox.class);
    target.layFailureAnalysis = Utils.findRequiredViewAsType(source, R.id.lay_FailureAnalysis, "field 'layFailureAnalysis'", LinearLayout.class);
    target.sbBrightness = Utils.findRequiredViewAsType(source, R.id.sbBrightness, "field 'sbBrightness'", BrightnessSeekbar.class);
    target.slideShow = Utils.findRequiredViewAsType(source, R.id.slideShow, "field 'slideShow'", Slideshow_Carousel.class);
    target.raKmAndMetter = Utils.findRequiredViewAsType(source, R.id.raKmAndMeter, "field 'raKmAndMetter'", Radio.class);
    target.raMileAndYard = Utils.findRequiredViewAsType(source, R.id.raMileAndYard, "field 'raMileAndYard'", Radio.class);
    target.layNavigationSelection = Utils.findRequiredViewAsType(source, R.id.lay_NavigationSelection, "field 'layNavigationSelection'", LinearLayout.class);
    target.raCan = Utils.findRequiredViewAsType(source, R.id.raCan, "field 'raCan'", Radio.class);
    target.raMappy = Utils.findRequiredViewAsType(source, R.id.raMappy, "field 'raMappy'", Radio.class);
    target.raDPF = Utils.findRequiredViewAsType(source, R.id.raDPF, "field 'raDPF'", Radio.class);
    target.mainScroll = Utils.findRequiredViewAsType(source, R.id.mainScroll, "field 'mainScroll'", ScrollView.class);
    target.layTimeMode = Utils.findRequiredViewAsType(source, R.id.lay_TimeMode, "field 'layTimeMode'", LinearLayout.class);
    target.raArrivalTime = Utils.findRequiredViewAsType(source, R.id.raArrivalTime, "field 'raArrivalTime'", Radio.class);
    target.raTime = Utils.findRequiredViewAsType(source, R.id.raTime, "field 'raTime'", Radio.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.ui_toolbar, "field 'toolbar'", ToolBar.class);
    // Looked up first as a plain View so that the same reference can both be cast into the field
    // and receive the listener.
    view = Utils.findRequiredView(source, R.id.btnReset, "field 'btnReset' and method 'onViewClicked'");
    target.btnReset = Utils.castView(view, R.id.btnReset, "field 'btnReset'", Button.class);
    viewBtnReset = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so one press reaches onViewClicked
    // once, with the clicked view passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.lv_listBle = Utils.findRequiredViewAsType(source, R.id.list_ble, "field 'lv_listBle'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_search_again, "field 'btnSearchAgain' and method 'onViewClicked'");
    target.btnSearchAgain = Utils.castView(view, R.id.btn_search_again, "field 'btnSearchAgain'", LinearLayout.class);
    viewBtnSearchAgain = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // Unlike the reset button, this calls the no-argument onViewClicked overload, so the
        // handler receives no view to tell the source apart.
        target.onViewClicked();
      }
    });
    target.sbDisplay = Utils.findRequiredViewAsType(source, R.id.sbDisplay, "field 'sbDisplay'", DisplayAngleSeekbar.class);
    target.cbUseHub = Utils.findRequiredViewAsType(source, R.id.cb_UseHub, "field 'cbUseHub'", Checkbox.class);
    target.layFuelDisplayOptions = Utils.findRequiredViewAsType(source, R.id.lay_fuelDisplayOptions, "field 'layFuelDisplayOptions'", LinearLayout.class);
    target.raRemainFuel = Utils.findRequiredViewAsType(source, R.id.raRemainFuel, "field 'raRemainFuel'", Radio.class);
    target.raPossibleDistance = Utils.findRequiredViewAsType(source, R.id.raPossibleDistance, "field 'raPossibleDistance'", Radio.class);
    target.raTemperatureOfCoolant = Utils.findRequiredViewAsType(source, R.id.raTemperature_of_coolant, "field 'raTemperatureOfCoolant'", Radio.class);
    target.textView_someCar = Utils.findRequiredViewAsType(source, R.id.text_someCar, "field 'textView_someCar'", TextView.class);
    target.raDrivingDistance = Utils.findRequiredViewAsType(source, R.id.raDrivingDistance, "field 'raDrivingDistance'", Radio.class);
    target.raDrivingTime = Utils.findRequiredViewAsType(source, R.id.raDrivingTime, "field 'raDrivingTime'", Radio.class);
    target.cbBatteryCharge = Utils.findRequiredViewAsType(source, R.id.cb_BatteryCharge, "field 'cbBatteryCharge'", Checkbox.class);
    target.laySecondGuide = Utils.findRequiredViewAsType(source, R.id.lay_SecondGuide, "field 'laySecondGuide'", LinearLayout.class);
    target.cbSecondGuide = Utils.findRequiredViewAsType(source, R.id.cb_SecondGuide, "field 'cbSecondGuide'", Checkbox.class);
    target.cbAverageMileage = Utils.findRequiredViewAsType(source, R.id.cb_AverageMileage, "field 'cbAverageMileage'", Checkbox.class);
    target.cbDemo = Utils.findRequiredViewAsType(source, R.id.cbDemo, "field 'cbDemo'", Checkbox.class);
    target.cbFlueDisplayUse = Utils.findRequiredViewAsType(source, R.id.cb_FlueDisplayUse, "field 'cbFlueDisplayUse'", Checkbox.class);
    target.cbDrivingInfoUse = Utils.findRequiredViewAsType(source, R.id.cb_DrivingInfoUse, "field 'cbDrivingInfoUse'", Checkbox.class);
    target.layAverageFuel = Utils.findRequiredViewAsType(source, R.id.lay_averageFuel, "field 'layAverageFuel'", LinearLayout.class);
    target.txtFindlistsize = Utils.findRequiredViewAsType(source, R.id.txt_findlistsize, "field 'txtFindlistsize'", TextView.class);
    target.tvSettingSearch = Utils.findRequiredViewAsType(source, R.id.tv_SettingSearch, "field 'tvSettingSearch'", TextView.class);
  }

  @Override
  public void unbind() {
    SettingView target = this.target;
    // A second unbind() finds target already null and throws here, so each binding must be unbound
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the fields are cleared, so a repeat call is caught by the check above even if
    // this one fails partway.
    this.target = null;

    target.cbFailureAnalysis = null;
    target.layFailureAnalysis = null;
    target.sbBrightness = null;
    target.slideShow = null;
    target.raKmAndMetter = null;
    target.raMileAndYard = null;
    target.layNavigationSelection = null;
    target.raCan = null;
    target.raMappy = null;
    target.raDPF = null;
    target.mainScroll = null;
    target.layTimeMode = null;
    target.raArrivalTime = null;
    target.raTime = null;
    target.toolbar = null;
    target.btnReset = null;
    target.lv_listBle = null;
    target.btnSearchAgain = null;
    target.sbDisplay = null;
    target.cbUseHub = null;
    target.layFuelDisplayOptions = null;
    target.raRemainFuel = null;
    target.raPossibleDistance = null;
    target.raTemperatureOfCoolant = null;
    target.textView_someCar = null;
    target.raDrivingDistance = null;
    target.raDrivingTime = null;
    target.cbBatteryCharge = null;
    target.laySecondGuide = null;
    target.cbSecondGuide = null;
    target.cbAverageMileage = null;
    target.cbDemo = null;
    target.cbFlueDisplayUse = null;
    target.cbDrivingInfoUse = null;
    target.layAverageFuel = null;
    target.txtFindlistsize = null;
    target.tvSettingSearch = null;

    // Removing the listeners stops these views from holding handlers that still reference the
    // target.
    viewBtnReset.setOnClickListener(null);
    viewBtnReset = null;
    viewBtnSearchAgain.setOnClickListener(null);
    viewBtnSearchAgain = null;
  }
}
