/*
 * Holds button-state flags in one lazily created shared instance; callers get it through
 * getInstance and read or set each flag, which starts false and keeps its last set value.
 */
package com.soltavel.hud.support;

public class TPSupporter {
    private boolean isStopBtnDelayed;
    private boolean isShowYesBtn;
    private boolean isNeedReloadWaze;

    private TPSupporter() {
    }

    /**
     * Created on the first getInstance call and then returned to every caller.
     */
    private static TPSupporter instance;
    public static TPSupporter getInstance() {
        if (instance == null) {
            instance = new TPSupporter();
        }
        return instance;
    }

    public boolean isStopBtnDelayed() {
        return isStopBtnDelayed;
    }

    public void setStopBtnDelayed(boolean stopBtnDelayed) {
        isStopBtnDelayed = stopBtnDelayed;
    }

    public boolean isShowYesBtn() {
        return isShowYesBtn;
    }

    public void setShowYesBtn(boolean showYesBtn) {
        isShowYesBtn = showYesBtn;
    }
}
