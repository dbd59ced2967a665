/*
 * Untitled dialog that displays the text of one read-log file in an editable text field, sized to
 * 80 percent of the screen and closed by its cancel button. The constructor builds, sizes and
 * shows the dialog, then loads the file content into it.
 */
package com.soltavel.hud.mvp.readLogMVP;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.soltavel.hud.R;
import com.soltavel.hud.util.Support;
import com.ma.pontus.dataprocess.obdlog.ObdLogFileManager;

import java.io.File;

public class ReadLogItemDialog extends Dialog {
    @BindView(R.id.txt_Data)
    EditText txtData;
    @BindView(R.id.btnCancel)
    Button btnCancel;
    @BindView(R.id.lay_dialog)
    LinearLayout layDialog;
    private String mFilename;

    public ReadLogItemDialog(Activity activity, String filename) {
        super(activity);
        mFilename = filename;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.readlog_item_dialog);
        // Binding reads views from the dialog window, so it must follow setContentView.
        ButterKnife.bind(this);

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Truncated to whole pixels: a 1080 by 1920 screen gives an 864 by 1536 panel.
        int screenWidth = (int) (dm.widthPixels * 0.8f);
        int screenHeight = (int) (dm.heightPixels * 0.8f);
        // The cast requires lay_dialog to sit directly inside a FrameLayout.
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) layDialog.getLayoutParams();
        param.width = screenWidth;
        param.height = screenHeight;

        param.gravity = Gravity.CENTER;
        show();
        getWindow();
        layDialog.setLayoutParams(param);

        setData();
    }

    private void setData() {
        // mFilename is resolved relative to the read-log storage folder.
        File mFileLog = new File(Support.getExternalStoragePathReadLog(), mFilename);
        txtData.setText(ObdLogFileManager.getContentFromLogFile(mFileLog));

    }

    @OnClick(R.id.btnCancel)
    public void onViewClicked() {
        dismiss();
    }
}
