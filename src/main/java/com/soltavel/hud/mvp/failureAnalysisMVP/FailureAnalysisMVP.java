package com.soltavel.hud.mvp.failureAnalysisMVP;

import com.ma.pontus.base.BasePresenter;
import com.ma.pontus.base.BaseView;

import java.util.List;

public interface FailureAnalysisMVP {

    interface View extends BaseView<Presenter>{
        //Nhận kết quả dữ liệu thành công
        void showDataListSuccess(List<FailureAnalysisListModel> failureAnalysisListModels);

        void showDataListFails();

        /**
         * Shown while a DTC read is in flight; dismissed on a result, a timeout, a disconnect or a
         * speed-over notice.
         */
        void showDtcLoading();
        void dismissDtcLoading();
    }
    interface Presenter extends BasePresenter{
        //Nút quay lại
        void onBack();
        //nút Refesh Dữ Liệu
        void onClickRefressh();
    }
}
