/*
 * Shows a toast for a caller-chosen time. makeText builds a long toast and stores the duration;
 * show() displays it, re-shows it on every one-second tick of a CountDownTimer, and cancels it
 * when the timer finishes.
 */
package com.ma.pontus.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Toast;

public class CustomTimeToast {
	private Toast mToastToShow;
	private long mDurationInMillis;

	public static CustomTimeToast makeText(Context context, String message, long durationInMillis){
		CustomTimeToast toast = new CustomTimeToast();
		toast.mToastToShow = Toast.makeText(context, message, Toast.LENGTH_LONG);
		toast.mDurationInMillis = durationInMillis;

		return toast;
	}
	public void show(){
		CountDownTimer toastCountDown;
		toastCountDown = new CountDownTimer(mDurationInMillis, 1000) {
			public void onTick(long millisUntilFinished) {
				mToastToShow.show();
			}
			public void onFinish() {
				mToastToShow.cancel();
			}
		};
		mToastToShow.show();
		toastCountDown.start();
	}
}
