/*
 * Binds the views of a HomeSubView layout to the HomeSubView's fields and wires their click
 * handling, then undoes both on request. The constructor looks up each view in the source
 * hierarchy by resource id and checks its class before storing it on the target. Clickable views
 * also get a debouncing listener that forwards to the target's onViewClicked. This class keeps its
 * own references to those clickable views so that unbind can remove their listeners after the
 * target's fields are cleared. Build one binding per inflated layout and call unbind once, when
 * that hierarchy is discarded.
 */
package com.soltavel.hud.mvp.homeSubViewMVP;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soltavel.hud.R;
import com.soltavel.ui.ToolBar;

public class HomeSubView_ViewBinding implements Unbinder {
  /**
   * The HomeSubView whose fields are filled in; it is set to null by unbind, which is how a second
   * unbind call is detected.
   */
  private HomeSubView target;

  /**
   * Each of these fields holds one clickable view whose listener unbind must remove; they are kept
   * apart from the target's fields because those are nulled first.
   */
  private View view7f0902bd;

  private View view7f0902be;

  private View view7f0902c3;

  private View view7f09005a;

  private View view7f090088;

  private View view7f090086;

  private View view7f0902ae;

  private View view7f0902ad;

  private View view7f0902a3;

  private View view7f09008c;

  /**
   * The Utils lookups throw if an id is missing from source or the view found is not of the
   * requested class, so a layout change that drops or retypes one of these views fails here
   * instead of leaving a null field. The quoted strings only appear in that error message.
   */
  public HomeSubView_ViewBinding(HomeSubView target, View source) {
    this.target = target;

    // Scratch reference reused for each clickable view, so the same view can be cast into the
    // target field and also kept for unbind.
    View view;
    target.uiToolbar = Utils.findRequiredViewAsType(source, R.id.ui_toolbar, "field 'uiToolbar'", ToolBar.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.txt_Title, "field 'mTitle'", TextView.class);
    target.contentFrame = Utils.findRequiredViewAsType(source, R.id.contentFrame, "field 'contentFrame'", FrameLayout.class);
    // Clickable views take two steps: findRequiredView fetches the plain View, castView checks its
    // type for the field, and the uncast view is then stored for later listener removal.
    view = Utils.findRequiredView(source, R.id.viewImprint, "field 'viewImprint' and method 'onViewClicked'");
    target.viewImprint = Utils.castView(view, R.id.viewImprint, "field 'viewImprint'", LinearLayout.class);
    view7f0902bd = view;
    // The listener captures the constructor's target parameter, not this.target, so clicks keep
    // reaching the HomeSubView until unbind removes the listener; debouncing drops a rapid repeat
    // click instead of delivering it twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every clickable view shares this one handler, which has to tell them apart by the view
        // passed in.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.viewLegal, "field 'viewLegal' and method 'onViewClicked'");
    target.viewLegal = Utils.castView(view, R.id.viewLegal, "field 'viewLegal'", LinearLayout.class);
    view7f0902be = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.viewSoftware, "field 'viewSoftware' and method 'onViewClicked'");
    target.viewSoftware = Utils.castView(view, R.id.viewSoftware, "field 'viewSoftware'", LinearLayout.class);
    view7f0902c3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // These divider views are bound as plain View with no cast, so any view class in the layout is
    // accepted for them.
    target.line = Utils.findRequiredView(source, R.id.line, "field 'line'");
    target.lineImprint = Utils.findRequiredView(source, R.id.lineImprint, "field 'lineImprint'");
    target.lineLegal = Utils.findRequiredView(source, R.id.lineLegal, "field 'lineLegal'");
    target.lineSoftware = Utils.findRequiredView(source, R.id.lineSoftware, "field 'lineSoftware'");
    target.ivImprint = Utils.findRequiredViewAsType(source, R.id.iv_Imprint, "field 'ivImprint'", ImageView.class);
    target.ivLegal = Utils.findRequiredViewAsType(source, R.id.iv_Legal, "field 'ivLegal'", ImageView.class);
    target.ivSoftware = Utils.findRequiredViewAsType(source, R.id.iv_Software, "field 'ivSoftware'", ImageView.class);
    target.bottomBar = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field 'bottomBar'", LinearLayout.class);
    // lay_Imprint must be a RelativeLayout, while the other two section layouts are LinearLayouts;
    // changing its tag in the layout makes this lookup throw.
    target.layImprint = Utils.findRequiredViewAsType(source, R.id.lay_Imprint, "field 'layImprint'", RelativeLayout.class);
    target.layLegal = Utils.findRequiredViewAsType(source, R.id.lay_Legal, "field 'layLegal'", LinearLayout.class);
    target.laySoftware = Utils.findRequiredViewAsType(source, R.id.lay_Software, "field 'laySoftware'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.app_version, "field 'appVersion' and method 'onViewClicked'");
    target.appVersion = Utils.castView(view, R.id.app_version, "field 'appVersion'", TextView.class);
    view7f09005a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.appMicom = Utils.findRequiredViewAsType(source, R.id.app_Micom, "field 'appMicom'", TextView.class);
    target.appUI = Utils.findRequiredViewAsType(source, R.id.app_UI, "field 'appUI'", TextView.class);
    target.appBLE = Utils.findRequiredViewAsType(source, R.id.app_BLE, "field 'appBLE'", TextView.class);
    target.appLIN = Utils.findRequiredViewAsType(source, R.id.app_LIN, "field 'appLIN'", TextView.class);
    target.textNote = Utils.findRequiredViewAsType(source, R.id.text_note, "field 'textNote'", TextView.class);
    // The manual button is the only view bound to two handlers.
    view = Utils.findRequiredView(source, R.id.btn_manual, "field 'btnManual', method 'onViewClicked', and method 'onViewClicked'");
    target.btnManual = Utils.castView(view, R.id.btn_manual, "field 'btnManual'", Button.class);
    view7f090088 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Both overloads run on every click, in this order: the one taking the view first, then
        // the one with no arguments.
        target.onViewClicked(p0);
        target.onViewClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_fwUpdate, "field 'btnFwUpdate' and method 'onViewClicked'");
    target.btnFwUpdate = Utils.castView(view, R.id.btn_fwUpdate, "field 'btnFwUpdate'", Button.class);
    view7f090086 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.appOBDII = Utils.findRequiredViewAsType(source, R.id.app_OBDII, "field 'appOBDII'", TextView.class);
    target.appOBDData = Utils.findRequiredViewAsType(source, R.id.app_OBD_DB, "field 'appOBDData'", TextView.class);
    target.layMCAN = Utils.findRequiredViewAsType(source, R.id.lay_MCAN, "field 'layMCAN'", LinearLayout.class);
    target.appMCAN = Utils.findRequiredViewAsType(source, R.id.app_MCAN, "field 'appMCAN'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_term_of_uses, "field 'tvTermOfUses' and method 'onViewClicked'");
    target.tvTermOfUses = Utils.castView(view, R.id.tv_term_of_uses, "field 'tvTermOfUses'", TextView.class);
    view7f0902ae = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_privacy, "field 'tvPrivacy' and method 'onViewClicked'");
    target.tvPrivacy = Utils.castView(view, R.id.tv_privacy, "field 'tvPrivacy'", TextView.class);
    view7f0902ad = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_license, "field 'tvLicense' and method 'onViewClicked'");
    target.tvLicense = Utils.castView(view, R.id.tv_license, "field 'tvLicense'", TextView.class);
    view7f0902a3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.flImprint = Utils.findRequiredViewAsType(source, R.id.fl_ImPrintItem, "field 'flImprint'", FrameLayout.class);
    target.scrollViewTermOfUse = Utils.findRequiredViewAsType(source, R.id.scrollViewTermOfUse, "field 'scrollViewTermOfUse'", ScrollView.class);
    target.flTermOfUse = Utils.findRequiredViewAsType(source, R.id.fl_termOfUseItem, "field 'flTermOfUse'", FrameLayout.class);
    target.scrollViewPrivacy2 = Utils.findRequiredViewAsType(source, R.id.scrollViewPrivacy2, "field 'scrollViewPrivacy2'", ScrollView.class);
    target.flPrivacy = Utils.findRequiredViewAsType(source, R.id.fl_privacyItem, "field 'flPrivacy'", FrameLayout.class);
    target.scrollViewLicense2 = Utils.findRequiredViewAsType(source, R.id.scrollViewLicense2, "field 'scrollViewLicense2'", ScrollView.class);
    target.flLicense = Utils.findRequiredViewAsType(source, R.id.fl_licenseItem, "field 'flLicense'", FrameLayout.class);
    target.tvImprint = Utils.findRequiredViewAsType(source, R.id.tv_ImPrint, "field 'tvImprint'", TextView.class);
    target.tvLegal = Utils.findRequiredViewAsType(source, R.id.tv_Legal, "field 'tvLegal'", TextView.class);
    target.tvSoftware = Utils.findRequiredViewAsType(source, R.id.tv_Software, "field 'tvSoftware'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_settingUpdate, "field 'buttonSettingUpdate' and method 'onViewClicked'");
    target.buttonSettingUpdate = Utils.castView(view, R.id.btn_settingUpdate, "field 'buttonSettingUpdate'", Button.class);
    view7f09008c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Releases everything the constructor set up; a second call throws IllegalStateException because
   * the first call cleared target.
   */
  @Override
  public void unbind() {
    HomeSubView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before any other step so that any later unbind call hits the guard above.
    this.target = null;

    // Nulling the target's fields drops its references to the discarded views; HomeSubView code
    // that reads them after unbind gets null.
    target.uiToolbar = null;
    target.mTitle = null;
    target.contentFrame = null;
    target.viewImprint = null;
    target.viewLegal = null;
    target.viewSoftware = null;
    target.line = null;
    target.lineImprint = null;
    target.lineLegal = null;
    target.lineSoftware = null;
    target.ivImprint = null;
    target.ivLegal = null;
    target.ivSoftware = null;
    target.bottomBar = null;
    target.layImprint = null;
    target.layLegal = null;
    target.laySoftware = null;
    target.appVersion = null;
    target.appMicom = null;
    target.appUI = null;
    target.appBLE = null;
    target.appLIN = null;
    target.textNote = null;
    target.btnManual = null;
    target.btnFwUpdate = null;
    target.appOBDII = null;
    target.appOBDData = null;
    target.layMCAN = null;
    target.appMCAN = null;
    target.tvTermOfUses = null;
    target.tvPrivacy = null;
    target.tvLicense = null;
    target.flImprint = null;
    target.scrollViewTermOfUse = null;
    target.flTermOfUse = null;
    target.scrollViewPrivacy2 = null;
    target.flPrivacy = null;
    target.scrollViewLicense2 = null;
    target.flLicense = null;
    target.tvImprint = null;
    target.tvLegal = null;
    target.tvSoftware = null;
    target.buttonSettingUpdate = null;

    // Removing each listener drops the view's reference to the anonymous listener, and with it the
    // captured HomeSubView; the held view is then released as well.
    view7f0902bd.setOnClickListener(null);
    view7f0902bd = null;
    view7f0902be.setOnClickListener(null);
    view7f0902be = null;
    view7f0902c3.setOnClickListener(null);
    view7f0902c3 = null;
    view7f09005a.setOnClickListener(null);
    view7f09005a = null;
    view7f090088.setOnClickListener(null);
    view7f090088 = null;
    view7f090086.setOnClickListener(null);
    view7f090086 = null;
    view7f0902ae.setOnClickListener(null);
    view7f0902ae = null;
    view7f0902ad.setOnClickListener(null);
    view7f0902ad = null;
    view7f0902a3.setOnClickListener(null);
    view7f0902a3 = null;
    view7f09008c.setOnClickListener(null);
    view7f09008c = null;
  }
}
