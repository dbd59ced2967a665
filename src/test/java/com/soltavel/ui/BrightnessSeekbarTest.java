package com.soltavel.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrightnessSeekbarTest {

    @Test
    public void autoCheckboxSwitchesBetweenOffsetAndManualPanels() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BrightnessSeekbar bar = new BrightnessSeekbar(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(bar);
        final boolean[] reported = {false};
        bar.setOnCheckboxCheckedChangeListener(isChecked -> reported[0] = isChecked);

        bar.getCbAuto().performClick();

        assertEquals(true, reported[0]);
        assertEquals(View.VISIBLE, bar.findViewById(R.id.viewOffset).getVisibility());
        assertEquals(View.INVISIBLE, bar.findViewById(R.id.viewManual).getVisibility());
        assertEquals(20, ((android.widget.SeekBar) bar.findViewById(R.id.libSbOffset)).getMax());
    }
}
