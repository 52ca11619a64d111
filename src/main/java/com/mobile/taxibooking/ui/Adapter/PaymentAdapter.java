/*
 * Lists saved payment cards, each with a card icon, the number text from getSecurityNumber and a
 * primary tag. In selectable mode each row also shows an edit icon and a check mark, which is
 * ticked for the card whose id equals the selected id. The listener gets the row index plus a flag
 * that tells a pick from an edit. In read-only mode both icons are hidden and a row tap reports
 * the flag as false.
 */
package com.mobile.taxibooking.ui.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.taxibooking.ui.Model.PaymentModel;
import com.mobile.taxibooking.ui.R;
import com.mobile.taxibooking.ui.Utility.App;

import java.util.ArrayList;

public class PaymentAdapter extends RecyclerView.Adapter<PaymentAdapter.ViewHolder> {
    public ArrayList<PaymentModel> aryPayment;

    public interface onButtonClicked {
        /**
         * The flag is true for a row tap in selectable mode. It is false both for an edit-icon tap
         * and for any row tap in read-only mode, so those two cases reach the listener the same
         * way.
         */
        void onButtonClicked(int pos, boolean isSelectable);
    }

    private Context mContext;
    private onButtonClicked listener;
    private Typeface tfl;
    /**
     * A card id, not a list index; it is compared with each model's card_id.
     */
    private int selectedPayment;
    private Boolean isSelectable;

    public PaymentAdapter(Context c, ArrayList<PaymentModel> aryPayment, int selectedPayment, Boolean isSelectable, onButtonClicked listener) {
        mContext = c;
        this.aryPayment = aryPayment;
        this.listener = listener;
        this.selectedPayment = selectedPayment;
        this.isSelectable = isSelectable;
        tfl = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Light.ttf");
    }

    public PaymentModel getItem(int position) {
        return aryPayment.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the card id; RecyclerView reads it only when stable ids are switched on.
        return aryPayment.get(position).card_id;
    }

    @Override
    public int getItemCount() {
        return aryPayment.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rowView = inflater.inflate(R.layout.item_payment, parent, false);
        return new ViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final PaymentModel paymentModel = getItem(position);
        App.getInstance().setRobotoLightFontForContainer(holder.viewSelected);
        holder.imgCard.setImageResource(paymentModel.getImageResource());
        holder.lblCardNumber.setText(paymentModel.getSecurityNumber());
        // "1" marks the primary card. Other rows use INVISIBLE rather than GONE, so the tag keeps
        // its space in the layout.
        if (paymentModel.card_primary.equals("1")) {
            holder.lblPrimary.setVisibility(View.VISIBLE);
        } else {
            holder.lblPrimary.setVisibility(View.INVISIBLE);
        }
        if (isSelectable) {
            holder.imgSelect.setVisibility(View.VISIBLE);
            holder.imgEdit.setVisibility(View.VISIBLE);
            holder.imgEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes false so the listener treats this tap as an edit, not a pick.
                    listener.onButtonClicked(position, false);
                }
            });
            // Example: a selectedPayment of 42 ticks only the row whose card_id is 42; if no card
            // has that id, every row shows unchecked.
            if (paymentModel.card_id == selectedPayment) {
                holder.imgSelect.setImageResource(R.mipmap.check);
            } else {
                holder.imgSelect.setImageResource(R.mipmap.uncheck);
            }
        } else {
            holder.imgSelect.setVisibility(View.GONE);
            holder.imgEdit.setVisibility(View.GONE);
        }
        holder.viewSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the adapter's mode, so in read-only mode a row tap looks like an edit to
                // the listener.
                listener.onButtonClicked(position, isSelectable);
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout viewSelected;
        public ImageView imgSelect, imgCard, imgEdit;
        public TextView lblCardNumber, lblPrimary;

        public ViewHolder(View itemView) {
            super(itemView);
            viewSelected = itemView.findViewById(R.id.viewSelected);
            imgSelect = itemView.findViewById(R.id.imgSelect);
            imgCard = itemView.findViewById(R.id.imgCard);
            lblCardNumber = itemView.findViewById(R.id.lblCardNumber);
            lblPrimary = itemView.findViewById(R.id.lblPrimary);
            imgEdit = itemView.findViewById(R.id.imgEdit);
        }
    }

}
