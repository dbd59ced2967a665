/*
 * Shows one home sub-screen inside a fragment: imprint, legal or software, chosen by an int
 * argument, with tabs to switch between them. onCreateView creates a HomeSubViewPresenter and
 * binds the views. initView then resets every tab, selects the assigned one and asks the presenter
 * for data and version text, which comes back through the HomeSubViewMvp.View setters. Web content
 * views from SubWebViewSupporter are attached to frames when a tab is selected and detached on
 * reset and in onDestroyView. Each tap is first checked against UpdateResult and the presenter's
 * upload state and ignored if either reports true.
 */
package com.soltavel.hud.mvp.homeSubViewMVP;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.common.base.Preconditions;
import com.soltavel.hud.MainActivity;
import com.soltavel.hud.R;
import com.soltavel.hud.util.UpdateResult;
import com.soltavel.ui.ToolBar;
import com.ma.pontus.base.BaseFragment;
import com.ma.pontus.eventlisteners.BleListener;

import java.util.ArrayList;

public class HomeSubView extends BaseFragment implements HomeSubViewMvp.View {

    //ForFW Update Button
    @BindView(R.id.btn_fwUpdate)
    Button btnFwUpdate;

    @BindView(R.id.bottom_bar)
    LinearLayout bottomBar;

    @BindView(R.id.app_version)
    TextView appVersion;

    @BindView(R.id.app_UI)
    TextView appUI;

    @BindView(R.id.app_BLE)
    TextView appBLE;

    @BindView(R.id.app_LIN)
    TextView appLIN;

    @BindView(R.id.app_Micom)
    TextView appMicom;

    @BindView(R.id.txt_Title)
    TextView mTitle;

    @BindView(R.id.app_OBDII)
    TextView appOBDII;

    @BindView(R.id.app_OBD_DB)
    TextView appOBDData;

    @BindView(R.id.app_MCAN)
    TextView appMCAN;

    @BindView(R.id.text_note)
    TextView textNote;

    @BindView(R.id.contentFrame)
    FrameLayout contentFrame;

    /**
     * Root of the inflated layout, assigned at the end of onCreateView; blockViewForMillis walks
     * it to switch input off and on.
     */
    private ViewGroup rootViewGroup = null;

    @BindView(R.id.viewImprint)
    LinearLayout viewImprint;

    @BindView(R.id.viewLegal)
    LinearLayout viewLegal;

    @BindView(R.id.viewSoftware)
    LinearLayout viewSoftware;

    @BindView(R.id.lineImprint)
    View lineImprint;

    @BindView(R.id.lineLegal)
    View lineLegal;

    @BindView(R.id.line)
    View line;

    @BindView(R.id.lineSoftware)
    View lineSoftware;

    @BindView(R.id.iv_Imprint)
    ImageView ivImprint;

    @BindView(R.id.iv_Legal)
    ImageView ivLegal;

    @BindView(R.id.iv_Software)
    ImageView ivSoftware;

    @BindView(R.id.tv_ImPrint)
    TextView tvImprint;

    @BindView(R.id.tv_Legal)
    TextView tvLegal;

    @BindView(R.id.btn_manual)
    Button btnManual;

    @BindView(R.id.tv_Software)
    TextView tvSoftware;

    @BindView(R.id.fl_ImPrintItem)
    FrameLayout flImprint;

    @BindView(R.id.fl_termOfUseItem)
    FrameLayout flTermOfUse;

    @BindView(R.id.fl_privacyItem)
    FrameLayout flPrivacy;

    @BindView(R.id.fl_licenseItem)
    FrameLayout flLicense;

    @BindView(R.id.lay_Imprint)
    RelativeLayout layImprint;

    @BindView(R.id.lay_Legal)
    LinearLayout layLegal;

    @BindView(R.id.lay_Software)
    LinearLayout laySoftware;

    @BindView(R.id.lay_MCAN)
    LinearLayout layMCAN;

    @BindView(R.id.tv_term_of_uses)
    TextView tvTermOfUses;

    @BindView(R.id.tv_privacy)
    TextView tvPrivacy;

