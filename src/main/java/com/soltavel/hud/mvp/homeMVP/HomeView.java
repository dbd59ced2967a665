/*
 * Home screen fragment: it inflates the layout, creates HomePresenter (whose constructor hands
 * itself back through setPresenter), binds widgets with ButterKnife and forwards taps to the
 * presenter. The presenter calls back to show toasts, close MainActivity's scan progress dialog,
 * sync the auto-start checkbox, and lock or unlock the navigation controls. On each resume,
 * presenter.start re-syncs the checkbox and unlocks navigation, which is also what gives the
 * navigation button its click handler. To leave for the launcher, Back must be pressed twice
 * within two seconds.
 */
package com.soltavel.hud.mvp.homeMVP;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.common.base.Preconditions;
import com.soltavel.hud.MainActivity;
import com.soltavel.hud.R;
import com.soltavel.hud.util.Support;
import com.soltavel.ui.Checkbox;
import com.soltavel.ui.OnAudiCheckedChangeListener;
import com.ma.pontus.base.BaseFragment;
import com.ma.pontus.ble.BleCenter;

/**
 * Home screen view
 */
public class HomeView extends BaseFragment implements HomeMvp.View {
	/**
	 * Set by the first Back press and reset by a 2000 ms timer; a second press while it is true
	 * goes to the home screen.
	 */
	boolean doubleBackToExitPressedOnce = false;
	/**
	 * Cleared by either scan result callback to mark that a result arrived.
	 */
	private Boolean isTimeOut = true;
	private HomeMvp.Presenter mPresenter;

	@BindView(R.id.btn_HUDSettings)
	LinearLayout btnHUDSettings;
	@BindView(R.id.btn_CarInfoSettings)
	LinearLayout btnCarInfoSettings;
	@BindView(R.id.viewLegal)
	LinearLayout viewLegal;
	@BindView(R.id.viewImprint)
	LinearLayout viewImprint;
	@BindView(R.id.viewSoftware)
	LinearLayout viewSoftware;

	@BindView(R.id.tv_homeSettings)
	TextView tvHomeSettings;

	@BindView(R.id.tv_homeCarInfo)
	TextView tvHomeCarInfo;

	@BindView(R.id.tv_homeNavigation)
	TextView tvHomeNavigation;

	@BindView(R.id.tv_homeLegal)
	TextView tvHomeLegal;

	@BindView(R.id.tv_homeImprint)
	TextView tvHomeImprint;

	@BindView(R.id.tv_homeSoftware)
	TextView tvHomeSoftware;
	@BindView(R.id.cb_navigation_autostart)
	Checkbox cbNavigationAutostart;
	@BindView(R.id.btn_navigation)
	LinearLayout btnNavigation;
	@BindView(R.id.lay_navigation_autostart)
	FrameLayout layNavigationAutostart;

	Unbinder unbinder;

