/*
 * Contract for the car-selection screen: the view takes click enabling and save results, and the
 * presenter handles going back, opening the last OBD info view and saving a file.
 */
package com.ma.pontus.obdSupport.carInfoSelectcarMVP;

import com.ma.pontus.base.BasePresenter;
import com.ma.pontus.base.BaseView;

/**
 *This specifies the contract between the view and the presenter.
 */
public interface CarInfoSelectCarMvp {
    interface View extends BaseView<Presenter> {
        void enableClick(boolean b);
        void onSaveFails(String str);
        void onSaveSuccess();
    }
    interface Presenter extends BasePresenter {
        void onCarInfoDbBack();
        void goViewCarOBDLastInfo();
        void onSave_fbp_File();
    }
}
