/*
 * Builds the upload progress dialog and controls its single button. The constructor inflates the
 * layout and finds every view at once. onCreate, which runs at the first show, then writes the
 * constructor's title, warning and message into the views. Because of this, setMessage or
 * setTittle called before the first show is overwritten by those values. Three calls change the
 * button's state: blockButtonsForMillis re-enables it later through a posted Runnable,
 * blockAndFadeOutButton cancels that Runnable and fades the button out, and setButtonText undoes
 * both.
 */
package com.ma.pontus.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ma.pontus.R;

/**
 * Progress dialog of the uploads: a title, an optional warning line, a loading icon, the progress
 * message and one button (stop, later OK). The button only calls the OnStopBtnListener; closing the
 * dialog is left to the caller.
 */
public class ProgessDialogWithStopBtn extends Dialog {

    public interface OnStopBtnListener {
        void onStopBtnClick();
    }

    private final String mTitle;
    private final String mWarning;
    private final String mMessage;
    private final OnStopBtnListener mListener;

    private TextView mTvTitle;
    private TextView mTvWarning;
    private TextView mTvMessage;
    private ProgressBar mPbLoading;
    private Button mBtnStop;

    /**
     * A single shared instance lets removeCallbacks cancel a re-enable that is still pending. A
     * new Runnable for each post could not be removed this way.
     */
    private final Runnable mEnableButton = new Runnable() {
        @Override
        public void run() {
            mBtnStop.setEnabled(true);
        }
    };

    public ProgessDialogWithStopBtn(Activity activity, String title, String message, OnStopBtnListener listener) {
        // With a null warning, onCreate hides the warning line.
        this(activity, title, null, message, listener);
    }

    public ProgessDialogWithStopBtn(Activity activity, String title, String warning, String message, OnStopBtnListener listener) {
        super(activity);
        mTitle = title;
        mWarning = warning;
        mMessage = message;
        mListener = listener;
        // Android requires window features to be requested before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress_with_stop_btn);
        // Finding the views here, not in onCreate, keeps the setters usable before the dialog is
        // shown.
        mTvTitle = findViewById(R.id.tv_progressTitle);
        mTvWarning = findViewById(R.id.tv_progressWarning);
        mTvMessage = findViewById(R.id.tv_progressMessage);
        mPbLoading = findViewById(R.id.pb_progressLoading);
        mBtnStop = findViewById(R.id.btn_progressStop);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTvTitle.setText(mTitle);
        setWarning(mWarning);
        showWarning(mWarning != null);
        mTvMessage.setText(mMessage);
        // The click is only forwarded. With a null listener it does nothing, and the dialog never
        // closes itself.
        mBtnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onStopBtnClick();
                }
            }
        });
    }

    public void setMessage(String message) {
        mTvMessage.setText(message);
    }

    public void setTittle(String title) {
        mTvTitle.setText(title);
    }

    public void hideProgressAndMessage() {
        mPbLoading.setVisibility(View.GONE);
        mTvMessage.setVisibility(View.GONE);
    }

    public void disableButton() {
        mBtnStop.setEnabled(false);
    }

    public void hideButton() {
        mBtnStop.setVisibility(View.GONE);
    }

    /**
     * Also makes the button usable again, e.g. as the OK of a result.
     */
    public void setButtonText(String text) {
        // Cancelling the pending re-enable and the fade matters: a cancelled ViewPropertyAnimator
        // skips its end action, so the fade can no longer hide the button after it has been
        // restored here.
        mBtnStop.removeCallbacks(mEnableButton);
        mBtnStop.animate().cancel();
        mBtnStop.setAlpha(1f);
        mBtnStop.setVisibility(View.VISIBLE);
        mBtnStop.setEnabled(true);
        mBtnStop.setText(text);
    }

    public void showWarning(boolean isShow) {
        mTvWarning.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setWarning(String warning) {
        mTvWarning.setText(warning);
    }

    public boolean isButtonEnable() {
        // Both checks are needed. After a fade the button is disabled and invisible, while after
        // hideButton it is GONE but may still be enabled.
        return mBtnStop.isEnabled() && mBtnStop.getVisibility() == View.VISIBLE;
    }

    public void hideLoadingIcon() {
        mPbLoading.setVisibility(View.GONE);
    }

    public void alignTitleCenter(boolean alignCenter) {
        mTvTitle.setGravity(alignCenter ? Gravity.CENTER : Gravity.START);
    }

    /**
     * The button ignores clicks for the given time.
     */
    public void blockButtonsForMillis(int millis) {
        // Removing the pending Runnable first restarts the timer. For example, blocking for 1000
        // ms and then again 300 ms later re-enables the button at 1300 ms, not at 1000 ms.
        mBtnStop.setEnabled(false);
        mBtnStop.removeCallbacks(mEnableButton);
        mBtnStop.postDelayed(mEnableButton, millis);
    }

    /**
     * Disables the button for good and fades it out; used near the end of an upload, when it can
     * no longer be stopped.
     */
    public void blockAndFadeOutButton() {
        // The method returns early only when the button is both disabled and not visible. A button
        // that is disabled but still showing, for example during blockButtonsForMillis, still
        // fades.
        if (!mBtnStop.isEnabled() && mBtnStop.getVisibility() != View.VISIBLE) {
            return;
        }
        // Without this, a pending re-enable from blockButtonsForMillis would make the faded button
        // clickable again.
        mBtnStop.removeCallbacks(mEnableButton);
        mBtnStop.setEnabled(false);
        mBtnStop.animate().alpha(0f).setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                // INVISIBLE, unlike GONE, keeps the button's space in the layout, so the dialog
                // does not shrink when the fade ends.
                mBtnStop.setVisibility(View.INVISIBLE);
            }
        });
    }
}
