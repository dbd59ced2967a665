package com.soltavel.ui.slideshow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.soltavel.ui.OnAudiCheckedChangeListener;
import com.soltavel.ui.R;
import com.soltavel.ui.Radio;

/**
 * Slide show carousel adapter
 */
public class SlideShowAdapter extends RecyclerView.Adapter<SlideShowAdapter.ViewHolder> {
    /**
     * getItemCount uses mImage only, while getItem indexes mName with the same position.
     */
    private int[] mImage;
    private String[] mName;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    /**
     * -1 means no item is checked. Any value outside 0..getItemCount()-1 leaves every radio
     * unchecked.
     */
    private int lastCheckedPosition = -1;

    // data is passed into the constructor
    SlideShowAdapter(Context context, int[] Images, String[] Names) {
        this.mInflater = LayoutInflater.from(context);
        this.mImage = Images;
        this.mName = Names;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.slideshow_carousel_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the item
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.imageView.setImageResource(mImage[position]);

        // On Clicked Radio slideshow
        holder.imageRadio.setOnAudiCheckedChangeListener(new OnAudiCheckedChangeListener() {
            @Override
            public void onAudiCheckedChange(boolean isChecked) {
                // Mark this item as checked; rebinding unchecks all other items
                setLastCheckedPosition(position);
                if (mClickListener != null) mClickListener.onItemClick(position);
            }
        });
        if(position == lastCheckedPosition)
        {
            holder.imageRadio.setAlpha((float) 1.0);
            // Set without trigger so binding never fires the listener above, which would call
            // notifyDataSetChanged from inside a bind.
            holder.imageRadio.setCheckedWithoutTrigger(true);
        }
        else {
            holder.imageRadio.setAlpha((float) 0.3);
            holder.imageRadio.setCheckedWithoutTrigger(false);
        }
    }

    public void setLastCheckedPosition(int position) {
        lastCheckedPosition = position;
        notifyDataSetChanged();
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mImage.length;
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;
        private Radio imageRadio;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            imageRadio = (Radio) itemView.findViewById(R.id.radioButton);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) when the item was removed or
            // the data changed before the next layout; such a tap selects nothing.
            if (mClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) mClickListener.onItemClick(getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    public String getItem(int id) {

        return mName[id];
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // the listener implements this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(int position);
    }
    /**
     * Same effect as setLastCheckedPosition: every visible row is rebound to refresh its alpha and
     * check state.
     */
    public void setImageSlide(int pos){
        this.lastCheckedPosition = pos;
        notifyDataSetChanged();
    }
}