    @BindView(R.id.tv_license)
    TextView tvLicense;

    @BindView(R.id.scrollViewTermOfUse)
    ScrollView scrollViewTermOfUse;

    @BindView(R.id.scrollViewPrivacy2)
    ScrollView scrollViewPrivacy2;

    @BindView(R.id.scrollViewLicense2)
    ScrollView scrollViewLicense2;

    @BindView(R.id.ui_toolbar)
    ToolBar uiToolbar;

    @BindView(R.id.btn_settingUpdate)
    Button buttonSettingUpdate;

    Unbinder unbinder;
    private HomeSubViewMvp.Presenter mPresenter;
    /**
     * Tab chosen at creation: 1 selects imprint, 2 legal, and any other value software, as
     * checkView decides.
     */
    private int assignView;
    /**
     * Receives items the presenter hands to loadData; it starts empty on each onCreateView.
     */
    private ArrayList<String> dataItemList;

    /**
     * The value is stored under the key "homeSubView", which onCreateView reads back, so the
     * fragment must be created here or given the same argument.
     */
    public static HomeSubView newInstance(int assignView) {
        HomeSubView fragmentFirst = new HomeSubView();
        Bundle args = new Bundle();
        args.putInt("homeSubView", assignView);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_home_subview, container, false);
        // The presenter is created before binding and initView because initView calls setupData
        // and updateSoftwareView on it.
        mPresenter = new HomeSubViewPresenter(this);
        // assignView must be read before initView, which passes it to checkView.
        assignView = getArguments().getInt("homeSubView");

