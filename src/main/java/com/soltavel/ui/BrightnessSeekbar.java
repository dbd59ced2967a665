/*
 * Compound brightness control built from a layout: a checkbox chooses between an offset panel
 * (checked) and a manual panel (unchecked), each holding a seekbar with highlighted end labels.
 * The seekbars react only after setOnBrightnessChangeListener is called. From then on, dragging
 * shows a floating value label above the thumb, highlights the matching end label, and reports the
 * final value to the listener only when the touch is released. Checkbox toggles go through
 * setupRadioButton, which swaps the panels and then forwards to the checkbox listener. The host
 * pushes saved state in with the setDefault methods and setEnabled.
 */
package com.soltavel.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soltavel.ui.widget.SmartSeekBar;

public class BrightnessSeekbar extends LinearLayout {

	/**
	 * Offset range is 0..20. Its label shows progress minus 10, so the user sees -10..+10, with 10
	 * as the centre.
	 */
	private static final int SEEKBAR_OFFSET_MAX = 20;
	/**
	 * Manual range is 0..100, shown as the raw progress.
	 */
	private static final int SEEKBAR_MANUAL_MAX = 100;
	private TextView tvOffsetValue;
	private TextView tvManualValue;
	private SmartSeekBar sbOffset;
	private SmartSeekBar sbManual;
	private Checkbox cbAuto;
	private View viewOffset;
	private View viewManual;
	/**
	 * This flag is returned by isEnabled instead of the View's own state, and setEnabled keeps it
	 * in step with the child widgets.
	 */
	private boolean enabled = true;
	private Context mContext;
	private TextView tvOffsetMin;
	private TextView tvManualMin;
	private TextView tvManualMax;
	private TextView tvOffsetMax;
	private TextView tvOffsetMid;

