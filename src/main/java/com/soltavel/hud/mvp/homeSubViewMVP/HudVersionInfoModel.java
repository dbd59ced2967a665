/*
 * Holds one process-wide instance of the HUD version data, created when the class loads, together
 * with an availability flag that starts false until a caller sets it; getInstance always returns
 * that same object.
 */
package com.soltavel.hud.mvp.homeSubViewMVP;

import com.soltavel.hud.dataprocess.versionprocess.HudVersionInfoData;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class HudVersionInfoModel extends HudVersionInfoData {

    private static final String TAG = "HudVersionInfoModel";

    private static HudVersionInfoModel mModel = new HudVersionInfoModel();

    private boolean mIsAvailable = false;

    private HudVersionInfoModel(){
    }

    public static HudVersionInfoModel getInstance(){
        return mModel;
    }

    public boolean isIsAvailable() {
        return mIsAvailable;
    }

    public void setAvailable(boolean available) {
        mIsAvailable = available;
    }

}
