/*
 * Custom header bar that inflates its own layout into itself, shows a title and passes taps on the
 * back image to the one listener stored through setBtnBackPress. The back image and its companion
 * image are always shown or hidden together.
 */
package com.soltavel.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

public class ToolBar extends LinearLayout {
    CardView btnBackPressView;
    ImageView btnBack, btnNextFake;
    TextView txtTitle;
    public onToolBarListener mOnToolBarListener;

    public ToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.tool_bar_pontus, this, true);
        btnBackPressView = (CardView)findViewById(R.id.cv_toolbar);
        txtTitle = (TextView) findViewById(R.id.txt_Title);
        btnBack = (ImageView) findViewById(R.id.btn_BackPress);
        btnNextFake = (ImageView) findViewById(R.id.btn_fakeNext);

        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls the listener stored by setBtnBackPress, so one must be registered before
                // the first tap because no null check is made here.
                mOnToolBarListener.onToolbarBackPressListener();
            }
        });
    }

    public void setBtnBackPress(onToolBarListener listener) {
        mOnToolBarListener = listener;
    }

    public void setTxtTitle(String title) {
        txtTitle.setText(title);
    }

    /**
     * False hides both images with GONE, so they take no layout space, and true shows both again.
     * The argument is unboxed, so it must not be null.
     */
    public void setVisiableBackBtn(Boolean isVisiable) {
        if (!isVisiable) {
            btnBack.setVisibility(View.GONE);
            btnNextFake.setVisibility(View.GONE);
        } else {
            btnBack.setVisibility(View.VISIBLE);
            btnNextFake.setVisibility(View.VISIBLE);
        }
    }

    public interface onToolBarListener {
        public void onToolbarBackPressListener();
    }
}
