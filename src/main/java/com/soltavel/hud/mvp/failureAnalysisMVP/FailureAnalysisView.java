/*
 * Fragment that shows the list of failure codes and forwards user actions to its presenter.
 * onCreateView inflates the layout, binds fields with ButterKnife and creates the presenter, which
 * hands itself back through setPresenter. initView then sets up the adapter, toolbar and
 * RecyclerView, and fills the list from the "FailureAnalysisList" argument. Later presenter
 * updates clear and refill the same list object and notify the adapter. onDestroyView unbinds the
 * views and clears the BleListener slots.
 */
package com.soltavel.hud.mvp.failureAnalysisMVP;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.common.base.Preconditions;
import com.soltavel.hud.R;
import com.soltavel.ui.ToolBar;
import com.ma.pontus.adapter.FailureAnalysisListAdapter;
import com.ma.pontus.base.BaseFragment;
import com.ma.pontus.eventlisteners.BleListener;

import java.util.ArrayList;
import java.util.List;

public class FailureAnalysisView extends BaseFragment implements FailureAnalysisMVP.View{

    @BindView(R.id.ui_toolbar)
    ToolBar uiToolbar;
    @BindView(R.id.selectItem)
    TextView selectItem;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.btn_back)
    Button btnBack;
    @BindView(R.id.btn_refesh)
    Button btnRefesh;
    Unbinder unbinder;

    private List<FailureAnalysisListModel> mFailureAnalysisListModelList;
    private FailureAnalysisListAdapter failureAnalysisListAdapter;
    private FailureAnalysisMVP.Presenter mPresenter;

    /**
     * The list is stored under the key initAction reads. At runtime it must be an ArrayList, or
     * the cast throws ClassCastException.
     */
    public FailureAnalysisView newInstance(List<FailureAnalysisListModel> failureAnalysisListModels){
        FailureAnalysisView fragment = new FailureAnalysisView();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("FailureAnalysisList",(ArrayList<? extends Parcelable>) failureAnalysisListModels);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_failure_analysis,container,false);
        // Returning true consumes every touch on the root, so touches do not pass through to views
        // underneath this fragment.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // do nothing
                return true;
            }
        });
        unbinder =  ButterKnife.bind(this, view);
        // The presenter is created after binding because its constructor calls setPresenter.
        // mPresenter ends up holding the same instance either way.
        mPresenter = new FailureAnalysisPresenter(this);
        initView();
        return view;
    }

    private void initView(){
        // Every later update clears and refills this one list object and then calls
        // notifyDataSetChanged, instead of assigning a new list.
        mFailureAnalysisListModelList = new ArrayList<>();
        failureAnalysisListAdapter = new FailureAnalysisListAdapter(mFailureAnalysisListModelList, new FailureAnalysisListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(FailureAnalysisListModel item, int posittion) {

            }

            @Override
            public void onItemLongClick(FailureAnalysisListModel item, int position) {

            }
        });
        uiToolbar.setBtnBackPress(new ToolBar.onToolBarListener() {
            @Override
            public void onToolbarBackPressListener() {
                mPresenter.onBack();
            }
        });
        // Toolbar back and the back button both end in mPresenter.onBack.
        uiToolbar.setTxtTitle(getResources().getString(R.string.items_requiring_inspection));
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(failureAnalysisListAdapter);
        failureAnalysisListAdapter.notifyDataSetChanged();
        initAction();
    }

    /**
     * This requires the fragment's arguments to contain "FailureAnalysisList". If there are no
     * arguments or that key is missing, this line throws NullPointerException.
     */
    public void initAction(){
        mFailureAnalysisListModelList.clear();
        mFailureAnalysisListModelList.addAll(getArguments().getParcelableArrayList("FailureAnalysisList"));
        failureAnalysisListAdapter.notifyDataSetChanged();
    }

    @Override
    public void showDataListSuccess(final List<FailureAnalysisListModel> failureAnalysisListModels) {
        // Loading is dismissed first, so even an empty result closes the dialog opened by
        // onClickRefressh.
        dismissLoading();
        mFailureAnalysisListModelList.clear();
        mFailureAnalysisListModelList.addAll(failureAnalysisListModels);
        failureAnalysisListAdapter.notifyDataSetChanged();
    }

    @Override
    public void showDataListFails() {
        dismissLoading();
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
    public void setPresenter(FailureAnalysisMVP.Presenter presenter) {
        // This runs during the presenter's constructor, before onCreateView assigns the same
        // presenter.
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // The presenter leaves the BleListener slots it took, as the other screens do.
        BleListener.getInstance().setCurrentPresenter(null);
        BleListener.getInstance().setOnDtcReadingListener(null);
        BleListener.getInstance().setOnBleDisconnected(null);
    }

    @OnClick({R.id.btn_back, R.id.btn_refesh})
    public void onViewClicked(View view) {
        // The @OnClick ids are dispatched by view id to the presenter.
        switch (view.getId()) {
            case R.id.btn_back:
                mPresenter.onBack();
                break;
            case R.id.btn_refesh:
                mPresenter.onClickRefressh();
                break;
        }
    }

    /**
     * Hardware back takes the same route as the back button.
     */
    @Override
    public void onBackPress() {
        mPresenter.onBack();
    }
}
