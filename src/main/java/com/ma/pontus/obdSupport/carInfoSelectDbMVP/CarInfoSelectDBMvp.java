package com.ma.pontus.obdSupport.carInfoSelectDbMVP;

import com.ma.pontus.base.BasePresenter;
import com.ma.pontus.base.BaseView;

/**
 *This specifies the contract between the view and the presenter.
 */
public interface CarInfoSelectDBMvp {
    /**
     * View side of the database-file selection screen; its presenter arrives through setPresenter.
     */
    interface View extends BaseView<Presenter> {
        void showCarInfoSelectCar();
    }
    interface Presenter extends BasePresenter {
        void onCarInfoSettingBack();
        void onGoCarInfoSelectCar();
    }
}
