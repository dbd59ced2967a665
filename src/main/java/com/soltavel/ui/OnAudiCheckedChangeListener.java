/*
 * Callback receiving the new checked state from Checkbox and Radio.
 */
package com.soltavel.ui;

public interface OnAudiCheckedChangeListener {
	void onAudiCheckedChange(boolean isChecked);
}
