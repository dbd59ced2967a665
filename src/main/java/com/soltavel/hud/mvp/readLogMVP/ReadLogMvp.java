/*
 * Pairs the read-log screen's view and presenter: the view exposes dialog and car-info hooks, and
 * the presenter handles navigation requests.
 */
package com.soltavel.hud.mvp.readLogMVP;

import com.ma.pontus.base.BasePresenter;
import com.ma.pontus.base.BaseView;

public interface ReadLogMvp {

    interface View extends BaseView<Presenter> {

        void showCarInfoSelectCar();

        void dissmisDialogReadLog();
    }

    interface Presenter extends BasePresenter {

        void onGoReadSelectLog();

        void onCarInfoSettingBack();
    }
}
