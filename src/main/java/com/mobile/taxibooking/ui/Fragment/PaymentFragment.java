/*
 * Lists the user's saved payment cards in a RecyclerView and lets the user add, edit or pick one.
 * Each onResume calls getData, which posts the user id to the card endpoint behind the shared
 * MainActivity spinner. It turns every entry of the returned data object into a PaymentModel,
 * marks one as primary, and installs a fresh PaymentAdapter. The adapter callback either returns
 * the picked card to BookingTripFragment or stores it in App.selectedEditPayment and opens
 * EditPaymentActivity. Failures show a network error and retry after a short delay while the
 * fragment stays attached.
 */
package com.mobile.taxibooking.ui.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.mobile.taxibooking.ui.Activity.EditPaymentActivity;
import com.mobile.taxibooking.ui.Activity.MainActivity;
import com.mobile.taxibooking.ui.Adapter.PaymentAdapter;
import com.mobile.taxibooking.ui.Model.PaymentModel;
import com.mobile.taxibooking.ui.R;
import com.mobile.taxibooking.ui.Service.WebService;
import com.mobile.taxibooking.ui.Utility.App;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private Boolean is_selectable;
    private int selected_payment;
    /**
     * Both failure paths share this counter and only ever increase it, so App.MAX_RETRIES limits
     * retries for the whole life of this instance, including retries started by later onResume
     * calls.
     */
    private int retries = 0;
    @BindView(R.id.my_recycler_view) RecyclerView mRecyclerView;
    private PaymentAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    @BindView(R.id.btnAdd) LinearLayout btnAdd;

    public PaymentFragment() {
    }

    /**
     * param1 becomes is_selectable and param2 becomes selected_payment. Both are passed unchanged
     * to PaymentAdapter.
     */
    public static PaymentFragment newInstance(Boolean param1, int param2) {
        PaymentFragment fragment = new PaymentFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM1, param1);
        args.putInt(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, is_selectable stays null and selected_payment stays 0.
        if (getArguments() != null) {
            is_selectable = getArguments().getBoolean(ARG_PARAM1);
            selected_payment = getArguments().getInt(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView =  inflater.inflate(R.layout.fragment_payment, container, false);
        ButterKnife.bind(this,rootView);
        App.getInstance().setRobotoLightFontForContainer(rootView.findViewById(R.id.content));
        mLayoutManager = new LinearLayoutManager(getContext());
        // The adapter is installed only when getData gets a response, so the list is empty until
        // then.
        mRecyclerView.setLayoutManager(mLayoutManager);

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // App.selectedEditPayment is set before EditPaymentActivity starts: here to a new
                // PaymentModel for adding, and in the list callback to the tapped card for
                // editing.
                App.getInstance().selectedEditPayment = new PaymentModel();
                startActivity(new Intent(getActivity(), EditPaymentActivity.class));
            }
        });

        return rootView;
    }

    private void getData(){

        if (MainActivity.kProgressHUD.isShowing())
            MainActivity.kProgressHUD.dismiss();
        MainActivity.kProgressHUD = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .show();

        JSONObject jPost = new JSONObject();
        try {
            // The request body is just {"user_id": <id>}, posted to App.GET_CARD.
            jPost.put("user_id",App.getInstance().userModel.user_id);

            WebService.getInstance().callApiJsonTextParamByJsonData(getActivity(),App.GET_CARD, jPost, true, new WebService.WebServiceCallback() {
                @Override
                public void onFailure(Exception e) {
                    // An answer that comes after the page was closed is dropped.
                    if (!isAdded()) return;
                    if (MainActivity.kProgressHUD.isShowing())
                        MainActivity.kProgressHUD.dismiss();
                    App.getInstance().showErrorMessage(getContext(), "Error", "", App.POOR_NETWORK,0);
                    // After the network error is shown, the request is repeated 500 ms later on
                    // the thread that created this Handler, up to App.MAX_RETRIES times while the
                    // page is open.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded() && retries++ < App.MAX_RETRIES)
                                getData();
                        }
                    }, 500);
                }
                @Override
                public void onResponse(JSONObject resultRoot) {
                  if (!isAdded()) return;

                  App.getInstance().closeErrorMessage();
                    if (MainActivity.kProgressHUD.isShowing())
                        MainActivity.kProgressHUD.dismiss();
                  // arrayPayment starts empty, so an error status or a parse failure still
                  // installs an adapter with no cards, which replaces the previous list.
                  ArrayList<PaymentModel> arrayPayment = new ArrayList<>();
                  try {
                        Boolean status = resultRoot.getBoolean("status");
                        if (status) {

                            arrayPayment = new ArrayList<>();
                            JSONObject cardDatas  = resultRoot.getJSONObject("data");
                            Iterator<String> iter = cardDatas.keys();
                            int i = 0;
                            int j = 0;
                            // Trace: cards returned with card_primary "0", "1", "0" leave i at 1,
                            // because i takes j only when the flag is "1", and j counts positions
                            // in arrayPayment.
                            while (iter.hasNext())
                            {
                                String key = iter.next();
                                PaymentModel tmp = new PaymentModel(cardDatas. getJSONObject(key));
                                if (tmp.card_primary.equals("1"))
                                    i = j;
                                arrayPayment.add(tmp);
                                j +=1 ;
                            }

                            // mark the last primary card (or the first card) as primary
                            if (!arrayPayment.isEmpty())
                                arrayPayment.get(i).card_primary = "1";

                        } else {
                            // When status is false, the error_code and error_description fields
                            // are shown; the help page reads code and msg instead.
                            App.getInstance().showErrorMessage(getContext(), "Error", resultRoot.getString("error_code"), resultRoot.getString("error_description"), 0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    mAdapter = new PaymentAdapter(getContext(), arrayPayment, selected_payment, is_selectable, new PaymentAdapter.onButtonClicked() {

                        @Override
                        public void onButtonClicked(int position,boolean is_select_event) {

                            // A select event passes the tapped card to the BookingTripFragment
                            // registered under that tag and pops the back stack to return to it;
                            // any other event opens that card for editing.
                            if (is_select_event){

                                BookingTripFragment bookingTripFragment = (BookingTripFragment)getFragmentManager().findFragmentByTag("BookingTripFragment");
                                bookingTripFragment.showCard(mAdapter.getItem(position));
                                getFragmentManager().popBackStack();

                            }
                            else{

                                App.getInstance().selectedEditPayment = mAdapter.getItem(position);
                                startActivity(new Intent(getActivity(), EditPaymentActivity.class));

                            }

                        }
                    });

                    mRecyclerView.setAdapter(mAdapter);

                    // Adding is offered only while there are fewer than three cards; with 3 or
                    // more the add button is hidden.
                    if (mAdapter.aryPayment.size() >= 3)
                    {
                        btnAdd.setVisibility(View.GONE);
                    }
                    else
                        btnAdd.setVisibility(View.VISIBLE);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            if (MainActivity.kProgressHUD.isShowing())
                MainActivity.kProgressHUD.dismiss();
            App.getInstance().showErrorMessage(getContext(), "Error", "",App.POOR_NETWORK,0);
            // Same error display and delayed retry as onFailure, used when building the request
            // throws.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded() && retries++ < App.MAX_RETRIES)
                        getData();
                }
            }, 500);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume refreshes the list after returning from EditPaymentActivity,
        // so edits and additions show without extra wiring.
        getData();
    }
}
