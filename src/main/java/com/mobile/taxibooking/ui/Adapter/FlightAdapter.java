/*
 * Lists flights by name, and tapping a row passes its index to the listener. Each row is one text
 * field inside a frame, filled from the FlightModel at that position. The list is the public
 * aryFlight field, which the owner changes before notifying the adapter.
 */
package com.mobile.taxibooking.ui.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mobile.taxibooking.ui.Model.FlightModel;
import com.mobile.taxibooking.ui.R;
import com.mobile.taxibooking.ui.Utility.App;

import java.util.ArrayList;

public class FlightAdapter extends RecyclerView.Adapter<FlightAdapter.ViewHolder> {
    public ArrayList<FlightModel> aryFlight;

    public interface onButtonClicked {
        public void onButtonClicked(int pos);
    }

    private Context mContext;
    private onButtonClicked listener;

    public FlightAdapter(Context c, ArrayList<FlightModel> aryFlight, onButtonClicked listener) {
        mContext = c;
        this.aryFlight = aryFlight;
        this.listener = listener;
    }

    public FlightModel getItem(int position) {
        return aryFlight.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the model's id; RecyclerView reads it only if stable ids are switched on.
        return aryFlight.get(position).id;
    }

    @Override
    public int getItemCount() {
        return aryFlight.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rowView = inflater.inflate(R.layout.item_flight, parent, false);
        return new ViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final FlightModel flightModel = getItem(position);
        // Reapplies the light font helper to the row container on every bind.
        App.getInstance().setRobotoLightFontForContainer(holder.content);
        // Concatenating with an empty string turns the name into text, so a null name shows as
        // "null".
        holder.lblFlight.setText("" + flightModel.flightName);
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position the row had when it was bound.
                listener.onButtonClicked(position);
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout content;
        public TextView lblFlight;

        public ViewHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.content);
            lblFlight = itemView.findViewById(R.id.lblFlight);
        }
    }

}
