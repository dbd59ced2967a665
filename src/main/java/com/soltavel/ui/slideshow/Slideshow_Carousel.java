/*
 * Horizontal, snapping carousel of image slides plus a separate Radio that stands for index 0,
 * with every choice reported to an OnSlideListener as one index. The Radio is index 0 and adapter
 * position p is index p + 1, so setImageSlideshow(i) highlights adapter item i - 1. setUpResources
 * must run before setImageSlideshow, and the listener must be set before any tap, because both are
 * used without null checks.
 */
package com.soltavel.ui.slideshow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.soltavel.ui.OnAudiCheckedChangeListener;
import com.soltavel.ui.R;
import com.soltavel.ui.Radio;

/**
 * Slide show carousel
 */
public class Slideshow_Carousel extends LinearLayout implements SlideShowAdapter.ItemClickListener{
    private TextView tvTitle;
    RecyclerView rvSlideshows;
    Radio cbSlideshow;
    private OnSlideListener onSlideListener;
    SlideShowAdapter adapter;
    private Context context;
    private int[] imageList;
    private String title;
    private int position = 0;
    private int lastPosition = -1;

    public interface OnSlideListener {
        public void onSlideChange(int index);
    }

    public Slideshow_Carousel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.slideshow_carousel, this,true);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        rvSlideshows = (RecyclerView)findViewById(R.id.rv_slideshows);

        cbSlideshow = (Radio)findViewById(R.id.cb_Slideshow);
        cbSlideshow.setOnAudiCheckedChangeListener(new OnAudiCheckedChangeListener() {
            @Override
            public void onAudiCheckedChange(boolean isChecked) {
                // Only a change to checked is reported. The Radio then becomes index 0, and no
                // carousel item stays highlighted.
                if(isChecked) {
                    setImageSlideshow(0);
                    onSlideListener.onSlideChange(0);
                }
            }
        });
    }

    public void setOnSlideListener(OnSlideListener listener){
        onSlideListener = listener;
    }

    @Override
    public void onItemClick(int position) {
        // Adds one because index 0 belongs to the Radio, so tapping adapter item 2 reports index
        // 3. It then unchecks the Radio without firing its listener.
        onSlideListener.onSlideChange(position + 1);
        cbSlideshow.setCheckedWithoutTrigger(false);
    }

    public void setUpResources(int[] Image, String[] NameApp)
    {
        // set up the RecyclerView
        final LinearLayoutManager mMgr = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        rvSlideshows.setLayoutManager(mMgr);
        adapter = new SlideShowAdapter(context, Image, NameApp);
        adapter.setClickListener(this);
        rvSlideshows.setAdapter(adapter);

        // Snaps scrolling so that one item settles in the centre, which turns swipes into
        // page-by-page moves.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(rvSlideshows);

    }

    public void setImageSlideshow(int setPosition){
        if(setPosition == 0){
            cbSlideshow.setCheckedWithoutTrigger(true);
            adapter.setImageSlide(-1);
        }else{
            cbSlideshow.setCheckedWithoutTrigger(false);
        }
        // For example, setPosition 3 highlights adapter item 2. For 0 this gives -1, which matches
        // no item, so every item is dimmed.
        adapter.setImageSlide(setPosition-1);
    }

    public void setTitle(String mTitle) {
        this.title = mTitle;
        if(title != null) {
            tvTitle.setText(this.title);
        }
    }
}
