/*
 * Shows a pickable list of countries, each row with its name in a light font and a flag that
 * Picasso loads from the model's flag path. The row whose index equals the selected index passed
 * at construction gets a light grey background. Tapping any row hands its index to the listener.
 * The adapter never changes the selected index itself, so moving the highlight needs a new
 * adapter.
 */
package com.mobile.taxibooking.ui.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.taxibooking.ui.Model.CountryModel;
import com.mobile.taxibooking.ui.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CountryPickerAdapter extends RecyclerView.Adapter<CountryPickerAdapter.ViewHolder> {


    public interface onButtonClicked {
        public void onButtonClicked(int pos);
    }

    private Context mContext;
    private ArrayList<CountryModel> aryCountry;
    private onButtonClicked listener;
    /**
     * Loaded once from the assets in the constructor and reused for every row, instead of reading
     * the font file on each bind.
     */
    private Typeface tfl;
    /**
     * An index into aryCountry, not a country id; it is compared with the bound position.
     */
    private int selectedCountry;

    public CountryPickerAdapter(Context c, ArrayList<CountryModel> aryCountry, int selectedCountry, onButtonClicked listener) {
        mContext = c;
        this.aryCountry = aryCountry;
        this.listener = listener;
        this.selectedCountry = selectedCountry;
        tfl = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Light.ttf");
    }

    public CountryModel getItem(int position) {
        return aryCountry.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the model's country id; RecyclerView reads it only when stable ids are switched on.
        return aryCountry.get(position).country_id;
    }

    @Override
    public int getItemCount() {
        return aryCountry.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rowView = inflater.inflate(R.layout.item_countrypicker, parent, false);
        return new ViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final CountryModel countryModel = getItem(position);
        holder.lblCountryName.setTypeface(tfl);
        holder.lblCountryName.setText(countryModel.countryName);
        // Any exception from loading the flag is swallowed, so the row still shows its name; a
        // reused row then shows no flag rather than the one it showed before.
        try {
            // Picasso loads asynchronously. For a reused ImageView it replaces any earlier request
            // aimed at that view, so a fast scroll does not leave a flag from another row.
            Picasso
                    .with(mContext)
                    .load(countryModel.flagPath)
                    .into(holder.imgFlag);
        } catch (Exception ex) {
            Picasso.with(mContext).cancelRequest(holder.imgFlag);
            holder.imgFlag.setImageDrawable(null);
        }
        // Both branches set the background because a recycled row may still carry the highlight.
        // Example: a selectedCountry of 2 greys only the third row.
        if (selectedCountry == position) {
            holder.viewSelected.setBackgroundColor(mContext.getResources().getColor(R.color.transLightGrayColor));
        } else {
            holder.viewSelected.setBackgroundColor(Color.TRANSPARENT);
        }
        holder.viewSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position only; the listener decides what happens, and the highlight
                // here stays where it is.
                listener.onButtonClicked(position);
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View viewSelected;
        public ImageView imgFlag;
        public TextView lblCountryName;

        public ViewHolder(View itemView) {
            super(itemView);
            viewSelected = itemView.findViewById(R.id.viewSelected);
            imgFlag = itemView.findViewById(R.id.imgFlag);
            lblCountryName = itemView.findViewById(R.id.lblCountryName);
        }
    }

}
