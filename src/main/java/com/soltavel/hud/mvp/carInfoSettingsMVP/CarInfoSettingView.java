/*
 * Fragment screen that shows car settings as editable text fields and passes every user action to
 * a presenter held through the CarInfoSettingsMvp contract. After inflation the views are bound
 * and listeners are attached. The presenter then fills the fields through the setters. Each later
 * edit asks the presenter whether apply should be enabled, and the answer comes back through
 * checkBtnApplyEnableResult. Button clicks and back presses share one 500 ms gate before reaching
 * the presenter. A static flag decides whether the log buttons show; a factory method or a hidden
 * touch sequence on the title sets it, and it outlives any single instance.
 */
package com.soltavel.hud.mvp.carInfoSettingsMVP;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.common.base.Preconditions;
import com.soltavel.hud.MainActivity;
import com.soltavel.hud.R;
import com.soltavel.hud.mvp.failureAnalysisMVP.FailureAnalysisListModel;
import com.soltavel.ui.ToolBar;
import com.ma.pontus.MvpSwitcher;
import com.ma.pontus.base.BaseFragment;
import com.ma.pontus.eventlisteners.BleListener;
import com.ma.pontus.util.ActivityUtils;

import java.util.List;

public class CarInfoSettingView extends BaseFragment implements CarInfoSettingsMvp.View {

    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView, after which
     * every bound view field below is null.
     */
    Unbinder unbinder;
    @BindView(R.id.btn_Apply)
    Button btnApply;
    @BindView(R.id.btn_Reset)
    Button btnReset;
    @BindView(R.id.edt_SpeedAdj)
    EditText edtSpeedAdj;
    @BindView(R.id.edt_FuelConsumption)
    EditText edtFuelConsumption;
    @BindView(R.id.edt_FuelTabkSize)
    EditText edtFuelTabkSize;
    @BindView(R.id.edt_carType)
    EditText edtCarType;
    @BindView(R.id.mainScroll)
    ScrollView mainScroll;
    @BindView(R.id.txt_Title)
    TextView tvTitle;
    @BindView(R.id.ui_toolbar)
    ToolBar uiToolbar;
    @BindView(R.id.edt_SafeDrivingPoint)
    EditText edtSafeDrivingPoint;
    @BindView(R.id.btn_carSettings)
    Button btnCarSettings;
    @BindView(R.id.lay_FuelTank)
    LinearLayout layFuelTank;
    @BindView(R.id.lay_Displacement)
    LinearLayout layDisplacement;
    @BindView(R.id.edt_displacement)
    EditText edtDisplacement;
    @BindView(R.id.SpeedAdj_lay)
    LinearLayout SpeedAdjLay;
    @BindView(R.id.btnSaveLog)
    Button btnSaveLog;
    @BindView(R.id.btnReadLog)
    Button btnReadLog;
    @BindView(R.id.carinfo_view)
    LinearLayout carinfoView;
    @BindView(R.id.lay_CarType)
    LinearLayout layCarType;
    @BindView(R.id.btnFailureAnalysis)
    Button btnFailureAnalysis;
    @BindView(R.id.lay_FuelConsumption)
    LinearLayout layFuelConsumption;
    /**
     * Set through setPresenter. initView and the text watchers call it, so it must be non-null
     * before onCreateView runs.
     */
    private CarInfoSettingsMvp.Presenter mPresenter;
    private CarInfoSettingPresenter carInfoSettingPresenter;
    /**
     * Reused holder for the title's on-screen bounds. It is refreshed on every touch, so it
     * follows scrolling and layout changes.
     */
    private Rect mSerectRect = new Rect();
    /**
     * Counts touches that land inside the title. Any touch elsewhere resets it to zero.
     */
    private int mSecretClickCount = 0;
    /**
     * elapsedRealtime of the last accepted click, starting at 0. The first click passes unless it
     * comes within 500 ms of boot.
     */
    private long mLastClickTime;
    /**
     * Root of the inflated layout, kept for the touch listener and for blocking or unblocking all
     * its descendants.
     */
    ViewGroup rootViewGroup = null;
    /**
     * Static, so the choice carries over to every later instance until it is changed again. It is
     * read when the view is set up.
     */
    private static boolean sShowLogButtons;

    /**
     * Leaves the log-button flag at whatever an earlier call or the hidden touch sequence set.
     */
    public static CarInfoSettingView newInstance() {
        return new CarInfoSettingView();
    }

