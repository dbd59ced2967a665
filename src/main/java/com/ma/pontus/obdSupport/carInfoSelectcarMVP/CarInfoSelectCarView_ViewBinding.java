/*
 * Connects CarInfoSelectCarView's fields to the inflated layout: a toolbar, nine groups of text
 * view, spinner and table row, a current-settings label and three buttons, and sends clicks on the
 * confirm, cancel and last-OBD-info buttons to the view's onViewClicked. Every lookup is required,
 * so a missing id fails while binding. unbind reverses all of it, nulling each field and removing
 * the three listeners it keeps in its own fields.
 */
package com.ma.pontus.obdSupport.carInfoSelectcarMVP;

import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soltavel.ui.ToolBar;
import com.ma.pontus.R;

public class CarInfoSelectCarView_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; null marks the bindings as already cleared.
   */
  private CarInfoSelectCarView target;

  /**
   * Kept here so unbind can still detach the confirm listener after the target's mBtnConfirm field
   * has been nulled.
   */
  private View btnConfirmView;

  private View btnCancelView;

  /**
   * The last-info button has no field on the target, so this is the only reference unbind has for
   * removing its listener.
   */
  private View btnViewOBDLastInfoView;

  public CarInfoSelectCarView_ViewBinding(CarInfoSelectCarView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field in its message, when the id is absent from
    // the layout or the view has another type.
    target.uiToolbar = Utils.findRequiredViewAsType(source, R.id.ui_toolbar, "field 'uiToolbar'", ToolBar.class);
    target.tvMaker = Utils.findRequiredViewAsType(source, R.id.tvMaker, "field 'tvMaker'", TextView.class);
    target.mSpinnerMaker = Utils.findRequiredViewAsType(source, R.id.spinnerMaker, "field 'mSpinnerMaker'", Spinner.class);
    target.tableRow1 = Utils.findRequiredViewAsType(source, R.id.tableRow1, "field 'tableRow1'", TableRow.class);
    target.tvModel = Utils.findRequiredViewAsType(source, R.id.tvModel, "field 'tvModel'", TextView.class);
    target.mSpinnerModel = Utils.findRequiredViewAsType(source, R.id.spinnerModel, "field 'mSpinnerModel'", Spinner.class);
    target.tableRow5 = Utils.findRequiredViewAsType(source, R.id.tableRow5, "field 'tableRow5'", TableRow.class);
    target.tvYear = Utils.findRequiredViewAsType(source, R.id.tvYear, "field 'tvYear'", TextView.class);
    target.mSpinnerYear = Utils.findRequiredViewAsType(source, R.id.spinnerYear, "field 'mSpinnerYear'", Spinner.class);
    target.tableRow2 = Utils.findRequiredViewAsType(source, R.id.tableRow2, "field 'tableRow2'", TableRow.class);
    target.tvFuelType = Utils.findRequiredViewAsType(source, R.id.tvFuelType, "field 'tvFuelType'", TextView.class);
    target.mSpinnerFuelType = Utils.findRequiredViewAsType(source, R.id.spinnerFuelType, "field 'mSpinnerFuelType'", Spinner.class);
    target.tableRow3 = Utils.findRequiredViewAsType(source, R.id.tableRow3, "field 'tableRow3'", TableRow.class);
    target.tvDisplacement = Utils.findRequiredViewAsType(source, R.id.tvDisplacement, "field 'tvDisplacement'", TextView.class);
    target.mSpinnerDisplacement = Utils.findRequiredViewAsType(source, R.id.spinnerDisplacement, "field 'mSpinnerDisplacement'", Spinner.class);
    target.tableRow4 = Utils.findRequiredViewAsType(source, R.id.tableRow4, "field 'tableRow4'", TableRow.class);
    target.tvModelFe = Utils.findRequiredViewAsType(source, R.id.tvModelFe, "field 'tvModelFe'", TextView.class);
    target.mSpinnerModelFe = Utils.findRequiredViewAsType(source, R.id.spinnerModelFe, "field 'mSpinnerModelFe'", Spinner.class);
    target.tableRow7 = Utils.findRequiredViewAsType(source, R.id.tableRow7, "field 'tableRow7'", TableRow.class);
    target.tvModelCapacity = Utils.findRequiredViewAsType(source, R.id.tvModelCapacity, "field 'tvModelCapacity'", TextView.class);
    target.mSpinnerModelCapacity = Utils.findRequiredViewAsType(source, R.id.spinnerModelCapacity, "field 'mSpinnerModelCapacity'", Spinner.class);
    target.tableRow8 = Utils.findRequiredViewAsType(source, R.id.tableRow8, "field 'tableRow8'", TableRow.class);
    target.tvModelLength = Utils.findRequiredViewAsType(source, R.id.tvModelLength, "field 'tvModelLength'", TextView.class);
    target.mSpinnerModelLength = Utils.findRequiredViewAsType(source, R.id.spinnerModelLength, "field 'mSpinnerModelLength'", Spinner.class);
    target.tableRow9 = Utils.findRequiredViewAsType(source, R.id.tableRow9, "field 'tableRow9'", TableRow.class);
    target.tvModelClass = Utils.findRequiredViewAsType(source, R.id.tvModelClass, "field 'tvModelClass'", TextView.class);
    target.mSpinnerModelClass = Utils.findRequiredViewAsType(source, R.id.spinnerModelClass, "field 'mSpinnerModelClass'", Spinner.class);
    target.tableRow6 = Utils.findRequiredViewAsType(source, R.id.tableRow6, "field 'tableRow6'", TableRow.class);
    View view;
    // The confirm button needs both a field and a click route, so it is looked up once, cast into
    // mBtnConfirm and then given the listener.
    view = Utils.findRequiredView(source, R.id.diagBtnConfirm, "field 'mBtnConfirm' and method 'onViewClicked'");
    target.mBtnConfirm = Utils.castView(view, R.id.diagBtnConfirm, "field 'mBtnConfirm'", Button.class);
    btnConfirmView = view;
    // DebouncingOnClickListener ignores clicks that come in before the main thread has handled the
    // previous one, so a fast double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // All three buttons share onViewClicked, which gets the clicked view and so can tell them
        // apart by id.
        target.onViewClicked(clicked);
      }
    });
    // Cancel follows the same pattern as confirm: one lookup, a cast into mBtnCancel, then the
    // shared listener.
    view = Utils.findRequiredView(source, R.id.diagBtnCancel, "field 'mBtnCancel' and method 'onViewClicked'");
    target.mBtnCancel = Utils.castView(view, R.id.diagBtnCancel, "field 'mBtnCancel'", Button.class);
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.tvCurrentSettings = Utils.findRequiredViewAsType(source, R.id.tv_currentSettings, "field 'tvCurrentSettings'", TextView.class);
    // Only a click route is bound here; this button is not stored on the target.
    view = Utils.findRequiredView(source, R.id.btn_viewOBDLastInfo, "method 'onViewClicked'");
    btnViewOBDLastInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    CarInfoSelectCarView target = this.target;
    // A second unbind throws IllegalStateException, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, every bound field on the view is null, so code in the view must not use them
    // once unbind has run.
    target.uiToolbar = null;
    target.tvMaker = null;
    target.mSpinnerMaker = null;
    target.tableRow1 = null;
    target.tvModel = null;
    target.mSpinnerModel = null;
    target.tableRow5 = null;
    target.tvYear = null;
    target.mSpinnerYear = null;
    target.tableRow2 = null;
    target.tvFuelType = null;
    target.mSpinnerFuelType = null;
    target.tableRow3 = null;
    target.tvDisplacement = null;
    target.mSpinnerDisplacement = null;
    target.tableRow4 = null;
    target.tvModelFe = null;
    target.mSpinnerModelFe = null;
    target.tableRow7 = null;
    target.tvModelCapacity = null;
    target.mSpinnerModelCapacity = null;
    target.tableRow8 = null;
    target.tvModelLength = null;
    target.mSpinnerModelLength = null;
    target.tableRow9 = null;
    target.tvModelClass = null;
    target.mSpinnerModelClass = null;
    target.tableRow6 = null;
    target.mBtnConfirm = null;
    target.mBtnCancel = null;
    target.tvCurrentSettings = null;

    // The listeners hold the target captured in the constructor; removing them stops clicks from
    // reaching the view after unbinding.
    btnConfirmView.setOnClickListener(null);
    btnConfirmView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    btnViewOBDLastInfoView.setOnClickListener(null);
    btnViewOBDLastInfoView = null;
  }
}