	public static HomeView newInstance() {
		return new HomeView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_home, container, false);
		// Consuming every touch on the root keeps it from reaching views behind this fragment.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return true;
			}
		});
		// Created before binding. The constructor already assigns mPresenter through setPresenter,
		// and this line stores the same object again.
		mPresenter = new HomePresenter(this);
		unbinder = ButterKnife.bind(this, view);
		initView();

		return view;
	}

	private void initView() {
		cbNavigationAutostart.setOnAudiCheckedChangeListener(new OnAudiCheckedChangeListener() {
			@Override
			public void onAudiCheckedChange(boolean isChecked) {
				// Each toggle by the user is saved through the presenter.
				mPresenter.onNavigationAutoStart(isChecked);
			}
		});
		setAutoScrollTexts();

	}

	private void setAutoScrollTexts() {
		// Selected TextViews run their marquee, so long labels scroll when the layout sets marquee
		// ellipsizing.
		tvHomeSettings.setSelected(true);
		tvHomeCarInfo.setSelected(true);
		tvHomeNavigation.setSelected(true);
		tvHomeImprint.setSelected(true);
		tvHomeLegal.setSelected(true);
		tvHomeSoftware.setSelected(true);
		cbNavigationAutostart.setSelected(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// start syncs the checkbox and unlocks the navigation controls on every return to this
		// screen.
		mPresenter.start();
	}

	@Override
	public void startMappyApp(Intent intent) {
		// Skips the launch when there is no intent or the fragment has no activity.
		if (intent != null && getActivity() != null) {
			getActivity().startActivity(intent);
		}
	}

	@Override
	public void linkGooglePlayMappyApp(Intent intent) {
		getActivity().startActivity(intent);
	}

	@Override
	public void setNavigationAutoStart(Boolean autoStart) {
		// ButterKnife fields are null before binding and after unbind, so presenter calls outside
		// that window are ignored.
		if (cbNavigationAutostart != null) {
			cbNavigationAutostart.setCheckedWithoutTrigger(autoStart);
		}
	}


	@Override
	public void show() {
	}

	@Override
	public void showImprintInfo() {
	}

	@Override
	public void showLegalInfo() {
	}


	@Override
	public void showSoftwareInfo() {
	}

	@Override
	public void showHomeView() {
	}

	@Override
	public void scanBLE_Success(String mess) {
		isTimeOut = false;
		// The progress dialog belongs to MainActivity and is shared across screens.
		MainActivity.sScanProgressDiaglog.dismiss();
		Toast.makeText(MainActivity.sContext, mess, Toast.LENGTH_SHORT).show();
	}

	private void setTimeOutDismiss() {

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isTimeOut) {
					MainActivity.sScanProgressDiaglog.dismiss();
					mPresenter.onGoScanListBleView();
				}

			}
		}, 10 * 1000);

	}

	@Override
	public void scanBLE_Fails(String mess) {
		isTimeOut = false;
		MainActivity.sScanProgressDiaglog.dismiss();
		// check connected Or disconnected
		if (BleCenter.getInstance().getConnectedDevice() == null){
			// Runs only with no connected device: the view leaves for the scan list, then shows
			// the message. If a device is still connected, nothing happens beyond closing the
			// dialog.
			mPresenter.onGoScanListBleView();
			Toast.makeText(MainActivity.sContext, mess, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void lockMCanToNavigationAutoStart() {
		// While locked, the checkbox ignores taps, and both its container and the navigation
		// button show the CAN_checked_mess toast instead.
		cbNavigationAutostart.setClickable(false);
		layNavigationAutostart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Support.showToast(getString(R.string.CAN_checked_mess));
			}
		});

		btnNavigation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Support.showToast(getString(R.string.CAN_checked_mess));
			}
		});
	}

	@Override
	public void unLockMCanToNavigationAutoStart() {
		// Unlocking restores the checkbox and navigation, and removes the container's toast
		// listener set while locked.
		cbNavigationAutostart.setClickable(true);
		layNavigationAutostart.setOnClickListener(null);
		// The navigation button is not in the @OnClick list, so this handler, set on each unlock,
		// is its only route to onNavigationClick.
		btnNavigation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPresenter.onNavigationClick();
			}
		});
	}

	@Override
	public void setPresenter(HomeMvp.Presenter presenter) {
		mPresenter = Preconditions.checkNotNull(presenter);

	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the bindings; ButterKnife sets the widget fields back to null.
		unbinder.unbind();
	}

	@OnClick({R.id.btn_HUDSettings, R.id.btn_CarInfoSettings, R.id.viewLegal, R.id.viewImprint, R.id.viewSoftware})
	public void onViewClicked(View view) {
		// Maps the five bound ids to presenter calls; the navigation button and its checkbox are
		// wired in code instead.
		switch (view.getId()) {
			case R.id.btn_HUDSettings:
				mPresenter.onHUDSettingClick();
				break;
			case R.id.btn_CarInfoSettings:
				mPresenter.onCarInfoSettingClick();
				break;
			case R.id.viewLegal:
				mPresenter.onLegalClick();
				break;
			case R.id.viewImprint:
				mPresenter.onImprintClick();
				break;
			case R.id.viewSoftware:
				mPresenter.onSoftwareClick();
				break;
		}
	}

	@Override
	public void onBackPress() {
		// On a second press within the window, a launcher Intent sends the user to the home screen
		// rather than finishing the activity.
		if (doubleBackToExitPressedOnce) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			getActivity().startActivity(intent);
		} else {
			Support.showToast(MainActivity.sContext.getString(R.string.click_back_again));
		}

		// Set on both branches. For example, presses at 0 s and 1 s go home, while presses at 0 s
		// and 2.5 s show the toast twice, because the timer reset the flag at 2 s.
		this.doubleBackToExitPressedOnce = true;

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				doubleBackToExitPressedOnce = false;
			}
		}, 2000);
	}
}