	public BrightnessSeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.brightness_seekbar, this, true);
		sbManual = (SmartSeekBar) findViewById(R.id.libSbManual);
		tvManualValue = (TextView) findViewById(R.id.tvManualValue);
		sbOffset = (SmartSeekBar) findViewById(R.id.libSbOffset);
		tvOffsetValue = (TextView) findViewById(R.id.tvOffsetValue);
		cbAuto = (Checkbox) findViewById(R.id.libChkManual);
		viewManual = findViewById(R.id.viewManual);
		viewOffset = findViewById(R.id.viewOffset);
		tvManualMax = (TextView) findViewById(R.id.tv_manualMax);
		tvManualMin = (TextView) findViewById(R.id.tv_manualMin);
		tvOffsetMax = (TextView) findViewById(R.id.tv_offsetmax);
		tvOffsetMid = (TextView) findViewById(R.id.tv_offsetMiddle);
		tvOffsetMin = (TextView) findViewById(R.id.tv_offsetMiN);
		// The floating value labels stay hidden until a drag or a press on the thumb shows them.
		tvManualValue.setVisibility(View.INVISIBLE);
		tvOffsetValue.setVisibility(View.INVISIBLE);

		// Ranges are applied only at runtime inflation, so in the layout preview the seekbars keep
		// their XML max.
		if (attrs != null && !isInEditMode()) {
			sbManual.setMax(SEEKBAR_MANUAL_MAX);
			sbOffset.setMax(SEEKBAR_OFFSET_MAX);
			if (isEnabled()) {
				cbAuto.setAlpha(1.0f);
			} else {
				cbAuto.setAlpha(0.30f);
			}
			// Checked means automatic mode: the offset panel is shown and the manual one hidden.
			// updateViewEnable applies the same rule later.
			viewOffset.setVisibility(cbAuto.isChecked() ? View.VISIBLE : View.INVISIBLE);
			viewManual.setVisibility(cbAuto.isChecked() ? View.INVISIBLE : View.VISIBLE);
		}
		setupRadioButton();
		setTVDefault();
	}

	/**
	 * Resets every end label of both panels to grey, so after each process call at most one label
	 * is blue.
	 */
	private void setTVDefault() {
		tvOffsetMin.setTextColor(getResources().getColor(R.color.grey_a5a5a5));
		tvOffsetMax.setTextColor(getResources().getColor(R.color.grey_a5a5a5));
		tvOffsetMid.setTextColor(getResources().getColor(R.color.grey_a5a5a5));
		tvManualMin.setTextColor(getResources().getColor(R.color.grey_a5a5a5));
		tvManualMax.setTextColor(getResources().getColor(R.color.grey_a5a5a5));
	}

	private void setTVColor(TextView tv) {
		tv.setTextColor(getResources().getColor(R.color.blue_main));
	}

	/**
	 * Highlights the manual min label at 0 or the max label at 100; any value in between leaves
	 * all labels grey.
	 */
	private void processSeekbarManual(int levelManual) {
		switch (levelManual) {
			case 0:
				setTVDefault();
				setTVColor(tvManualMin);
				break;
			case SEEKBAR_MANUAL_MAX:
				setTVDefault();
				setTVColor(tvManualMax);
				break;
			default:
				setTVDefault();
				break;
		}
	}

	/**
	 * Highlights offset min at 0, middle at 10 (zero offset) and max at 20; for example, progress
	 * 7 leaves all labels grey.
	 */
	private void processSeekbarOffset(int levelOffset) {
		switch (levelOffset) {
			case 0:
				setTVDefault();
				setTVColor(tvOffsetMin);
				break;
			case SEEKBAR_OFFSET_MAX / 2:
				setTVDefault();
				setTVColor(tvOffsetMid);
				break;
			case SEEKBAR_OFFSET_MAX:
				setTVDefault();
				setTVColor(tvOffsetMax);
				break;
			default:
				setTVDefault();
		}
	}

	public interface OnProgressChangedListener {
		void onManualProgressChanged(SeekBar manualSeekbar, int progress);
		void onOffsetProgressChanged(SeekBar offsetSeekbar, int progress);
	}

	public interface OnCheckboxCheckedChangeListener {
		void onAutoChecked(boolean isChecked);
	}

	public OnProgressChangedListener onProgressChangedListener;
	public OnCheckboxCheckedChangeListener onCheckboxCheckedChangeListener;

	public void setOnBrightnessChangeListener(final OnProgressChangedListener onProgressChangedListener) {
		this.onProgressChangedListener = onProgressChangedListener;
		// Listeners are attached only here, so until this is called the seekbars move without
		// labels, highlights or callbacks.
		sbManual.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
				tvManualValue.setVisibility(View.VISIBLE);
				tvManualValue.setText(String.valueOf(seekBar.getProgress()));

				// Centres the label on the thumb by subtracting half its current width. Before the
				// label's first layout its width is 0, so its left edge sits at the thumb.
				tvManualValue.setX(getThumbX(seekBar) - tvManualValue.getWidth() / 2);
				processSeekbarManual(progress);

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (onProgressChangedListener != null) {
					// The outer listener gets one value per gesture, on release, not every
					// intermediate progress.
					onProgressChangedListener.onManualProgressChanged(seekBar, seekBar.getProgress());
				}
				tvManualValue.setVisibility(INVISIBLE);
			}
		});

		// Shows the value label only when the press lands inside the thumb drawable's bounds.
		// Returning false lets the seekbar still handle the touch.
		sbManual.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				Drawable drawable = sbManual.getThumb();
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && motionEvent.getX() >= drawable.getBounds().left && motionEvent.getX() <= drawable.getBounds().right && motionEvent.getY() >= drawable.getBounds().top && motionEvent.getY() <= drawable.getBounds().bottom) {
					setValueAlongTheSeekBar(sbManual, tvManualValue);
				}
				if (motionEvent.getAction() == MotionEvent.ACTION_UP && motionEvent.getX() >= drawable.getBounds().left && motionEvent.getX() <= drawable.getBounds().right && motionEvent.getY() >= drawable.getBounds().top
						&& motionEvent.getY() <= drawable.getBounds().bottom
						&& Math.abs(motionEvent.getX() - Float.MIN_VALUE) < 0.001f) {
					tvManualValue.setVisibility(View.INVISIBLE);
				}
				return false;
			}
		});

		sbOffset.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
				tvOffsetValue.setVisibility(View.VISIBLE);
				// For example, progress 13 is shown as 3 and progress 4 as -6.
				tvOffsetValue.setText(String.valueOf(seekBar.getProgress() - SEEKBAR_OFFSET_MAX / 2));
				tvOffsetValue.setX(getThumbX(seekBar) - tvOffsetValue.getWidth() / 2);
				processSeekbarOffset(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (onProgressChangedListener != null) {
					// Reports the raw 0..20 progress, not the signed value shown in the label.
					onProgressChangedListener.onOffsetProgressChanged(seekBar, seekBar.getProgress());
				}
				tvOffsetValue.setVisibility(INVISIBLE);
			}
		});

		sbOffset.setOnTouchListener(new OnTouchListener() {
			// where the touch went down, kept until it goes up
			float x = Float.MIN_VALUE;

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				Drawable drawable = sbOffset.getThumb();
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && motionEvent.getX() >= drawable.getBounds().left && motionEvent.getX() <= drawable.getBounds().right && motionEvent.getY() >= drawable.getBounds().top && motionEvent.getY() <= drawable.getBounds().bottom) {
					x = motionEvent.getX();
					tvOffsetValue.setVisibility(View.VISIBLE);
					tvOffsetValue.setText(String.valueOf(sbOffset.getProgress() - SEEKBAR_OFFSET_MAX / 2));
					tvOffsetValue.setX(getThumbX(sbOffset) - tvOffsetValue.getWidth() / 2);
				}
				// A press and release at the same x inside the thumb (a tap without a drag) hides
				// the label the press showed. After a drag, onStopTrackingTouch does the hiding
				// instead.
				if (motionEvent.getAction() == MotionEvent.ACTION_UP && motionEvent.getX() >= drawable.getBounds().left && motionEvent.getX() <= drawable.getBounds().right && motionEvent.getY() >= drawable.getBounds().top
						&& motionEvent.getY() <= drawable.getBounds().bottom && Math.abs(motionEvent.getX() - x) < 0.001f) {
					tvOffsetValue.setVisibility(INVISIBLE);
				}
				return false;
			}
		});

	}

	private void setValueAlongTheSeekBar(SeekBar seekBar, TextView tv) {
		tv.setVisibility(VISIBLE);
		tv.setText(String.valueOf(seekBar.getProgress()));

		tv.setX(getThumbX(seekBar)
				- tv.getWidth() / 2);
	}

	/**
	 * Hides both floating value labels without changing progress or highlights.
	 */
	public void clearText() {
		tvManualValue.setVisibility(INVISIBLE);
		tvOffsetValue.setVisibility(INVISIBLE);
	}

	public void setOnCheckboxCheckedChangeListener(OnCheckboxCheckedChangeListener onCheckboxCheckedChangeListener) {
		this.onCheckboxCheckedChangeListener = onCheckboxCheckedChangeListener;
	}

	/**
	 * Routes checkbox toggles: the panels are swapped first, then the outer listener is notified
	 * if one is set.
	 */
	private void setupRadioButton() {
		cbAuto.setOnAudiCheckedChangeListener(new OnAudiCheckedChangeListener() {

			@Override
			public void onAudiCheckedChange(boolean isChecked) {
				updateViewEnable(isChecked);
				if (onCheckboxCheckedChangeListener != null)
					onCheckboxCheckedChangeListener.onAutoChecked(isChecked);
			}
		});
	}

	public Checkbox getCbAuto() {
		return cbAuto;
	}

	/**
	 * Values outside 0..100 are ignored, leaving the previous progress in place.
	 */
	public void setDefaultManualProgress(int progressManual) {
		if (progressManual >= 0 && progressManual <= SEEKBAR_MANUAL_MAX) {
			sbManual.setProgressWithoutTrigger(progressManual);
		}
	}

	public void setDefaultOffsetProgress(int progressOffset) {
		if (progressOffset >= 0 && progressOffset <= SEEKBAR_OFFSET_MAX) {
			sbOffset.setProgressWithoutTrigger(progressOffset);
		}
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		cbAuto.setClickable(enabled);
		sbManual.setEnabled(enabled);
		sbOffset.setEnabled(enabled);
		updateViewEnable(cbAuto.isChecked());
	}

	private void updateViewEnable(boolean isChecked) {
		viewOffset.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
		viewManual.setVisibility(isChecked ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * Reads the locale_mirror_flip resource: 0 means left-to-right, and any other value mirrors
	 * the thumb position.
	 */
	private boolean isLeftToRight() {
		return this.mContext.getResources().getInteger(R.integer.locale_mirror_flip) == 0;
	}

	/**
	 * Maps progress linearly across the seekbar's padded track in the seekbar's parent
	 * coordinates. For example, with left 0, right 520 and paddings of 20 the track is 20..500;
	 * progress 5 of max 20 gives 480·5/20 = 120, so x is 140 left-to-right or 380 mirrored.
	 */
	private int getThumbX(SeekBar seekBar) {
		int progress = seekBar.getProgress();
		float updatePos = 0;
		int startPos = seekBar.getLeft() + seekBar.getPaddingLeft();
		int endPos = seekBar.getRight() - seekBar.getPaddingRight();
		updatePos = ((float) (endPos - startPos) * progress) / seekBar.getMax();
		return isLeftToRight() ? startPos + Math.round(updatePos) : endPos - Math.round(updatePos);
	}
}
