/*
 * Keeps a single shared instance of the OBD and MCAN version data, created when the class loads,
 * along with an availability flag that stays false until setAvailable is called; getInstance
 * always returns that one object.
 */
package com.soltavel.hud.mvp.homeSubViewMVP;

import com.soltavel.hud.dataprocess.versionprocess.ObdAndMcanVersionInfoData;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class ObdAndMcanVersionInfoModel extends ObdAndMcanVersionInfoData {

    private static final String TAG = "ObdAndMcanVersionInfoModel";

    private static ObdAndMcanVersionInfoModel mModel = new ObdAndMcanVersionInfoModel();

    private boolean mIsAvailable = false;

    private ObdAndMcanVersionInfoModel(){
    }

    public static ObdAndMcanVersionInfoModel getInstance(){
        return mModel;
    }

    public boolean isIsAvailable() {
        return mIsAvailable;
    }

    public void setAvailable(boolean available) {
        mIsAvailable = available;
    }
}
