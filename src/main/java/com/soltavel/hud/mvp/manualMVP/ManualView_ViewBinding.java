/*
 * Binds ManualView's five annotated view fields by looking each one up by id in the inflated root
 * view and casting it to the field's type, and clears them again on unbind.
 */
package com.soltavel.hud.mvp.manualMVP;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.barteksc.pdfviewer.PDFView;
import com.soltavel.hud.R;
import com.soltavel.ui.ToolBar;

public class ManualView_ViewBinding implements Unbinder {
  private ManualView target;

  public ManualView_ViewBinding(ManualView target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another type throws, naming the field in
    // the message.
    target.uiToolbar = Utils.findRequiredViewAsType(source, R.id.ui_toolbar, "field 'uiToolbar'", ToolBar.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.txt_Title, "field 'mTitle'", TextView.class);
    target.pdfView = Utils.findRequiredViewAsType(source, R.id.pdfView, "field 'pdfView'", PDFView.class);
    target.tvPageNum = Utils.findRequiredViewAsType(source, R.id.tv_pageNumber, "field 'tvPageNum'", TextView.class);
    target.carinfoView = Utils.findRequiredViewAsType(source, R.id.carinfo_view, "field 'carinfoView'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ManualView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw instead of repeating the work.
    this.target = null;

    target.uiToolbar = null;
    target.mTitle = null;
    target.pdfView = null;
    target.tvPageNum = null;
    target.carinfoView = null;
  }
}
