/*
 * Binds the views of a HomeView's inflated layout into its fields and routes taps from five of
 * them to the single target.onViewClicked(View) handler. The constructor looks up each view by id
 * and fails if one is missing. Five views get debounced click listeners and are kept in this
 * object's own fields. unbind() must come after construction and only once: it clears the target's
 * fields and detaches those listeners.
 */
package com.soltavel.hud.mvp.homeMVP;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soltavel.hud.R;
import com.soltavel.ui.Checkbox;

public class HomeView_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind(); a null value marks the binding as already
   * released.
   */
  private HomeView target;

  /**
   * Holds the clickable views separately from the target's fields so unbind() can still remove
   * their listeners after the target fields are nulled.
   */
  private View hudSettingsView;
  private View carInfoSettingsView;
  private View viewImprint;
  private View viewLegal;
  private View viewSoftware;

  public HomeView_ViewBinding(HomeView target, View source) {
    this.target = target;

    // findRequiredView throws if the id is absent from source, so the layout must contain every id
    // bound here.
    View view = Utils.findRequiredView(source, R.id.btn_HUDSettings, "field 'btnHUDSettings' and method 'onViewClicked'");
    target.btnHUDSettings = Utils.castView(
          view,
          R.id.btn_HUDSettings,
          "field 'btnHUDSettings'",
          LinearLayout.class);
    hudSettingsView = view;
    // Butter Knife's DebouncingOnClickListener filters rapid repeat clicks before doClick runs, so
    // a quick double tap reaches onViewClicked once.
    hudSettingsView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // Each of the five listeners passes the clicked view, so the target tells them apart by
        // id.
        target.onViewClicked(clickedView);
      }
    });

    view = Utils.findRequiredView(source, R.id.btn_CarInfoSettings, "field 'btnCarInfoSettings' and method 'onViewClicked'");
    target.btnCarInfoSettings = Utils.castView(
          view,
          R.id.btn_CarInfoSettings,
          "field 'btnCarInfoSettings'",
          LinearLayout.class);
    carInfoSettingsView = view;
    carInfoSettingsView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });

    view = Utils.findRequiredView(source, R.id.viewImprint, "field 'viewImprint' and method 'onViewClicked'");
    target.viewImprint = Utils.castView(
          view,
          R.id.viewImprint,
          "field 'viewImprint'",
          LinearLayout.class);
    viewImprint = view;
    viewImprint.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });

    view = Utils.findRequiredView(source, R.id.viewLegal, "field 'viewLegal' and method 'onViewClicked'");
    target.viewLegal = Utils.castView(
          view,
          R.id.viewLegal,
          "field 'viewLegal'",
          LinearLayout.class);
    viewLegal = view;
    viewLegal.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });

    view = Utils.findRequiredView(source, R.id.viewSoftware, "field 'viewSoftware' and method 'onViewClicked'");
    target.viewSoftware = Utils.castView(
          view,
          R.id.viewSoftware,
          "field 'viewSoftware'",
          LinearLayout.class);
    viewSoftware = view;
    viewSoftware.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });

    // The rest are bound as plain fields without listeners, so taps on them do not reach
    // onViewClicked through this binding.
    target.btnNavigation = Utils.findRequiredViewAsType(source, R.id.btn_navigation, "field 'btnNavigation'", LinearLayout.class);

    target.cbNavigationAutostart = Utils.findRequiredViewAsType(source, R.id.cb_navigation_autostart, "field 'cbNavigationAutostart'", Checkbox.class);

    target.tvHomeSettings = Utils.findRequiredViewAsType(source, R.id.tv_homeSettings, "field 'tvHomeSettings'", TextView.class);

    target.tvHomeCarInfo = Utils.findRequiredViewAsType(source, R.id.tv_homeCarInfo, "field 'tvHomeCarInfo'", TextView.class);

    target.tvHomeNavigation = Utils.findRequiredViewAsType(source, R.id.tv_homeNavigation, "field 'tvHomeNavigation'", TextView.class);

    target.tvHomeImprint = Utils.findRequiredViewAsType(source, R.id.tv_homeImprint, "field 'tvHomeImprint'", TextView.class);

    target.tvHomeLegal = Utils.findRequiredViewAsType(source, R.id.tv_homeLegal, "field 'tvHomeLegal'", TextView.class);

    target.tvHomeSoftware = Utils.findRequiredViewAsType(source, R.id.tv_homeSoftware, "field 'tvHomeSoftware'", TextView.class);

    target.layNavigationAutostart = Utils.findRequiredViewAsType(source, R.id.lay_navigation_autostart, "field 'layNavigationAutostart'", FrameLayout.class);
  }

  /**
   * Releases everything the constructor set up so the target holds no view references after its
   * view is gone.
   */
  @Override
  public void unbind() {
    HomeView target = this.target;
    // A second call finds target already null and throws, so callers must unbind once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling this.target first means the check above fails on any later call, even if a step
    // below throws.
    this.target = null;

    target.btnHUDSettings = null;
    target.btnCarInfoSettings = null;
    target.viewImprint = null;
    target.viewLegal = null;
    target.viewSoftware = null;
    target.btnNavigation = null;
    target.cbNavigationAutostart = null;
    target.tvHomeSettings = null;
    target.tvHomeCarInfo = null;
    target.tvHomeNavigation = null;
    target.tvHomeImprint = null;
    target.tvHomeLegal = null;
    target.tvHomeSoftware = null;
    target.layNavigationAutostart = null;

    // Removing listeners before dropping the references stops clicks on views that outlive the
    // binding from calling back into the old target.
    hudSettingsView.setOnClickListener(null);
    hudSettingsView = null;
    carInfoSettingsView.setOnClickListener(null);
    carInfoSettingsView = null;
    viewImprint.setOnClickListener(null);
    viewImprint = null;
    viewLegal.setOnClickListener(null);
    viewLegal = null;
    viewSoftware.setOnClickListener(null);
    viewSoftware = null;
  }
}
