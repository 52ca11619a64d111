/*
 * Shows past trips, with the driver picture, formatted trip date, pickup address, a price without
 * a trailing ".00", and a status line with a coloured dot. Unless showAll is true, getItemCount
 * caps the list at four rows, which gives a short preview of the first four entries. The full list
 * lives in the public aryHistory field. Taps pass the row index to the listener, which can read
 * the trip from that same list.
 */
package com.mobile.taxibooking.ui.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.taxibooking.ui.Model.HistoryModel;
import com.mobile.taxibooking.ui.R;
import com.mobile.taxibooking.ui.Utility.App;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {
    public ArrayList<HistoryModel> aryHistory;

    public interface onButtonClicked {
        public void onButtonClicked(int pos);
    }

    /**
     * Public so the owner can switch from the four-row preview to the full list; RecyclerView
     * picks up the new count only after it is told the data changed.
     */
    public Boolean showAll = false;
    private Context mContext;
    private onButtonClicked listener;

    public HistoryAdapter(Context c, ArrayList<HistoryModel> aryHistory, Boolean showAll, onButtonClicked listener) {
        this.showAll = showAll;
        mContext = c;
        this.aryHistory = aryHistory;
        this.listener = listener;
    }

    public HistoryModel getItem(int position) {
        return aryHistory.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the voucher number as the item id; RecyclerView reads it only when stable ids are
        // switched on.
        return aryHistory.get(position).voucher_no;
    }

    @Override
    public int getItemCount() {
        // Example: with 10 trips and showAll false, the count is 4 and only indexes 0 to 3 are
        // bound; with 3 trips the count is 3 either way.
        if (showAll) {
            return aryHistory.size();
        } else {
            if (aryHistory.size() > 4) {
                return 4;
            } else {
                return aryHistory.size();
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rowView = inflater.inflate(R.layout.item_history, parent, false);
        return new ViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        HistoryModel historyModel = getItem(position);
        App.getInstance().setRobotoLightFontForContainer(holder.content);
        // Shows the person placeholder until the driver image loads. Any exception from loading is
        // swallowed so the rest of the row still binds, with the placeholder.
        try {
            Picasso
                    .with(mContext)
                    .load(historyModel.driver_img)
                    .placeholder(R.mipmap.person)
                    .into(holder.imgUser);
        } catch (Exception ex) {
            Picasso.with(mContext).cancelRequest(holder.imgUser);
            holder.imgUser.setImageResource(R.mipmap.person);
        }
        // The pattern asks for the full weekday name, then month/day/year and a 12-hour time with
        // an AM/PM marker, with spaces and a dash between them.
        holder.lblDate.setText(App.getFormatDateStringFromDateString(historyModel.trip_date, "EEEE  -   MM/dd/yyyy hh:mm a"));
        holder.lblAddress.setText("" + historyModel.pickup);
        // Builds "$" plus the fare, then removes ".00": "12.00" shows as "$12", while "12.50"
        // stays "$12.50".
        holder.lblPrice.setText(("$" + historyModel.fare_price).replace(".00", ""));
        // A pending trip shows no status text; any other status is shown in the row.
        if (historyModel.trip_status.equals("Pending")) {
            holder.lblReason.setVisibility(View.GONE);
        } else {
            holder.lblReason.setVisibility(View.VISIBLE);
        }
        holder.lblReason.setText("" + historyModel.trip_status);
        // The dot colour comes from the status: green for "Pending" or "Pickup", red for "No Show
        // with Fees", and blue for anything else. The strings must match exactly, including case.
        if (historyModel.trip_status.equals("Pending") || historyModel.trip_status.equals("Pickup")) {
            holder.imgStatus.setImageResource(R.mipmap.green_dot);
        } else {
            if (historyModel.trip_status.equals("No Show with Fees")) {
                holder.imgStatus.setImageResource(R.mipmap.red_dot);
            } else {
                holder.imgStatus.setImageResource(R.mipmap.blue_dot);
            }
        }
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onButtonClicked(position);
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgUser, imgStatus;
        public LinearLayout content;
        public TextView lblDate, lblAddress, lblPrice, lblReason;

        public ViewHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.content);
            imgUser = itemView.findViewById(R.id.imgUser);
            imgStatus = itemView.findViewById(R.id.imgStatus);
            lblDate = itemView.findViewById(R.id.lblDate);
            lblAddress = itemView.findViewById(R.id.lblAddress);
            lblPrice = itemView.findViewById(R.id.lblPrice);
            lblReason = itemView.findViewById(R.id.lblReason);
        }
    }

}