        unbinder = ButterKnife.bind(this, view);
        initView();
        // Assigned after initView, so rootViewGroup is still null while initView runs.
        rootViewGroup = (ViewGroup) view;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // start() runs on every resume, not only the first, so the presenter can refresh its data
        // each time the screen returns.
        mPresenter.start();
    }

    private void initView() {
        // Created before setupData so any loadData call from the presenter has a list to add into.
        dataItemList = new ArrayList<>();
        mPresenter.setupData();
        // setDefault first greys all tabs and hides all layouts; checkView then highlights only
        // the assigned one.
        setDefault();
        uiToolbar.setBtnBackPress(new ToolBar.onToolBarListener() {
            @Override
            public void onToolbarBackPressListener() {
                mPresenter.onHomeBack();
            }
        });
        checkView(assignView);
        mPresenter.updateSoftwareView();
        hideSomeViewsOnMotrex();
        //set marquee on title and tab texts
        setAutoScrollTexts();
    }

    private void setAutoScrollTexts() {
        // A TextView with marquee ellipsizing scrolls only while selected, so each label is marked
        // selected once here.
        mTitle.setSelected(true);
        tvTermOfUses.setSelected(true);
        tvPrivacy.setSelected(true);
        tvLicense.setSelected(true);
        tvImprint.setSelected(true);
        tvLegal.setSelected(true);
        tvSoftware.setSelected(true);
    }

    private void hideSomeViewsOnMotrex() {
        // Always hidden here, whatever the presenter later writes into appMCAN.
        layMCAN.setVisibility(View.GONE);
    }

    private void setTextHTML(TextView tv, String content) {
        tv.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY));
    }

    private void checkView(int assignView) {
        // For example, newInstance(2) lands in the second branch: the legal layout, its title,
        // icon and colour, with terms of use loaded as the default sub-tab.
        if (assignView == 1) { //Imprint
            layImprint.setVisibility(View.VISIBLE);
            uiToolbar.setTxtTitle(getActivity().getString(R.string.imprint));


            lineImprint.setBackgroundColor(getResources().getColor(R.color.blue_main));
            ivImprint.setImageResource(R.drawable.co_btn_imprint_foc);
            tvImprint.setTextColor(getResources().getColor(R.color.blue_main));

            loadImprintContent();
        } else if (assignView == 2) { // Legal
            layLegal.setVisibility(View.VISIBLE);
            uiToolbar.setTxtTitle(getActivity().getString(R.string.legal));

            lineLegal.setBackgroundColor(getResources().getColor(R.color.blue_main));

            ivLegal.setImageResource(R.drawable.co_btn_legal_foc);
            tvLegal.setTextColor(getResources().getColor(R.color.blue_main));

            loadTermOfUseContent();
        } else { // software
            laySoftware.setVisibility(View.VISIBLE);
            uiToolbar.setTxtTitle(getActivity().getString(R.string.software));

            lineSoftware.setBackgroundColor(getResources().getColor(R.color.blue_main));

            ivSoftware.setImageResource(R.drawable.co_btn_software_foc);
            tvSoftware.setTextColor(getResources().getColor(R.color.blue_main));
        }
    }

    private void loadImprintContent() {
        // addView comes first because Android assigns default layout params when a child is added
        // without any, so getLayoutParams below is not null.
        flImprint.addView(SubWebViewSupporter.getImprintContentView());
        ViewGroup.LayoutParams params = SubWebViewSupporter.getImprintContentView().getLayoutParams();
        // WRAP_CONTENT lets the content grow to its full height inside the surrounding scroll view
        // rather than keeping the height it had before.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        SubWebViewSupporter.getImprintContentView().setLayoutParams(params);
    }

    private void loadTermOfUseContent() {
        flTermOfUse.addView(SubWebViewSupporter.getTermOfUseContentView());
        ViewGroup.LayoutParams params = SubWebViewSupporter.getTermOfUseContentView().getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        SubWebViewSupporter.getTermOfUseContentView().setLayoutParams(params);
    }

    private void loadPrivacyContent() {
        flPrivacy.addView(SubWebViewSupporter.getPrivacyContentView());
        ViewGroup.LayoutParams params = SubWebViewSupporter.getPrivacyContentView().getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        SubWebViewSupporter.getPrivacyContentView().setLayoutParams(params);
    }

    private void loadLicenseContent() {
        flLicense.addView(SubWebViewSupporter.getLincenseContentView());
        ViewGroup.LayoutParams params = SubWebViewSupporter.getLincenseContentView().getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        SubWebViewSupporter.getLincenseContentView().setLayoutParams(params);
    }

    /**
     * Returns every tab to its unselected look and hides every tab layout; callers follow with
     * checkView to pick one.
     */
    private void setDefault() {
        lineImprint.setBackgroundColor(getResources().getColor(R.color.grey_e5e5e5));
        lineLegal.setBackgroundColor(getResources().getColor(R.color.grey_e5e5e5));
        lineSoftware.setBackgroundColor(getResources().getColor(R.color.grey_e5e5e5));

        ivImprint.setImageResource(R.drawable.co_btn_imprint_nor);
        ivLegal.setImageResource(R.drawable.co_btn_legal_nor);
        ivSoftware.setImageResource(R.drawable.co_btn_software_nor);

        tvImprint.setTextColor(getResources().getColor(R.color.black_second));
        tvLegal.setTextColor(getResources().getColor(R.color.black_second));
        tvSoftware.setTextColor(getResources().getColor(R.color.black_second));

        layImprint.setVisibility(View.GONE);
        layLegal.setVisibility(View.GONE);
        laySoftware.setVisibility(View.GONE);

        // Resets the legal sub-tabs and then marks terms of use as the selected one, matching what
        // checkView(2) loads.
        setDefaulLegal();
        scrollViewTermOfUse.setVisibility(View.VISIBLE);
        tvTermOfUses.setTextColor(getResources().getColor(R.color.blue_main));

        // Detaches the imprint content so checkView(1) can add it again; Android's addView rejects
        // a child that still has a parent.
        flImprint.removeView(SubWebViewSupporter.getImprintContentView());
    }

    @Override
    public void onDestroyView() {
        // All four content views are detached before the view hierarchy is torn down so a later
        // screen can attach them to its own frames.
        flImprint.removeView(SubWebViewSupporter.getImprintContentView());
        flTermOfUse.removeView(SubWebViewSupporter.getTermOfUseContentView());
        flPrivacy.removeView(SubWebViewSupporter.getPrivacyContentView());
        flLicense.removeView(SubWebViewSupporter.getLincenseContentView());
        super.onDestroyView();
        // Unbinding after super.onDestroyView clears the bound fields; later use of any bound view
        // from this fragment would hit null.
        unbinder.unbind();
        BleListener.getInstance().setCurrentPresenter(null);
    }

    @Override
    public void onBackPress() {
        mPresenter.onHomeBack();
    }

    @Override
    public void setPresenter(HomeSubViewMvp.Presenter presenter) {
        // Replaces the presenter created in onCreateView; Guava's checkNotNull throws
        // NullPointerException on null.
        this.mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void setEnable_Manual_Btn(Boolean enable) {
    }

    @Override
    public void setEnable_FWUpdate_Btn(Boolean enable) {
        // A null Boolean throws NullPointerException when unboxed here.
        if (enable) {
            setEnableBtnConfirm();
        } else {
            setDisableBtnConfirm();
        }
    }

    /**
     * The enabled look pairs selector_btn_main with white text; setDisableBtnConfirm pairs
     * selector_btn_sub with the sub-button text colour.
     */
    private void setEnableBtnConfirm() {
        btnFwUpdate.setEnabled(true);
        btnFwUpdate.setBackgroundResource(R.drawable.selector_btn_main);
        btnFwUpdate.setTextColor(getResources().getColor(R.color.white));
    }

    private void setDisableBtnConfirm() {
        btnFwUpdate.setEnabled(false);
        btnFwUpdate.setBackgroundResource(R.drawable.selector_btn_sub);
        btnFwUpdate.setTextColor(getResources().getColor(R.color.color_text_btnSub));
    }

    @Override
    public void loadData(ArrayList<String> item) {
        dataItemList.addAll(item);
    }

    @OnClick(R.id.btn_manual)
    public void onViewClicked() {
        // the same guard as every other tap on this screen
        if (UpdateResult.hasJustShowed() || mPresenter.haveJustStartedUploading()) return;
        // Receives the activity as context, unlike the btn_manual case in onViewClicked(View),
        // which calls onClickManualBtn.
        mPresenter.onManualClick(getActivity());
    }

    /**
     * Taps left until the version toast appears; starting at 20, the 20th tap on the version text
     * brings it to 0, shows the toast and resets it to 20.
     */
    private int showVersionToastCount = 20;

    @OnClick({R.id.app_version, R.id.btn_manual, R.id.tv_term_of_uses,
            R.id.tv_privacy, R.id.tv_license, R.id.btn_fwUpdate, R.id.viewImprint, R.id.viewLegal, R.id.viewSoftware, R.id.btn_settingUpdate})
    public void onViewClicked(View view) {
        // Returns before the switch, so no tab change, toast count or presenter call happens while
        // either check is true.
        if (UpdateResult.hasJustShowed() || mPresenter.haveJustStartedUploading()) return;
        switch (view.getId()) {
            case R.id.viewImprint:
                // Each top tab resets the whole screen before selecting itself, so only one tab
                // layout is ever visible after a tap.
                setDefault();
                checkView(1);
                break;
            case R.id.viewLegal:
                setDefault();
                checkView(2);
                break;
            case R.id.viewSoftware:
                setDefault();
                checkView(3);
                break;

            case R.id.tv_term_of_uses:
                // Each legal sub-tab detaches all three content views and hides their scroll views
                // first, then shows and loads only its own.
                setDefaulLegal();
                tvTermOfUses.setTextColor(getResources().getColor(R.color.blue_main));
                scrollViewTermOfUse.setVisibility(View.VISIBLE);
                loadTermOfUseContent();
                break;

            case R.id.tv_privacy:
                setDefaulLegal();
                tvPrivacy.setTextColor(getResources().getColor(R.color.blue_main));
                scrollViewPrivacy2.setVisibility(View.VISIBLE);
                loadPrivacyContent();
                break;

            case R.id.tv_license:
                setDefaulLegal();
                tvLicense.setTextColor(getResources().getColor(R.color.blue_main));
                scrollViewLicense2.setVisibility(View.VISIBLE);
                loadLicenseContent();
                break;

            case R.id.app_version:
                if (showVersionToastCount>0) {
                    if ((--showVersionToastCount)==0) {
                        // This cast requires the presenter to be a HomeSubViewPresenter; one set
                        // through setPresenter of another class would throw ClassCastException
                        // here.
                        String version = ((HomeSubViewPresenter) mPresenter).getFullAppVersion();
                        Toast.makeText(getContext(), "Phone App Version " + version, Toast.LENGTH_SHORT).show();
                        showVersionToastCount = 20;
                    }
                }
                break;

            case R.id.btn_fwUpdate:
                mPresenter.onClickFwUpdateBtn();
                break;

            case R.id.btn_manual:
                mPresenter.onClickManualBtn();
                break;

            case R.id.btn_settingUpdate:
                mPresenter.onClickSettingsButton();
                break;

            default:
                break;
        }
    }

    /**
     * Hides all three legal sub-tab panes, returns them to the top and restores the unselected
     * text colour.
     */
    private void setDefaulLegal() {
        flTermOfUse.removeView(SubWebViewSupporter.getTermOfUseContentView());
        flPrivacy.removeView(SubWebViewSupporter.getPrivacyContentView());
        flLicense.removeView(SubWebViewSupporter.getLincenseContentView());
        scrollViewTermOfUse.setVisibility(View.GONE);
        scrollViewPrivacy2.setVisibility(View.GONE);
        scrollViewLicense2.setVisibility(View.GONE);
        // Any IllegalArgumentException from fullScroll is ignored so the colour reset below still
        // runs.
        try {
            scrollViewTermOfUse.fullScroll(View.FOCUS_UP);
            scrollViewPrivacy2.fullScroll(View.FOCUS_UP);
            scrollViewLicense2.fullScroll(View.FOCUS_UP);
        } catch (IllegalArgumentException ex) {
        }
        tvTermOfUses.setTextColor(getResources().getColor(R.color.text_color_legal));
        tvPrivacy.setTextColor(getResources().getColor(R.color.text_color_legal));
        tvLicense.setTextColor(getResources().getColor(R.color.text_color_legal));
    }

    @Override
    public void setTextPhoneAppVersion(String version) {
        appVersion.setText(version);
    }

    @Override
    public void setTextUI(String dataUI) {
        appUI.setText(dataUI);
    }

    @Override
    public void setTextBLE(String dataBLE) {
        appBLE.setText(dataBLE);
    }

    @Override
    public void setTextLIN(String dataLIN) {
        appLIN.setText(dataLIN);
    }

    @Override
    public void setTextMicom(String dataMicom) {
        appMicom.setText(dataMicom);
    }

    @Override
    public void setTextNote(String note) {
        textNote.setText(note);
    }

    @Override
    public void setTextOBD_II(String OBD_II) {
        appOBDII.setText(OBD_II);
    }

    @Override
    public void setTextOBDData(String OBDData) {
        appOBDData.setText(OBDData);
    }

    @Override
    public void setTextMCan(String MCAN) {
        appMCAN.setText(MCAN);
    }

    /**
     * Disables every descendant of the root now and re-enables them after millis through the
     * activity's handler. Re-enabling sets every view enabled and focusable without restoring the
     * states they had before.
     */
    @Override
    public void blockViewForMillis(int millis) {
        enableDisableViewGroup(rootViewGroup, false);
        MainActivity.sHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The runnable fires later, so the root is checked before walking it.
                if (rootViewGroup != null)
                    enableDisableViewGroup(rootViewGroup, true);
            }
        }, millis);
    }

    /**
     * Walks the tree depth-first, recursing into each child ViewGroup. Focus is removed before
     * disabling and restored after enabling.
     */
    private static void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled) {
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = viewGroup.getChildAt(i);
            if (!enabled) view.setFocusable(false);
            view.setEnabled(enabled);
            if (enabled) view.setFocusable(true);
            if (view instanceof ViewGroup) {
                enableDisableViewGroup((ViewGroup) view, enabled);
            }
        }
    }
}
