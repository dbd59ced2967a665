/*
 * Reads nine stored vehicle values from SessionLastOBD when start() runs and passes them to the
 * view in one showInfoResult call. Back requests go to MvpSwitcher, which returns to the previous
 * fragment.
 */
package com.ma.pontus.obdSupport.viewLastOBDInfo;

import com.google.common.base.Preconditions;
import com.soltavel.hud.MainActivity;
import com.ma.pontus.MvpSwitcher;
import com.ma.pontus.session.SessionLastOBD;

public class ViewLastOBDInfoPresenter implements ViewLastOBDInfoMvp.Presenter {
    private final ViewLastOBDInfoMvp.View mView;

    public ViewLastOBDInfoPresenter(ViewLastOBDInfoMvp.View view) {
        // Throws NullPointerException at once on a null view, then registers this presenter with
        // that view.
        this.mView = Preconditions.checkNotNull(view, "OSBLastView cannot be null!");
        view.setPresenter(this);
    }

    @Override
    public void start() {
        getOBDLastInfo();
    }

    @Override
    public void onCarInfoDbBack() {
        MvpSwitcher.getInstance().getBackFrag();
    }

    private void getOBDLastInfo() {
        // The session is built on the static MainActivity.sContext, not on a context taken from
        // the view.
        SessionLastOBD sessionLastOBD = new SessionLastOBD(MainActivity.sContext);
        String Marker = sessionLastOBD.get_Marker();
        String Model = sessionLastOBD.get_Model();
        String Year = sessionLastOBD.get_Year();
        String FuelType = sessionLastOBD.get_FuelType();
        String Displacement = sessionLastOBD.get_OBD_Displacement();
        String ModelFe = sessionLastOBD.get_OBD_ModelFe();
        String ModelCapacity = sessionLastOBD.get_OBD_ModelCapacity();
        String ModelLength = sessionLastOBD.get_OBD_ModelLength();
        String ModelClass = sessionLastOBD.get_OBD_ModelClass();
        // The argument order must match showInfoResult's parameters, because all nine are plain
        // Strings and the compiler would not catch a swap.
        mView.showInfoResult(Marker, Model, Year, FuelType, Displacement, ModelFe, ModelCapacity, ModelLength, ModelClass);
    }
}
