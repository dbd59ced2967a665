/*
 * Radio button using the same single-listener and mute-and-restore scheme as Checkbox, but
 * unfocusable and dimmed to 30% opacity when unchecked. setCheckedWithoutTrigger passes null,
 * which parks the listener in the backup field, then sets the state and restores the backup.
 */
package com.soltavel.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatRadioButton;

public class Radio extends AppCompatRadioButton {

	private Context context;
	private OnAudiCheckedChangeListener onAudiCheckedChangeListener;
	private OnAudiCheckedChangeListener onAudiCheckedChangeListenerBak;


	public Radio(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setBackgroundColor(0);

		// Preview rendering stops here, skipping the attribute read, the focus change and the
		// internal listener.
		if (isInEditMode()) {
			return;
		}

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Radio);
		if (a != null) {
			try {
				setFontAsset(a.getString(R.styleable.Radio_radio_typefaceAsset));
			} finally {
				a.recycle();
			}

		}

		// Not focusable, so the button does not take keyboard or D-pad focus.
		setFocusable(false);

		setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (onAudiCheckedChangeListener != null) {
					onAudiCheckedChangeListener.onAudiCheckedChange(isChecked);
				}
				if (!isChecked) {
					setAlpha(0.3f);
				} else {
					setAlpha(1.0f);
				}
			}
		});
	}

	private void setFontAsset(String typefaceAsset) {
	}

	/**
	 * Only a null argument updates the backup, so a later restore brings back the listener that
	 * was active before muting.
	 */
	public void setOnAudiCheckedChangeListener(OnAudiCheckedChangeListener listener) {
		if (listener == null) {
			onAudiCheckedChangeListenerBak = onAudiCheckedChangeListener;
		}
		onAudiCheckedChangeListener = listener;
	}

	/**
	 * The internal alpha update still runs; only the custom listener is skipped.
	 */
	public void setCheckedWithoutTrigger(boolean checked) {
		setOnAudiCheckedChangeListener(null);
		setChecked(checked);
		setOnAudiCheckedChangeListener(onAudiCheckedChangeListenerBak);
	}
}
