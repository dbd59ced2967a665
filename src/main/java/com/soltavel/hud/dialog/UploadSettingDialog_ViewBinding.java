/*
 * Connects the upload settings dialog's fields to its layout views and routes apply-button clicks
 * to its onClick. The constructor looks up each view by id under a root view and stores it on the
 * dialog. unbind reverses this once, nulling those fields and detaching the click listener.
 */
package com.soltavel.hud.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soltavel.hud.R;

public class UploadSettingDialog_ViewBinding implements Unbinder {
  private UploadSettingDialog target;

  private View applyButtonView;

  public UploadSettingDialog_ViewBinding(UploadSettingDialog target) {
    // ButterKnife.bind on a dialog uses this form, taking the window's decor view as the root, so
    // setContentView must run before binding or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public UploadSettingDialog_ViewBinding(final UploadSettingDialog target, View source) {
    this.target = target;

    View view;
    target.layDialog = Utils.findRequiredViewAsType(source, R.id.lay_UpdateSettingDialog, "field 'layDialog'", LinearLayout.class);
    target.mRadioGroupByteMode = Utils.findRequiredViewAsType(source, R.id.rgBytes, "field 'mRadioGroupByteMode'", RadioGroup.class);
    target.mRadioButton20Byte = Utils.findRequiredViewAsType(source, R.id.radio20byte, "field 'mRadioButton20Byte'", RadioButton.class);
    target.mRadioButton128Byte = Utils.findRequiredViewAsType(source, R.id.radio128byte, "field 'mRadioButton128Byte'", RadioButton.class);
    target.mEditTextPackets = Utils.findRequiredViewAsType(source, R.id.etPackets, "field 'mEditTextPackets'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnApplyUploadSettings, "field 'mButtonApply' and method 'onClick'");
    target.mButtonApply = Utils.castView(view, R.id.btnApplyUploadSettings, "field 'mButtonApply'", Button.class);
    applyButtonView = view;
    // The debouncing listener ignores further clicks until it re-enables itself on the main
    // thread, so a quick double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    UploadSettingDialog target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layDialog = null;
    target.mRadioGroupByteMode = null;
    target.mRadioButton20Byte = null;
    target.mRadioButton128Byte = null;
    target.mEditTextPackets = null;
    target.mButtonApply = null;

    // Removing the listener keeps the button from still reaching the dialog after unbinding.
    applyButtonView.setOnClickListener(null);
    applyButtonView = null;
  }
}
