/*
 * Lists credit codes with their balances, each row showing the code and the balance text. When the
 * adapter is built as selectable, a check icon is shown and tapping the row passes its index to
 * the listener; otherwise the icon is hidden. The list is held by reference in the public
 * aryCredit field, so changes to it show only after the adapter is notified.
 */
package com.mobile.taxibooking.ui.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.taxibooking.ui.Model.CreditModel;
import com.mobile.taxibooking.ui.R;
import com.mobile.taxibooking.ui.Utility.App;

import java.util.ArrayList;

public class CreditAdapter extends RecyclerView.Adapter<CreditAdapter.ViewHolder> {
    public ArrayList<CreditModel> aryCredit;

    public interface onButtonClicked {
        public void onButtonClicked(int pos);
    }

    private Context mContext;
    private onButtonClicked listener;
    /**
     * Fixed at construction; it makes every row either choosable or read-only.
     */
    private Boolean isSelectable;

    public CreditAdapter(Context c, ArrayList<CreditModel> aryCredit, Boolean isSelectable, onButtonClicked listener) {
        mContext = c;
        this.aryCredit = aryCredit;
        this.listener = listener;
        this.isSelectable = isSelectable;
    }

    public CreditModel getItem(int position) {
        return aryCredit.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the model's credit code id; RecyclerView reads it only when stable ids are switched
        // on.
        return aryCredit.get(position).passenger_credit_code_id;
    }

    @Override
    public int getItemCount() {
        return aryCredit.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rowView = inflater.inflate(R.layout.item_credit, parent, false);
        return new ViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final CreditModel creditModel = getItem(position);
        // Reapplies the light font helper to the row container on each bind, since rows are
        // reused.
        App.getInstance().setRobotoLightFontForContainer(holder.content);
        holder.lblCode.setText(creditModel.credit_code);
        holder.lblBalance.setText(creditModel.credit_balance);
        // In selectable mode the check icon shows on every row and a row tap reports its index;
        // this is the only place the row's click listener is set.
        if (isSelectable) {
            holder.imgCheck.setVisibility(View.VISIBLE);
            holder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onButtonClicked(position);
                }
            });
        } else {
            holder.imgCheck.setVisibility(View.GONE);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout content;
        public ImageView imgCheck;
        public TextView lblCode, lblBalance;

        public ViewHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.content);
            imgCheck = itemView.findViewById(R.id.imgCheck);
            lblCode = itemView.findViewById(R.id.lblCode);
            lblBalance = itemView.findViewById(R.id.lblBalance);
        }
    }

}
