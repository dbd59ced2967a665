/*
 * Finds each view that BleListScanView binds with @BindView in the inflated layout and stores it
 * in the fragment's field. It also gives the search button a debounced click listener that calls
 * onViewClicked. unbind reverses both steps.
 */
package com.ma.pontus.mvp.bleListScanMVP;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soltavel.ui.ToolBar;
import com.ma.pontus.R;

public class BleListScanView_ViewBinding implements Unbinder {
  private BleListScanView target;

  private View searchAgainView;

  public BleListScanView_ViewBinding(final BleListScanView target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has another type; the quoted
    // field name goes into that error message.
    target.uiToolbar = Utils.findRequiredViewAsType(source, R.id.ui_toolbar, "field 'uiToolbar'", ToolBar.class);
    target.lv_listBle = Utils.findRequiredViewAsType(source, R.id.list_ble, "field 'lv_listBle'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_search_again, "field 'btnSearchAgain' and method 'onViewClicked'");
    target.btnSearchAgain = Utils.castView(view, R.id.btn_search_again, "field 'btnSearchAgain'", LinearLayout.class);
    // Kept so unbind can remove the click listener after the target's field has been cleared.
    searchAgainView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked();
      }
    });
    target.mainScroll = Utils.findRequiredViewAsType(source, R.id.mainScroll, "field 'mainScroll'", ScrollView.class);
    target.txtFindlistsize = Utils.findRequiredViewAsType(source, R.id.txt_findlistsize, "field 'txtFindlistsize'", TextView.class);
    target.tvBleListSearch = Utils.findRequiredViewAsType(source, R.id.tvBleListSearch, "field 'tvBleListSearch'", TextView.class);
  }

  @Override
  public void unbind() {
    BleListScanView target = this.target;
    // A second unbind throws, because target was set to null by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.uiToolbar = null;
    target.lv_listBle = null;
    target.btnSearchAgain = null;
    target.mainScroll = null;
    target.txtFindlistsize = null;
    target.tvBleListSearch = null;

    searchAgainView.setOnClickListener(null);
    searchAgainView = null;
  }
}
