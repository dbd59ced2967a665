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
        // Null is stored too, so a listener the caller removed is not restored below.
        onSeekBarChangeListener = l;
    }

    /**
     * Sets progress without calling onProgressChanged on the saved listener. The detach goes to
     * the superclass, so the saved listener is kept for restoring.
     */
    public void setProgressWithoutTrigger(int progress) {
        super.setOnSeekBarChangeListener(null);
        setProgress(progress);
        super.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }
}
