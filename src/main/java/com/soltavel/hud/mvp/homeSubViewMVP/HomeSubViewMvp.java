/*
 * Defines the contract between the home sub-screen fragment and its presenter. The View side takes
 * version strings, button enable states, data items and a timed input block. The Presenter side
 * takes back-navigation, button, setup and tab calls.
 */
package com.soltavel.hud.mvp.homeSubViewMVP;

import android.content.Context;

import com.ma.pontus.MvpSwitcher;
import com.ma.pontus.base.BasePresenter;
import com.ma.pontus.base.BaseView;

import java.util.ArrayList;

public interface HomeSubViewMvp {

    interface View extends BaseView<Presenter> {

        void setEnable_FWUpdate_Btn(Boolean enable);

        void setEnable_Manual_Btn(Boolean enable);

        void setTextPhoneAppVersion (String phoneAppVersion);

        void setTextUI(String dataUI);

        void setTextBLE(String dataBLE);

        void setTextLIN(String dataLIN);

        void setTextMicom(String dataMicom);

        void setTextNote(String note);

        void setTextOBD_II(String dataOBD);

        void setTextOBDData(String dataOBDData);

        void setTextMCan(String dataMCan);

        void loadData(ArrayList<String> dataItem);

        void blockViewForMillis(int timeOutMillis);

    }

    interface Presenter extends BasePresenter {

        /**
         * Two back overloads; HomeSubView only ever calls the no-argument one.
         */
        void onHomeBack(MvpSwitcher mvp);

        void onHomeBack();

        void onClickFwUpdateBtn();

        void onClickSettingsButton();

        void onClickManualBtn();

        void onManualClick(Context context);

        void setupData();

        void updateSoftwareView();

        void onLegalClick();

        void onImprintClick();

        void onSoftwareClick();

        /**
         * HomeSubView checks this before handling any tap, and a true result makes the tap do
         * nothing.
         */
        boolean haveJustStartedUploading();
    }
}
