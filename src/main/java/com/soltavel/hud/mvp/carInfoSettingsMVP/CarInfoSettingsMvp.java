/*
 * Contract between the car info settings screen and its presenter. The view passes field text as
 * strings through paired setters and getters and displays the presenter's decisions. The presenter
 * receives user actions. Apply enablement is a round trip: an edit calls checkBtnApplyEnable, and
 * the answer returns through checkBtnApplyEnableResult.
 */
package com.soltavel.hud.mvp.carInfoSettingsMVP;

import com.soltavel.hud.mvp.failureAnalysisMVP.FailureAnalysisListModel;
import com.ma.pontus.base.BasePresenter;
import com.ma.pontus.base.BaseView;

import java.util.List;

public interface CarInfoSettingsMvp {

    interface View extends BaseView<Presenter> {

        void setSpeedCalibration(String speed);

        String getSpeedCalibration();

        void onApplySettingResult();

        void setFuelEfficiency(String efficiency);

        String getFuelEfficiency();

        void setFuelTankCapacity(String capacity);

        String getFuelTankCapacity();

        void setSafeDrivingPoint(String point);

        String getSafeDrivingPoint();

        void setDisplacement(String point);

        void checkBtnApplyEnableResult(Boolean isEnable);

        String getCartypeMcan();

        void setCartypeMcan(String point);

        String getDisplacement();

        void enableSaveBtn(Boolean isEnable);

        /**
         * true disables the button and false enables it, the reverse sense of enableSaveBtn.
         */
        void disableFailureAnalysisBtn(Boolean disable);

        void showFailureAnalysisDataListSuccess(List<FailureAnalysisListModel> dataList);

        void showDataListFails();
        void showDtcLoading();

        void dismissDtcLoading();

        /**
         * Blocks input for the given number of milliseconds, after which the view unblocks itself.
         */
        void blockViewForMillis(int durationMs);
    }

    interface Presenter extends BasePresenter {

        void updateView();

        void onApplyListener();

        void onHomeBack();

        void onResetToFactoryListener();

        void onShowCarSettings();

        void checkBtnApplyEnable();

        void onClickReadLogBtn();

        void onClickSaveLogBtn();

        void onClickFailureAnalysisBtn();
    }
}
