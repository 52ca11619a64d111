/*
 * Shows one trip's pickup, destination, car, payment, price and date, and lets the person ask for
 * help with it. Each time the screen comes to the front, a trip already in App.selectedHistory is
 * shown at once. Otherwise getTrip fetches the user's pending trips, shows the one whose voucher
 * matches App.selectedVoucherNo and stores it in selectedHistory, which is what enables Get help.
 */
package com.mobile.taxibooking.ui.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mobile.taxibooking.ui.Model.HistoryModel;
import com.mobile.taxibooking.ui.R;
import com.mobile.taxibooking.ui.Service.WebService;
import com.mobile.taxibooking.ui.Utility.App;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one trip: App.selectedHistory, or, after a booking (selectedHistory null), the pending
 * trip whose voucher is App.selectedVoucherNo, loaded from the history. Get help opens the
 * assistance menu for the shown trip.
 */
public class TripDetailActivity extends Activity {

    /**
     * Filled by ButterKnife.bind in onCreate and null before that call.
     */
    @BindView(R.id.lblPickup) TextView lblPickup;
    @BindView(R.id.lblDestination) TextView lblDestination;
    @BindView(R.id.imgCar) ImageView imgCar;
    @BindView(R.id.lblCarname) TextView lblCarname;
    @BindView(R.id.lblPayment) TextView lblPayment;
    @BindView(R.id.lblPrice) TextView lblPrice;
    @BindView(R.id.lblDate) TextView lblDate;
    @BindView(R.id.btnGetHelp) TextView btnGetHelp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_detail);
        // Must follow setContentView, since the views are looked up in that layout, and must come
        // before btnGetHelp is used below.
        ButterKnife.bind(this);

        App.getInstance().setRobotoLightFontForContainer(findViewById(R.id.content));

        btnGetHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AssistanceActivity and CancelTripActivity act on selectedHistory, so only once a trip is shown.
                if (App.getInstance().selectedHistory != null)
                    startActivity(new Intent(TripDetailActivity.this, AssistanceActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read here, not in onCreate: the booking screen sets the voucher after starting this one.
        if (App.getInstance().selectedHistory == null)
            getTrip();
        else
            showTrip(App.getInstance().selectedHistory);
    }

    void showTrip(HistoryModel historyModel) {
        lblPickup.setText(historyModel.pickup);
        lblDestination.setText(historyModel.destination);
        lblCarname.setText(historyModel.vehicle_make + " " + historyModel.vehicle_model);
        // When credit_card is empty, trim drops the trailing space and leaves just the payment
        // method.
        lblPayment.setText((historyModel.payment_method + " " + historyModel.credit_card).trim());
        // Only the text ".00" is dropped: a fare whose text is "12.00" shows as "$12", while
        // "12.50" keeps its cents.
        lblPrice.setText(("$" + historyModel.fare_price).replace(".00", ""));
        // Shows the day name, then month/day/year and a 12-hour time. The label is empty when
        // trip_date is not in the server's format, because the helper then returns "".
        lblDate.setText(App.getFormatDateStringFromDateString(historyModel.trip_date, "EEEE  -   MM/dd/yyyy hh:mm a"));
        try {
            // Picasso throws at once for an empty image path; catching that leaves imgCar as it
            // was instead of closing the screen.
            Picasso.with(this).load(historyModel.vehicle_img).placeholder(R.mipmap.car_top).into(imgCar);
        } catch (Exception ex) {}
    }

    void getTrip() {
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", App.getInstance().userModel.user_id);
            // Only pending trips are asked for, and the trip just booked is looked for among them.
            params.put("trip_status", "Pending");

            WebService.getInstance().callApiJsonTextParamByJsonData(this, App.GET_HISTORY, params, true, new WebService.WebServiceCallback() {
                @Override
                public void onFailure(Exception e) {
                    // The message stays until tapped (duration 0). The request goes out again
                    // after 500 ms for as long as this screen is not finishing.
                    App.getInstance().showErrorMessage(getApplicationContext(), "Error", "", App.POOR_NETWORK, 0);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (!isFinishing()) getTrip();
                        }
                    }, 500);
                }

                @Override
                public void onResponse(JSONObject resultRoot) {
                    // Clears a poor-network message left by an earlier failed attempt.
                    App.getInstance().closeErrorMessage();
                    try {
                        if (!resultRoot.getBoolean("status")) {
                            App.getInstance().showErrorMessage(getApplicationContext(), "Error", resultRoot.getString("code"), resultRoot.getString("msg"), 0);
                            return;
                        }
                        JSONArray historyData = resultRoot.getJSONArray("data");
                        // Every matching row is stored and shown, so with several matches the last
                        // one stays. With no match, selectedHistory stays null and Get help does
                        // nothing.
                        for (int i = 0; i < historyData.length(); i++) {
                            HistoryModel historyModel = new HistoryModel(historyData.getJSONObject(i));
                            // voucher_no is turned into text first, because selectedVoucherNo is a
                            // String.
                            if (String.valueOf(historyModel.voucher_no).equals(App.getInstance().selectedVoucherNo)) {
                                App.getInstance().selectedHistory = historyModel;
                                showTrip(historyModel);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply that lacks status or data, or is malformed, is reported as a
                        // network problem.
                        App.getInstance().showErrorMessage(getApplicationContext(), "Error", "", App.POOR_NETWORK, 0);
                    }
                }
            });
        } catch (JSONException e) {
            // If building the parameters fails, nothing is sent and nothing is shown.
            e.printStackTrace();
        }
    }
}
