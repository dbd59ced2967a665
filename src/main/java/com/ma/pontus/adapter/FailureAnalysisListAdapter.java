/*
 * Binds each failure model's code and content to a row. It forwards taps and long taps to one
 * listener, passing the model captured at bind time and the position read when the row is touched.
 */
package com.ma.pontus.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ma.pontus.R;
import com.soltavel.hud.mvp.failureAnalysisMVP.FailureAnalysisListModel;

import java.util.List;

/**
 * Rows of the failure codes read from the car: the code and its description.
 */
public class FailureAnalysisListAdapter extends RecyclerView.Adapter<FailureAnalysisListAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(FailureAnalysisListModel item, int position);

        void onItemLongClick(FailureAnalysisListModel item, int position);
    }

    /**
     * Held by reference, not copied; the caller changes this list and notifies the adapter.
     */
    private final List<FailureAnalysisListModel> mList;
    private final OnItemClickListener mListener;

    public FailureAnalysisListAdapter(List<FailureAnalysisListModel> list, OnItemClickListener listener) {
        mList = list;
        mListener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvCode;
        final TextView tvContent;

        ViewHolder(View itemView) {
            super(itemView);
            tvCode = itemView.findViewById(R.id.tv_code);
            tvContent = itemView.findViewById(R.id.tv_content);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_failure_analysis, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final FailureAnalysisListModel item = mList.get(position);
        holder.tvCode.setText(item.getCode());
        holder.tvContent.setText(item.getContent());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition gives the row's current position, which can differ from the
                // bind-time position after inserts or removals. It is -1 (NO_POSITION) while the
                // row is being removed.
                mListener.onItemClick(item, holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                mListener.onItemLongClick(item, holder.getAdapterPosition());
                // Returning true consumes the long press, so the plain click listener does not
                // fire as well.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
