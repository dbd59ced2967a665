/*
 * Dialog for tuning file upload: a radio pair picks the per-packet file payload size, and a text
 * field sets how many packets go per round. These settings live in static fields of
 * FileUploadSupporter and BleListener. init reads those fields to preselect the controls, and
 * onClick overwrites them before dismissing, so a change affects every later upload that reads
 * them.
 */
package com.soltavel.hud.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.soltavel.hud.R;
import com.ma.pontus.dataprocess.fileprocess.FileUploadSupporter;
import com.ma.pontus.eventlisteners.BleListener;

public class UploadSettingDialog extends Dialog {
    @BindView(R.id.lay_UpdateSettingDialog)
    LinearLayout layDialog;

    @BindView(R.id.rgBytes)
    RadioGroup mRadioGroupByteMode;
    @BindView(R.id.radio20byte)
    RadioButton mRadioButton20Byte;
    @BindView(R.id.radio128byte)
    RadioButton mRadioButton128Byte;

    @BindView(R.id.etPackets)
    EditText mEditTextPackets;

    @BindView(R.id.btnApplyUploadSettings)
    Button mButtonApply;

    public UploadSettingDialog(Activity activity) {
        super(activity);
        init(activity);
    }

    private void init(Activity activity) {
        setContentView(R.layout.dialog_update_setting);
        ButterKnife.bind(this);

        DisplayMetrics dm = new DisplayMetrics();

        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The dialog panel is sized to 80% of the screen width and centred, e.g. 864 px on a 1080
        // px display.
        int dialogWidth = (int) (dm.widthPixels * 0.8f);

        /* 获得ViewGroup的LayoutParams, 来设置布局的宽高 */
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layDialog.getLayoutParams();
        lp.width = dialogWidth;
        lp.gravity = Gravity.CENTER;

        // The dialog shows itself from the constructor, so creating it is enough to display it.
        this.show();
        getWindow();

        /* 将修改了的属性在加载在布局中, 实现效果 */
        layDialog.setLayoutParams(lp);

        // Any payload value other than 14 preselects the 128-byte option.
        if (FileUploadSupporter.MAXLEN_UPDATE_FILE_PAYLOAD == 14) {
            mRadioButton20Byte.setChecked(true);
            mRadioButton128Byte.setChecked(false);
        } else {
            mRadioButton20Byte.setChecked(false);
            mRadioButton128Byte.setChecked(true);
        }

        mEditTextPackets.setText(String.valueOf(BleListener.PACKETS_EVERY_TIME));
    }

    @OnClick(R.id.btnApplyUploadSettings)
    public void onClick(View view) {
        int id = mRadioGroupByteMode.getCheckedRadioButtonId();
        // If no button is checked, the id matches neither case and the payload size stays as it
        // was.
        switch (id) {
            case R.id.radio20byte:
                FileUploadSupporter.MAXLEN_UPDATE_FILE_PAYLOAD = 14;
                break;
            case R.id.radio128byte:
                FileUploadSupporter.MAXLEN_UPDATE_FILE_PAYLOAD = 120;
                break;
        }

        String packetsEveryTime = mEditTextPackets.getText().toString();
        int packets = 0;
        // Non-numeric text throws and is ignored, and 0 is skipped, so both leave the packet count
        // unchanged; the dialog closes either way.
        try {
            packets = Integer.parseInt(packetsEveryTime);
            if (packets != 0) {
                BleListener.PACKETS_EVERY_TIME = packets;
            }
        } catch (Exception e) {
            //ignore
        }
        dismiss();
    }

}
