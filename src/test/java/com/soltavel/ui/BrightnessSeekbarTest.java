/*
 * Builds BrightnessSeekbar in a plain AppCompatActivity with an empty attribute set, so the bar
 * uses its own layout's defaults, then checks that the auto box swaps the offset and manual panels
 * and reports its state, that a new bar starts enabled and undimmed, and that a manual-bar
 * listener once removed is not put back.
 */
package com.soltavel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrightnessSeekbarTest {

    private static BrightnessSeekbar inflatedBar() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BrightnessSeekbar bar = new BrightnessSeekbar(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(bar);
        return bar;
    }

    @Test
    public void autoCheckboxSwitchesBetweenOffsetAndManualPanels() {
        BrightnessSeekbar bar = inflatedBar();
        final boolean[] reported = {false};
        bar.setOnCheckboxCheckedChangeListener(isChecked -> reported[0] = isChecked);

        bar.getCbAuto().performClick();

        // The change listener receives the new checked state, true after one click.
        assertEquals(true, reported[0]);
        assertEquals(View.VISIBLE, bar.findViewById(R.id.viewOffset).getVisibility());
        assertEquals(View.INVISIBLE, bar.findViewById(R.id.viewManual).getVisibility());
        // The offset bar shown in auto mode allows steps 0 to 20.
        assertEquals(20, ((android.widget.SeekBar) bar.findViewById(R.id.libSbOffset)).getMax());
    }

    @Test
    public void aBarFreshFromItsLayoutIsEnabledAndNotDimmed() {
        BrightnessSeekbar bar = inflatedBar();

        assertTrue(bar.isEnabled());
        assertEquals(1.0f, bar.getCbAuto().getAlpha(), 0f);
    }

    @Test
    public void aManualBarListenerTakenOffStaysOffWhenTheProgressIsSet() {
        BrightnessSeekbar bar = inflatedBar();
        bar.setOnBrightnessChangeListener(null);             // the bar's own listener shows the value
        SeekBar manual = bar.findViewById(R.id.libSbManual);
        // Both the outer listener and the inner seek bar's own listener are removed before the
        // progress is set.
        manual.setOnSeekBarChangeListener(null);

        bar.setDefaultManualProgress(40);
        manual.setProgress(60);

        // The value label stays invisible, so setDefaultManualProgress did not install a listener
        // of its own again.
        assertEquals(View.INVISIBLE, bar.findViewById(R.id.tvManualValue).getVisibility());
    }
}
