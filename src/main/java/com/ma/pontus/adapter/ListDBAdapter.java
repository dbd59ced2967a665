/*
 * Binds DBModel entries to rows that show only the name; the path stays in the model for the
 * listener to use. Each tap or long tap hands the listener the model captured at bind time, with
 * the row's position read at touch time.
 */
package com.ma.pontus.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ma.pontus.R;

import java.util.List;

/**
 * Rows of files (logs, car databases), by name. Taps and long taps go to the listener with the
 * row's model and position.
 */
public class ListDBAdapter extends RecyclerView.Adapter<ListDBAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(DBModel item, int position);

        void onItemLongClick(DBModel item, int position);
    }

    /**
     * Held by reference, not copied; changes made by the caller need a notify call before they
     * show.
     */
    private final List<DBModel> mList;
    private final OnItemClickListener mListener;

    public ListDBAdapter(List<DBModel> list, OnItemClickListener listener) {
        mList = list;
        mListener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_db_file, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final DBModel item = mList.get(position);
        holder.tvName.setText(item.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position comes from the holder at click time. It can be -1 if the row is
                // being removed, while the item is still the one bound earlier.
                mListener.onItemClick(item, holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                mListener.onItemLongClick(item, holder.getAdapterPosition());
                // Returning true consumes the event, so a long press never also counts as a tap.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
