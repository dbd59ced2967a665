/*
 * Binds BluetoothLEDevice entries to rows that show the device name and address, and reports a tap
 * on a row with that device. Rows are colored when they are bound, so setSelectPosition only shows
 * after the caller notifies the adapter.
 */
package com.ma.pontus.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ma.pontus.R;
import com.ma.pontus.ble.BluetoothLEDevice;

import java.util.List;

/**
 * Rows of the found HUDs. The list is the caller's own and is changed in place, followed by
 * notifyDataSetChanged. The row at the select position (the connected HUD, which the callers keep
 * at index 0) is highlighted; -1 highlights none.
 */
public class BleListAdapter extends RecyclerView.Adapter<BleListAdapter.ViewHolder> {
    private final List<BluetoothLEDevice> mList;
    private final OnBLEListItemClick mListener;
    /**
     * Positions start at 0, so the default of -1 matches no row.
     */
    private int mSelectPosition = -1;

    public BleListAdapter(List<BluetoothLEDevice> list, OnBLEListItemClick listener) {
        mList = list;
        mListener = listener;
    }

    /**
     * Does not notify by itself; rows already on screen keep their old color until they are bound
     * again.
     */
    public void setSelectPosition(int position) {
        mSelectPosition = position;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final TextView tvAddress;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_bleName);
            tvAddress = itemView.findViewById(R.id.tv_bleAddress);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ble_device, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final BluetoothLEDevice device = mList.get(position);
        holder.tvName.setText(device.getDeviceName());
        holder.tvName.setSelected(true);
        holder.tvAddress.setText(device.getAddress());
        // The color is set on every bind, so a recycled row never keeps its old highlight. For
        // example, with select 0, row 0 is blue_main and rows 1 and up are black_second.
        int color = holder.itemView.getResources().getColor(
                position == mSelectPosition ? R.color.blue_main : R.color.black_second);
        holder.tvName.setTextColor(color);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the device captured when the row was bound, not one looked up at tap
                // time.
                mListener.OnBLEListItemClick(device);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
