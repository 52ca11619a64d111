/*
 * Shows a list of saved and suggested addresses as rows, each with a type icon, a main line and an
 * optional second line. onCreateViewHolder inflates one row layout and ViewHolder caches its
 * views. onBindViewHolder then fills those views from the AddressModel at that position. The
 * model's type, and whether its secondary address is empty, decide which views show and which of
 * the two callbacks a tap fires. The list is held by reference, so the owner edits arrayModels and
 * must notify the adapter for the rows to change.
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

import com.mobile.taxibooking.ui.Model.AddressModel;
import com.mobile.taxibooking.ui.R;
import com.mobile.taxibooking.ui.Utility.App;

import java.util.ArrayList;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.ViewHolder> {
    /**
     * Public and shared with the caller; getItemCount and getItem read it directly, so its size is
     * the row count.
     */
    public ArrayList<AddressModel> arrayModels;
    private Context mContext;
    private OnSelectedAddress selectedAddresslistener;
    private OnEditAddress editAddresslistener;

    /**
     * Fired when a row should be used as the chosen address; it gets the row's index in
     * arrayModels.
     */
    public interface OnSelectedAddress {
        void OnSelectedAddress(int position);
    }
    /**
     * Fired when an address should be entered or changed; it gets the row's index in arrayModels.
     */
    public interface OnEditAddress {
        void OnEditAddress(int position);
    }

    public AddressAdapter(Context c, ArrayList<AddressModel> arrayModels, OnSelectedAddress selectedAddresslistener, OnEditAddress editAddresslistener) {
        mContext = c;
        this.arrayModels = arrayModels;
        this.selectedAddresslistener = selectedAddresslistener;
        this.editAddresslistener = editAddresslistener;
    }

    public AddressModel getItem(int position) {
        return arrayModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the model's id; RecyclerView uses it only if stable ids are switched on.
        return arrayModels.get(position).id;
    }

    @Override
    public int getItemCount() {
        return arrayModels.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rowView = inflater.inflate(R.layout.item_address, parent, false);
        return new ViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final AddressModel addressModel = getItem(position);
        // Applies the app's light font helper to the whole row container on each bind, since rows
        // are reused.
        App.getInstance().setRobotoLightFontForContainer(holder.content);
        holder.imgType.setImageResource(addressModel.flag);
        holder.lblMainAddress.setText(addressModel.mainAddress);
        holder.lblSecondaryAddress.setText(addressModel.secondaryAddress);
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A home or work entry with an empty secondary address has not been filled in yet,
                // so tapping it opens editing instead of selecting it. Every other row is
                // selected, including a filled home or work entry.
                if (addressModel.type == AddressModel.HOME_ADDRESS_TYPE || addressModel.type == AddressModel.WORK_ADDRESS_TYPE) {
                    if (addressModel.secondaryAddress.equals("")) {
                        editAddresslistener.OnEditAddress(position);
                    } else {
                        selectedAddresslistener.OnSelectedAddress(position);
                    }
                } else {
                    selectedAddresslistener.OnSelectedAddress(position);
                }
            }
        });
        // Visibility is set in every branch because a recycled holder keeps what the previous row
        // set. Current location hides both the second line and the edit button. Home or work with
        // an empty second line also hides both, and tapping the row edits. Home or work that is
        // filled shows both, and the pencil edits. Any other type shows the second line but no
        // edit button.
        if (addressModel.type == AddressModel.CURRENT_LOCATION_TYPE) {
            holder.lblSecondaryAddress.setVisibility(View.GONE);
            holder.btnEdit.setVisibility(View.GONE);
        } else if (addressModel.type == AddressModel.HOME_ADDRESS_TYPE || addressModel.type == AddressModel.WORK_ADDRESS_TYPE) {
            if (addressModel.secondaryAddress.equals("")) {
                holder.lblSecondaryAddress.setVisibility(View.GONE);
                holder.btnEdit.setVisibility(View.GONE);
            } else {
                holder.lblSecondaryAddress.setVisibility(View.VISIBLE);
                holder.btnEdit.setVisibility(View.VISIBLE);
                // Only reached for a filled home or work address; in the other cases the button is
                // GONE and cannot be tapped.
                holder.btnEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editAddresslistener.OnEditAddress(position);
                    }
                });
            }
        } else {
            holder.lblSecondaryAddress.setVisibility(View.VISIBLE);
            holder.btnEdit.setVisibility(View.GONE);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgType , btnEdit;
        public TextView lblMainAddress ,lblSecondaryAddress;
        public LinearLayout content ;

        public ViewHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.content);
            imgType = itemView.findViewById(R.id.imgType);
            lblMainAddress = itemView.findViewById(R.id.lblMainAddress);
            lblSecondaryAddress = itemView.findViewById(R.id.lblSecondaryAddress);
            btnEdit = itemView.findViewById(R.id.btnEdit);
        }
    }

}
