/*
 * Six-step seekbar with labels ang_50 through ang_100; progress 0..5 picks which label is drawn
 * blue, while the others are grey. The host pushes a saved step with setDegreeProgress. It must
 * call setOnDegreeChangeListener before user drags update the highlight. The listener receives the
 * step index, not a degree value, once per gesture on release.
 */
package com.soltavel.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soltavel.ui.widget.SmartSeekBar;

public class DisplayAngleSeekbar extends LinearLayout {

    private TextView ang_50;
    private TextView ang_60;
    private TextView ang_70;
    private TextView ang_80;
    private TextView ang_90;
    private TextView ang_100;
    private SmartSeekBar seekBar;
    /**
     * Steps 0..5, one per label; for example, step 3 highlights ang_80.
     */
    private static final int SEEKBAR_MAX = 5;
    private boolean enabled = true;

    public DisplayAngleSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.display_angle_seekbar, this, true);
        seekBar = (SmartSeekBar) findViewById(R.id.seekbar);
        ang_50 = (TextView) findViewById(R.id.angle_50);
        ang_60 = (TextView) findViewById(R.id.angle_60);
        ang_70 = (TextView) findViewById(R.id.angle_70);
        ang_80 = (TextView) findViewById(R.id.angle_80);
        ang_90 = (TextView) findViewById(R.id.angle_90);
        ang_100 = (TextView) findViewById(R.id.angle_100);
        setTVDefault();
        // Max is set only at runtime, not in the layout preview.
        if (attrs != null && !isInEditMode()) {
            seekBar.setMax(SEEKBAR_MAX);
        }
    }

    private void setTVColor(TextView tv) {
        tv.setTextColor(getResources().getColor(R.color.blue_main));
    }

    private void setTVDefault() {
        ang_50.setTextColor(getResources().getColor(R.color.grey_a5a5a5));
        ang_60.setTextColor(getResources().getColor(R.color.grey_a5a5a5));
        ang_70.setTextColor(getResources().getColor(R.color.grey_a5a5a5));
        ang_80.setTextColor(getResources().getColor(R.color.grey_a5a5a5));
        ang_90.setTextColor(getResources().getColor(R.color.grey_a5a5a5));
        ang_100.setTextColor(getResources().getColor(R.color.grey_a5a5a5));
    }

    /**
     * Resets all labels to grey, then colours the one for this step. A value outside 0..5 matches
     * no case and changes no colour.
     */
    private void processSeekbar(int level) {
        switch (level) {
            case 0:
                setTVDefault();
                setTVColor(ang_50);
                break;
            case 1:
                setTVDefault();
                setTVColor(ang_60);
                break;
            case 2:
                setTVDefault();
                setTVColor(ang_70);
                break;
            case 3:
                setTVDefault();
                setTVColor(ang_80);
                break;
            case 4:
                setTVDefault();
                setTVColor(ang_90);
                break;
            case 5:
                setTVDefault();
                setTVColor(ang_100);
                break;
        }
    }

    public interface OnProgressChangedListener {
        void onDegreeChange(SeekBar seekBar, int progress);
    }

    public OnProgressChangedListener onProgressChangedListener;

    public void setOnDegreeChangeListener(final OnProgressChangedListener onProgressChangedListener) {
        this.onProgressChangedListener = onProgressChangedListener;
        // The listener is attached only here; before that, drags neither highlight a label nor
        // report a value.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                processSeekbar(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Fires once per gesture on release, with the step index.
                if (onProgressChangedListener != null) {
                    onProgressChangedListener.onDegreeChange(seekBar, seekBar.getProgress());
                }
            }
        });
    }

    /**
     * Highlights directly before setting progress, so the label is correct without relying on the
     * change callback. Out-of-range steps are ignored.
     */
    public void setDegreeProgress(int progressDegree) {
        if (progressDegree >= 0 && progressDegree <= SEEKBAR_MAX) {
            processSeekbar(progressDegree);
            seekBar.setProgressWithoutTrigger(progressDegree);
        }
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            seekBar.setEnabled(true);
        } else {
            seekBar.setEnabled(false);
        }
    }
}
