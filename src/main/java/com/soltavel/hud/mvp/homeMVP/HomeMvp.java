/*
 * Declares the contract between the home screen and its presenter. The view shows messages,
 * launches intents and locks or unlocks the navigation controls. The presenter handles taps, the
 * stored navigation auto-start flag and BLE scan and connection results.
 */
package com.soltavel.hud.mvp.homeMVP;

import android.content.Intent;

import com.ma.pontus.base.BasePresenter;
import com.ma.pontus.base.BaseView;

public interface HomeMvp {
	interface View extends BaseView<Presenter>{

		void show();
		void showImprintInfo();
		void showLegalInfo();
		void showSoftwareInfo();
		void showHomeView();
		void scanBLE_Success(String mess);
		void scanBLE_Fails(String mess);
		void startMappyApp(Intent intent);
		void linkGooglePlayMappyApp(Intent intent);
		void setNavigationAutoStart(Boolean autoStart);
		void lockMCanToNavigationAutoStart();
		void unLockMCanToNavigationAutoStart();
		
	}
	

	interface Presenter extends BasePresenter{
		void onHUDSettingClick();
		void onCarInfoSettingClick();
		void onImprintClick();
		void onLegalClick();
		void onSoftwareClick();
		void onNavigationClick();
		void onNavigationAutoStart(Boolean check);
		void checkNavigationStart();
		void onGoScanListBleView();
		void startScanBLE();
	}


}
