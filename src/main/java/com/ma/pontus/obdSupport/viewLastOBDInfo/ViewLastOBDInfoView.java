/*
 * Fragment that shows vehicle details for the current car code. onCreateView inflates the layout,
 * creates the presenter, binds the fields through ButterKnife, and then fills nine text views by
 * querying ObdMonitor with that code. Year is set to N/A, with a toast, when there is no car code
 * or the database has no match. The Ok button, the toolbar back arrow and the back key all call
 * the presenter's onCarInfoDbBack, and onResume calls start().
 */
package com.ma.pontus.obdSupport.viewLastOBDInfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.soltavel.hud.dataprocess.carcodeprocess.CarCodeData;
import com.soltavel.hud.dataprocess.carcodeprocess.CarCodeSupporter;
import com.soltavel.hud.util.Support;
import com.soltavel.ui.ToolBar;
import com.ma.pontus.R;
import com.ma.pontus.base.BaseFragment;
import com.ma.pontus.constants.Constants_Setting;
import com.ma.pontus.obdSupport.OBD2interface;

import kr.pelreto.obd.ObdMonitor;
import kr.pelreto.obd.model.DataModel;

public class ViewLastOBDInfoView extends BaseFragment implements ViewLastOBDInfoMvp.View {
    private ViewLastOBDInfoMvp.Presenter mPresenter;
    @BindView(R.id.ui_toolbar)
    ToolBar uiToolbar;
    @BindView(R.id.tv_maker)
    TextView tvMaker;
    @BindView(R.id.tv_model)
    TextView tvModel;
    @BindView(R.id.tv_year)
    TextView tvYear;
    @BindView(R.id.tv_FuelType)
    TextView tvFuelType;
    /**
     * Holds the binding returned in onCreateView so that onDestroyView can release it.
     */
    Unbinder unbinder;
    @BindView(R.id.tv_Displacement)
    TextView tvDisplacement;
    @BindView(R.id.tv_ModelFe)
    TextView tvModelFe;
    @BindView(R.id.tv_ModelCapacity)
    TextView tvModelCapacity;
    @BindView(R.id.tv_ModelLength)
    TextView tvModelLength;
    @BindView(R.id.tv_ModelClass)
    TextView tvModelClass;
    @BindView(R.id.btn_Ok)
    Button btnOk;
    @BindView(R.id.mainScroll)
    ScrollView mainScroll;
    @BindView(R.id.carinfo_view)
    LinearLayout carinfoView;



    /**
     * Set in getData from ObdMonitor.getInstance on the host activity.
     */
    ObdMonitor mObdMonitor;


    private OBD2interface.IOBD2Interface mObdInterface = null;

    public static ViewLastOBDInfoView newInstance() {
        return new ViewLastOBDInfoView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_viewlast_obd, container, false);
        // A new presenter is made each time the view is created, and it must exist before onResume
        // calls start().
        mPresenter = new ViewLastOBDInfoPresenter(this);
        // Binding must come before initView, because initView and getData use uiToolbar and the
        // text views, which are null until then.
        unbinder = ButterKnife.bind(this, view);
        initView();
        return view;
    }

    @Override
    public void setPresenter(ViewLastOBDInfoMvp.Presenter presenter) {

    }

    private void initView() {
        uiToolbar.setTxtTitle(getString(R.string.car_setting));

        // The toolbar back arrow leaves the screen the same way as the Ok button and the back key.
        uiToolbar.setBtnBackPress(new ToolBar.onToolBarListener() {
            @Override
            public void onToolbarBackPressListener() {
                mPresenter.onCarInfoDbBack();
            }


        });

        // getData runs from initView, so the fields are filled once per view creation, not on
        // every resume.
        getData();
    }

    @Override
    public void showInfoResult(String marker, String model, String year, String fuelType, String Displacement, String ModelFe, String ModelCapacity, String ModelLength, String ModelClass) {

    }


    @Override
    public void onResume() {
        super.onResume();
        mPresenter.start();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding sets every bound field to null and removes the Ok click listener. A second
        // unbind throws IllegalStateException.
        unbinder.unbind();
    }


    /**
     * The binding class wires this handler through a debounced click listener on btn_Ok.
     */
    @OnClick(R.id.btn_Ok)
    public void onViewClicked() {
        mPresenter.onCarInfoDbBack();
    }

    @Override
    public void onBackPress() {
        mPresenter.onCarInfoDbBack();
    }

    private void getData()
    {
        mObdMonitor = ObdMonitor.getInstance(getActivity());
        // The lookup uses Constants_Setting.DB_PATH and the current car code string. data1 to
        // data9 map in order to maker, model, year, fuel type, displacement, FE, capacity, length
        // and class.
        DataModel obdModel = mObdMonitor.getDataFromCarcode(Constants_Setting.DB_PATH, CarCodeData.getInstance().getCarCodeString());

        tvMaker.setText(obdModel.getData1());
        tvModel.setText(obdModel.getData2());
        tvYear.setText(obdModel.getData3());
        tvFuelType.setText(obdModel.getData4());
        tvDisplacement.setText(obdModel.getData5());
        tvModelFe.setText(obdModel.getData6());
        tvModelCapacity.setText(obdModel.getData7());
        tvModelLength.setText(obdModel.getData8());
        tvModelClass.setText(obdModel.getData9());

        // Year is replaced with N/A in two cases, each with its own toast. First, car code
        // requests are not available (not_have_carcode). Second, they are available but the
        // database search for the code fails (db_not_found). In both cases the other eight fields
        // keep the values set above.
        if(CarCodeSupporter.isAvailableToRequestCarCode()) {
            if (!mObdMonitor.checkDataCarcodeSearchResult(Constants_Setting.DB_PATH, CarCodeData.getInstance().getCarCodeString())) {
                tvYear.setText("N/A");
                Support.showToast(getActivity().getString(R.string.db_not_found));
            }
        } else {
            tvYear.setText("N/A");
            Support.showToast(getActivity().getString(R.string.not_have_carcode));

        }

    }

}
