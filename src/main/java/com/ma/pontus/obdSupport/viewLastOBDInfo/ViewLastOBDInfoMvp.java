/*
 * Contract pairing a view that shows nine vehicle description strings with a presenter that starts
 * the screen and handles leaving it.
 */
package com.ma.pontus.obdSupport.viewLastOBDInfo;

import com.ma.pontus.base.BasePresenter;
import com.ma.pontus.base.BaseView;

public interface ViewLastOBDInfoMvp {
    interface View extends BaseView<Presenter> {
        void showInfoResult(String marker, String model, String year, String fuelType, String Displacement, String ModelFE,String ModelCapacity,String ModelLength,String ModelClass);
    }

    interface Presenter extends BasePresenter {

        void onCarInfoDbBack();
    }
}
