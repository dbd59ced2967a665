/*
 * Binds ReadLogItemDialog's text field, cancel button and layout panel, and routes cancel clicks
 * to its onViewClicked method; unbind reverses all of this.
 */
package com.soltavel.hud.mvp.readLogMVP;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soltavel.hud.R;

public class ReadLogItemDialog_ViewBinding implements Unbinder {
  private ReadLogItemDialog target;

  private View btnCancelView;

  public ReadLogItemDialog_ViewBinding(ReadLogItemDialog target) {
    // Without an explicit source view, lookups run against the dialog window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public ReadLogItemDialog_ViewBinding(final ReadLogItemDialog target, View source) {
    this.target = target;

    target.txtData = Utils.findRequiredViewAsType(source, R.id.txt_Data, "field 'txtData'", EditText.class);
    View view;
    // The button view is kept so unbind can detach the listener later.
    view = Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'onViewClicked'");
    target.btnCancel = Utils.castView(view, R.id.btnCancel, "field 'btnCancel'", Button.class);
    btnCancelView = view;
    // Clicks pass through ButterKnife's debouncing listener before reaching onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked();
      }
    });
    target.layDialog = Utils.findRequiredViewAsType(source, R.id.lay_dialog, "field 'layDialog'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ReadLogItemDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtData = null;
    target.btnCancel = null;
    target.layDialog = null;

    // Detaching the listener stops the retained button from calling back into the cleared dialog.
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
  }
}
