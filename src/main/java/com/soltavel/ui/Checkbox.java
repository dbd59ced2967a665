/*
 * Checkbox that clears its background and reports checked-state changes to a single custom
 * listener, dimming itself to half opacity when unchecked and full opacity when checked.
 * setCheckedWithoutTrigger changes the state without notifying that listener: it parks the
 * listener in a backup field and restores it afterwards.
 */
package com.soltavel.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;

public class Checkbox extends AppCompatCheckBox {

	private Context context;
	private OnAudiCheckedChangeListener onAudiCheckedChangeListener;
	private OnAudiCheckedChangeListener onAudiCheckedChangeListenerBak;

	public Checkbox(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setBackgroundColor(0);

		// In the layout preview the constructor stops here, so no internal listener is installed
		// and the alpha never changes.
		if (isInEditMode()) {
			return;
		}

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Checkbox);
		if (a != null) {
			try {
				setFontAsset(a.getString(R.styleable.Checkbox_checkbox_typefaceAsset));
			} finally {
				a.recycle();
			}
		}

		setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (onAudiCheckedChangeListener != null) {
					onAudiCheckedChangeListener.onAudiCheckedChange(isChecked);
				}
				if (!isChecked) {
					setAlpha(0.5f);
				} else {
					setAlpha(1.0f);
				}
			}
		});
	}

	private void setFontAsset(String typefaceAsset) {
	}

	/**
	 * Passing null saves the current listener as the backup; a non-null listener leaves the backup
	 * unchanged.
	 */
	public void setOnAudiCheckedChangeListener(OnAudiCheckedChangeListener listener) {
		if (listener == null) {
			onAudiCheckedChangeListenerBak = onAudiCheckedChangeListener;
		}
		onAudiCheckedChangeListener = listener;
	}


	/**
	 * Only the custom listener is muted; the alpha still updates. If no listener was set, null is
	 * restored.
	 */
	public void setCheckedWithoutTrigger(boolean checked) {
		setOnAudiCheckedChangeListener(null);
		setChecked(checked);
		setOnAudiCheckedChangeListener(onAudiCheckedChangeListenerBak);
	}
}
