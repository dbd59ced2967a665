/*
 * Shows the bundled PDF asset "datafile/manual.pdf" in a vertically scrolling PDFView with a page
 * counter overlay. onCreateView inflates the layout and binds the annotated fields before initView
 * runs, because initView needs them. The PDF view reports page changes and scrolls back to this
 * fragment. Page changes rewrite the counter text. Scrolls show the counter and restart a 2000 ms
 * timer on the shared MainActivity.sHandler that hides it again. Both the toolbar back button and
 * the system back press switch to home sub-view 3.
 */
package com.soltavel.hud.mvp.manualMVP;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.soltavel.hud.MainActivity;
import com.soltavel.hud.R;
import com.soltavel.ui.ToolBar;
import com.ma.pontus.MvpSwitcher;
import com.ma.pontus.base.BaseFragment;
import com.ma.pontus.util.Log;

public class ManualView extends BaseFragment implements OnPageChangeListener, OnPageScrollListener {

    @BindView(R.id.ui_toolbar)
    ToolBar uiToolbar;
    /**
     * Holds the binding returned by ButterKnife.bind; onDestroyView unbinds it, which nulls every
     * bound field.
     */
    Unbinder unbinder;
    @BindView(R.id.txt_Title)
    TextView mTitle;
    @BindView(R.id.pdfView)
    PDFView pdfView;
    @BindView(R.id.tv_pageNumber)
    TextView tvPageNum;

    @BindView(R.id.carinfo_view)
    LinearLayout carinfoView;

    public static ManualView newInstance() {
        return new ManualView();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_manual, container, false);
        unbinder= ButterKnife.bind(this, rootView);
        initView();
        return rootView;
    }

    private void initView() {
        uiToolbar.setBtnBackPress(new ToolBar.onToolBarListener() {
            @Override
            public void onToolbarBackPressListener() {
                MvpSwitcher.getInstance().goHomeSubView(3);
            }
        });
        uiToolbar.setTxtTitle(getString(R.string.manual_button));
        pdfView.fromAsset("datafile/manual.pdf")
                .onPageChange(this)
                .onPageScroll(this)
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .enableAnnotationRendering(false)
                .password(null)
                .scrollHandle(null)
                .enableAntialiasing(true)
                .spacing(0)
                .load();
        setAutoScrollTexts();
    }

    @Override
    public void onBackPress() {
        super.onBackPress();
        MvpSwitcher.getInstance().goHomeSubView(3);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound fields are null, which is why the delayed hide task checks
        // tvPageNum.
        unbinder.unbind();
    }

    private void setAutoScrollTexts() {
        mTitle.setSelected(true);
    }
    @Override
    public void onPageChanged(int page, int pageCount) {
        // PDFView pages are zero-based, so page 0 of a 12-page file shows "1 of 12".
        tvPageNum.setText((page+1)+" of "+pageCount);
    }

    @Override
    public void onPageScrolled(int page, float positionOffset) {
        Log.d("Nhap","positionOffset: "+positionOffset);
        tvPageNum.setVisibility(View.VISIBLE);
        // Removing the pending hide before posting it again restarts the countdown, so the counter
        // hides 2000 ms after the last scroll event rather than the first.
        MainActivity.sHandler.removeCallbacks(mHidePageNum);
        MainActivity.sHandler.postDelayed(mHidePageNum,2000);
    }

    //---------------------------------------------------------
    // Stop show pagenumber
    private Runnable mHidePageNum = new Runnable() {
        @Override
        public void run() {
            // The task can still run after onDestroyView has nulled the bound views, and then it
            // does nothing.
            if(tvPageNum != null) {
                tvPageNum.setVisibility(View.INVISIBLE);
            }
        }
    };
}
