package com.soltavel.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

public class SmartSeekBar extends AppCompatSeekBar {
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener;

    public SmartSeekBar(Context context) {
        super(context);
    }

    public SmartSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        super.setOnSeekBarChangeListener(l);
        // Null is not stored, so the temporary detach below keeps the saved listener for
        // restoring.
        if (l != null) {
            onSeekBarChangeListener = l;
        }
    }

    /**
     * Sets progress without calling onProgressChanged on the saved listener.
     */
    public void setProgressWithoutTrigger(int progress) {
        setOnSeekBarChangeListener(null);
        setProgress(progress);
        setOnSeekBarChangeListener(onSeekBarChangeListener);
    }
}
