package com.ma.pontus.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.ma.pontus.R;

/**
 * Template of the app's activity. onCreate sets the content view from getView, binds the views and
 * then runs initView, initValue and initAction, all before it returns to the subclass.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public abstract int getView();

    public abstract void initView();

    public abstract void initValue();

    public abstract void initAction();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getView());
        // Bound before initView, which already reads the bound views.
        ButterKnife.bind(this);
        initView();
        initValue();
        initAction();
    }

    /**
     * Back goes to the screen on top: each screen decides in onBackPress where it leads. The
     * activity itself is not finished here.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onBackPress();
        }
    }
}