    /**
     * Writes the shared static flag before creating the instance, so it also governs any instance
     * set up later.
     */
    public static CarInfoSettingView newInstance(boolean showLogButtons) {
        sShowLogButtons = showLogButtons;
        return new CarInfoSettingView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here. Views must be bound before initView touches them, and rootViewGroup
        // must be set before setUpSecretRect attaches its listener to it.
        final View root = inflater.inflate(R.layout.frag_carinfo_settings, container, false);
        unbinder = ButterKnife.bind(this, root);
        carInfoSettingPresenter = new CarInfoSettingPresenter(this);
        initView();
        ActivityUtils.setupParent(root, getActivity());
        rootViewGroup = (ViewGroup) root;
        setUpSecretRect();
        return root;
    }

    // Five consecutive touches on the title reveal the log buttons
    private void setUpSecretRect() {
        // The listener sits on the root view, so it sees touches that reach the root. Each
        // MotionEvent inside the title's rectangle counts once, and returning false leaves the
        // event unconsumed.
        rootViewGroup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Rect rectf = new Rect();
                // Global visible bounds and getRawX/getRawY are both screen-relative, so the
                // containment test compares values in the same frame.
                tvTitle.getGlobalVisibleRect(rectf);
                mSerectRect.set(rectf.left, rectf.top, rectf.right,
                        rectf.bottom);
                if (mSerectRect.contains((int) event.getRawX(),
                        (int) event.getRawY())) {
                    mSecretClickCount++;
                    // Equality fires only when the count reaches exactly 5. Further touches keep
                    // counting without repeating the reveal until a touch outside resets the
                    // count.
                    if (mSecretClickCount == 5) {
                        btnReadLog.setVisibility(View.VISIBLE);
                        btnSaveLog.setVisibility(View.VISIBLE);
                        // Storing the reveal in the static flag keeps the buttons visible when the
                        // screen is rebuilt.
                        sShowLogButtons = true;
                    }
                } else {
                    mSecretClickCount = 0;
                }

                return false;

            }
        });
    }

    private void initView() {
        // Apply starts disabled. Only a true result passed to checkBtnApplyEnableResult enables
        // it.
        disableBtnApply();
        uiToolbar.setTxtTitle(getActivity().getString(R.string.car_info_settings));
        uiToolbar.setSelected(true);
        uiToolbar.setBtnBackPress(new ToolBar.onToolBarListener() {
            @Override
            public void onToolbarBackPressListener() {
                // Shares the click gate with the buttons, so a back press within 500 ms of an
                // accepted button click is dropped.
                if (checkTimeClick()) {
                    clearFocusEditText();
                    mPresenter.onHomeBack();
                }
            }
        });
        // All six watchers do the same thing. After any edit, including setText from the
        // presenter, they ask the presenter to re-evaluate whether apply may be enabled.
        edtSafeDrivingPoint.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                mPresenter.checkBtnApplyEnable();
            }
        });
        edtFuelTabkSize.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                mPresenter.checkBtnApplyEnable();
            }
        });
        edtFuelConsumption.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                mPresenter.checkBtnApplyEnable();
            }
        });
        edtSpeedAdj.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                mPresenter.checkBtnApplyEnable();
            }
        });

        edtDisplacement.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                mPresenter.checkBtnApplyEnable();
            }
        });


        edtCarType.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                mPresenter.checkBtnApplyEnable();
            }
        });


        // The presenter fills the fields here. Any setText it makes fires the watchers just
        // attached, so apply state is rechecked at once.
        mPresenter.updateView();
        // Runs after updateView, so the rows it hides may already hold values the presenter set.
        hideSomeViewsOnMotrex();
        setAutoScrollTexts();
    }

    private void setAutoScrollTexts() {
        // A TextView must be selected for a marquee ellipsize to scroll.
        tvTitle.setSelected(true);
        btnReset.setSelected(true);
    }

    /**
     * Hides the failure-analysis button and the car type, displacement, fuel tank and fuel
     * consumption rows. The fields inside those rows keep their watchers, so edits made through
     * code still trigger the apply check.
     */
    private void hideSomeViewsOnMotrex() {
        btnFailureAnalysis.setVisibility(View.GONE);
        layCarType.setVisibility(View.GONE);


        layDisplacement.setVisibility(View.GONE);
        layFuelTank.setVisibility(View.GONE);
        layFuelConsumption.setVisibility(View.GONE);

        // Log button visibility follows the static flag, so a reveal from an earlier instance
        // carries over.
        if (sShowLogButtons) {
            btnReadLog.setVisibility(View.VISIBLE);
            btnSaveLog.setVisibility(View.VISIBLE);
        } else {
            btnReadLog.setVisibility(View.GONE);
            btnSaveLog.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // start is called on every resume, not only after creation.
        mPresenter.start();
    }

    @Override
    public void onBackPress() {
        if (checkTimeClick()) {
            clearFocusEditText();
            mPresenter.onHomeBack();
        }
    }

    private void clearFocusEditText() {
        edtSpeedAdj.clearFocus();
        edtFuelConsumption.clearFocus();
        edtFuelTabkSize.clearFocus();
        edtSafeDrivingPoint.clearFocus();
        edtDisplacement.clearFocus();
        edtCarType.clearFocus();
    }

    @Override
    public void setPresenter(CarInfoSettingsMvp.Presenter presenter) {
        // checkNotNull throws NullPointerException on null, so this method never leaves mPresenter
        // null.
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, every bound view field is null, so any later code that reaches those fields
        // throws.
        unbinder.unbind();
        // Clears the current presenter held by the shared BleListener instance.
        BleListener.getInstance().setCurrentPresenter(null);
        ActivityUtils.hideSoftKeyboard(getView(), getActivity());
    }

    @OnClick({R.id.btn_Apply, R.id.btn_Reset, R.id.btn_carSettings, R.id.btnReadLog, R.id.btnSaveLog, R.id.btnFailureAnalysis})
    public void onViewClicked(View view) {

        // Dispatches on view id. Every case applies checkTimeClick, so one 500 ms gate is shared
        // across all buttons and back presses.
        switch (view.getId()) {

            case R.id.btn_Apply:
                if (checkTimeClick()) {
                    mPresenter.onApplyListener();
                }
                break;
            case R.id.btn_Reset:
                if (checkTimeClick()) {
                    mPresenter.onResetToFactoryListener();
                }

                break;
            case R.id.btn_carSettings:
                if (checkTimeClick()) {
                    mPresenter.onShowCarSettings();
                }
                break;
            case R.id.btnReadLog:
                if (checkTimeClick()) {
                    mPresenter.onClickReadLogBtn();
                }
                break;
            case R.id.btnSaveLog:
                if (checkTimeClick()) {
                    mPresenter.onClickSaveLogBtn();
                }
                break;
            case R.id.btnFailureAnalysis:
                if (checkTimeClick()) {
                    mPresenter.onClickFailureAnalysisBtn();
                }
                break;
            default:
                //do nothing
                break;
        }
    }

    // Ignores clicks that follow the previous accepted click within 500 ms
    private Boolean checkTimeClick() {
        // Example: after an accepted click at 10000, a click at 10400 is rejected (400 < 500) and
        // leaves the stamp unchanged, so a click at 10500 is accepted.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
            return false;
        }
        // Only accepted clicks move the stamp, so a stream of rejected clicks cannot keep
        // extending the wait.
        mLastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    @Override
    public void setSpeedCalibration(String speed) {
        edtSpeedAdj.setText(speed);
    }

    @Override
    public String getSpeedCalibration() {
        // Each getter returns the raw text, which may be empty. Parsing and range checks are the
        // presenter's job.
        return edtSpeedAdj.getText().toString();
    }

    /**
     * The background, text color and enabled flag change together, so the look always matches the
     * state.
     */
    private void enableBtnApply() {
        btnApply.setBackgroundResource(R.drawable.selector_btn_main);
        btnApply.setTextColor(getResources().getColor(R.color.white));
        btnApply.setEnabled(true);
    }

    private void disableBtnApply() {
        btnApply.setBackgroundResource(R.drawable.selector_btn_sub);
        btnApply.setTextColor(getResources().getColor(R.color.color_text_btnSub));
        btnApply.setEnabled(false);
    }

    @Override
    public void setFuelEfficiency(String efficiency) {
        edtFuelConsumption.setText(efficiency);
    }

    @Override
    public String getFuelEfficiency() {
        return edtFuelConsumption.getText().toString();
    }

    @Override
    public void setFuelTankCapacity(String capacity) {
        edtFuelTabkSize.setText(capacity);
    }

    @Override
    public String getCartypeMcan() {
        return edtCarType.getText().toString();
    }

    @Override
    public void setCartypeMcan(String cartype) {
        edtCarType.setText(cartype);
    }

    @Override
    public String getFuelTankCapacity() {
        return edtFuelTabkSize.getText().toString();
    }

    @Override
    public void setSafeDrivingPoint(String point) {
        edtSafeDrivingPoint.setText(point);
    }

    @Override
    public String getSafeDrivingPoint() {
        return edtSafeDrivingPoint.getText().toString();
    }

    @Override
    public void onApplySettingResult() {
        // Apply returns to disabled until an edit leads the presenter to re-enable it.
        disableBtnApply();
    }

    @Override
    public void setDisplacement(String displacement) {
        // setText already fires the displacement watcher, which calls checkBtnApplyEnable. The
        // call below asks the presenter a second time.
        edtDisplacement.setText(displacement);
        mPresenter.checkBtnApplyEnable();
    }

    @Override
    public void checkBtnApplyEnableResult(Boolean isEnable) {

        // Unboxing a null Boolean here throws NullPointerException.
        if (isEnable) {
            enableBtnApply();
        } else {
            disableBtnApply();
        }
    }

    @Override
    public String getDisplacement() {
        return edtDisplacement.getText().toString();
    }

    @Override
    public void enableSaveBtn(Boolean isEnable) {
        // Only the enabled flag changes. Unlike apply and failure analysis, the background and
        // text color are left as they are.
        btnSaveLog.setEnabled(isEnable);
    }

    @Override
    public void disableFailureAnalysisBtn(Boolean disable) {
        // The parameter means disable: true greys the button out and false restores it. A null
        // value throws on unboxing.
        if (disable) {
            disableAnalysisBtn();
            return;
        }
        enableAnalysisBtn();
    }

    private void enableAnalysisBtn() {
        btnFailureAnalysis.setBackgroundResource(R.drawable.selector_btn_main);
        btnFailureAnalysis.setTextColor(getResources().getColor(R.color.white));
        btnFailureAnalysis.setEnabled(true);
    }

    private void disableAnalysisBtn() {
        btnFailureAnalysis.setBackgroundResource(R.drawable.selector_btn_sub);
        btnFailureAnalysis.setTextColor(getResources().getColor(R.color.color_text_btnSub));
        btnFailureAnalysis.setEnabled(false);
    }

    @Override
    public void showFailureAnalysisDataListSuccess(List<FailureAnalysisListModel> dataList) {
        // The loading indicator is closed before the switch to the failure analysis screen.
        dismissLoading();
        MvpSwitcher.getInstance().goFailureAnalysis(dataList);
    }

    @Override
    public void showDataListFails() {
    }

    @Override
    public void showDtcLoading() {
        showLoading();
    }

    @Override
    public void dismissDtcLoading() {
        dismissLoading();
    }

    @Override
    public void blockViewForMillis(int durationMs) {
        // Every descendant is disabled at once. The re-enable is posted on MainActivity's shared
        // handler and runs after durationMs milliseconds.
        enableDisableViewGroup(rootViewGroup, false);
        MainActivity.sHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each call posts its own re-enable. If calls overlap, the first one to fire
                // re-enables everything, even if a later block has not yet expired.
                if (rootViewGroup != null) {
                    enableDisableViewGroup(rootViewGroup, true);
                }
            }
        }, durationMs);
    }

    // Recursively enables or disables all children; the apply button keeps its own enabled state
    private void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled) {
        // Only the descendants change; the group passed in keeps its own state. Children are
        // visited depth first.
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = viewGroup.getChildAt(i);
            // EditText and Button are TextView subclasses, so focusability changes only for views
            // that are not text-based, such as layouts and the scroll view.
            if (!enabled && !(view instanceof TextView)) {
                view.setFocusable(false);
            }
            // Apply keeps the state that checkBtnApplyEnableResult set. Unblocking never enables
            // it by mistake, and if it was enabled it stays clickable during a block.
            if (view != btnApply) {
                view.setEnabled(enabled);
            }
            if (enabled && !(view instanceof TextView)) {
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
            }
            // Recursing into nested groups reaches every view in the tree.
            if (view instanceof ViewGroup) {
                enableDisableViewGroup((ViewGroup) view, enabled);
            }
        }
    }
}
