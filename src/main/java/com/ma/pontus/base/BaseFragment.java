package com.ma.pontus.base;

import android.app.ProgressDialog;

import androidx.fragment.app.Fragment;

import com.ma.pontus.R;

/**
 * A screen shown by MvpSwitcher. Each screen builds its own presenter in onCreateView and keeps
 * its initView and initAction private, so none is declared here.
 */
public abstract class BaseFragment extends Fragment {
    private ProgressDialog mLoading;

    /**
     * Called by BaseActivity for the back key while this screen is on top. Does nothing unless
     * the screen overrides it.
     */
    public void onBackPress() {
    }

    /**
     * A loading dialog that the user cannot cancel; dismissLoading closes it.
     */
    public void showLoading() {
        if (getActivity() == null) {
            return;
        }
        if (mLoading == null) {
            mLoading = new ProgressDialog(getActivity());
            mLoading.setMessage(getString(R.string.please_wait));
            mLoading.setCancelable(false);
        }
        if (!mLoading.isShowing()) {
            mLoading.show();
        }
    }

    public void dismissLoading() {
        if (mLoading != null && mLoading.isShowing()) {
            mLoading.dismiss();
        }
    }
}
