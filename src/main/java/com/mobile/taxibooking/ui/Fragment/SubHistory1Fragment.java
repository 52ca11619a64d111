/*
 * Loads the signed-in user's trips with status "Pending" from App.GET_HISTORY and lists them in a
 * RecyclerView. onCreateView binds the views, sets up the layout manager and the show-all button,
 * then calls getData. getData opens the shared MainActivity.kProgressHUD spinner and posts the
 * request. Its callback builds HistoryModel items, sorts them and installs a fresh HistoryAdapter.
 * The showAll flag lives on both the fragment and the adapter, and each new adapter receives the
 * fragment's value. Failures call getData again while the retries budget lasts.
 */
package com.mobile.taxibooking.ui.Fragment;

import android.content.Intent;
import android.os.Bundle;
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
import com.mobile.taxibooking.ui.Activity.MainActivity;
import com.mobile.taxibooking.ui.Activity.TripDetailActivity;
import com.mobile.taxibooking.ui.Adapter.HistoryAdapter;
import com.mobile.taxibooking.ui.Model.HistoryModel;
import com.mobile.taxibooking.ui.R;
import com.mobile.taxibooking.ui.Service.WebService;
import com.mobile.taxibooking.ui.Utility.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubHistory1Fragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private HistoryAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Counts retries over the fragment's whole life. Nothing resets it after a success, so at most
     * App.MAX_RETRIES retries happen in total, not per load.
     */
    private int retries = 0;

    /**
     * Set only by the show-all button and never cleared. It is passed to every adapter built in
     * onResponse and keeps the button hidden afterwards.
     */
    Boolean showAll = false;

    @BindView(R.id.myRecyclerView)
    RecyclerView myRecyclerView;
    @BindView(R.id.btnAll)
    LinearLayout btnAll;

    @BindView(R.id.content)
    LinearLayout content;

    /**
     * Both strings go into the argument bundle so they survive re-creation; onCreate reads them
     * back.
     */
    public static SubHistory1Fragment newInstance(String param1, String param2) {
        SubHistory1Fragment fragment = new SubHistory1Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_sub_history1, container, false);
        ButterKnife.bind(this, rootView);
        App.getInstance().setRobotoLightFontForContainer(rootView.findViewById(R.id.content));
        App.getInstance().setRobotoLightFontForContainer(btnAll);

        // Hidden until a response brings more than four items.
        btnAll.setVisibility(View.GONE);
        mLayoutManager = new LinearLayoutManager(getContext());
        myRecyclerView.setLayoutManager(mLayoutManager);
        // mAdapter is assigned only in onResponse, and the button becomes visible only there,
        // after the adapter exists, so this listener never sees a null adapter.
        btnAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAll = true;
                mAdapter.showAll = true;
                mAdapter.notifyDataSetChanged();
                btnAll.setVisibility(View.GONE);
            }
        });
        // The request runs on every view creation, so a re-created view loads the list again.
        getData();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void getData() {

        // MainActivity.kProgressHUD is one static spinner shared with other screens. Any spinner
        // still showing is dismissed before the field is replaced, so none is left on screen
        // without a reference.
        if (MainActivity.kProgressHUD.isShowing()) MainActivity.kProgressHUD.dismiss();
        MainActivity.kProgressHUD = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .show();

        JSONObject params = new JSONObject();
        try {
            params.put("user_id", App.getInstance().userModel.user_id);
            params.put("trip_status", "Pending");

            WebService.getInstance().callApiJsonTextParamByJsonData(getActivity(), App.GET_HISTORY, params, true, new WebService.WebServiceCallback() {
                @Override
                public void onFailure(Exception e) {
                    // A failed call retries at once, up to App.MAX_RETRIES times while the page is
                    // open. The spinner is closed first because getData opens a new one.
                    if (MainActivity.kProgressHUD.isShowing()) MainActivity.kProgressHUD.dismiss();
                    // Because of the short-circuit, retries only grows while the fragment is
                    // added. Once it reaches App.MAX_RETRIES, failures simply stop.
                    if (isAdded() && retries++ < App.MAX_RETRIES)
                        getData();
                }

                @Override
                public void onResponse(JSONObject resultRoot) {

                    // Closes any error message still on screen before the new result is shown.
                    App.getInstance().closeErrorMessage();

                    if (MainActivity.kProgressHUD.isShowing()) MainActivity.kProgressHUD.dismiss();

                    ArrayList<HistoryModel> historyModelArrayList = new ArrayList<>();

                    try {
                        Boolean status = resultRoot.getBoolean("status");

                        if (status) {
                            HistoryModel historyModel;
                            historyModelArrayList = new ArrayList<>();
                            JSONArray historyData = resultRoot.getJSONArray("data");
                            if (historyData.length() > 0) {
                                // The comparator passes b before a. It ranks a greater lower-cased
                                // trip_date string ahead of a smaller one, and a missing
                                // trip_date, read as "", behind all others.
                                historyData = App.sort(historyData, new Comparator() {
                                    @Override
                                    public int compare(Object a, Object b) {
                                        JSONObject   valA = new JSONObject();
                                        JSONObject   valB = new JSONObject();
                                        valA = (JSONObject) b;
                                        valB = (JSONObject) a;
                                        return valA.optString("trip_date", "")
                                                .toLowerCase()
                                                .compareTo(valB.optString("trip_date", "")
                                                        .toLowerCase());
                                    }
                                });
                            }

                            for (int i = 0; i < historyData.length(); i++) {
                                historyModel = new HistoryModel(historyData.getJSONObject(i));
                                historyModelArrayList.add(historyModel);
                            }
                        } else {
                            // When status is false the list stays empty, so the empty-state
                            // container appears along with the server's code and msg.
                            App.getInstance().showErrorMessage(getContext(), "Error", resultRoot.getString("code"), resultRoot.getString("msg"), 0);
                        }

                    } catch (JSONException e) {
                        // A parse error is only logged. Items added before it stay in the list and
                        // are shown.
                        e.printStackTrace();
                    }
                    // Runs after the JSON sort and sets the final order: ascending by each model's
                    // trip_date. This ascending order is what the adapter receives.
                    Collections.sort(historyModelArrayList, new Comparator<HistoryModel>() {
                        @Override
                        public int compare(HistoryModel lhs, HistoryModel rhs) {
                            return lhs.trip_date.compareTo(rhs.trip_date);
                        }
                    });

                    // A new adapter is built on each response with the current showAll, so a
                    // repeated or retried load keeps the expanded state.
                    mAdapter = new HistoryAdapter(getContext(), historyModelArrayList, showAll, new HistoryAdapter.onButtonClicked() {
                        @Override
                        public void onButtonClicked(int position) {
                            // The tapped item reaches TripDetailActivity through
                            // App.getInstance().selectedHistory, not through the Intent, so it
                            // must be set before startActivity.
                            App.getInstance().selectedHistory = mAdapter.getItem(position);
                            startActivity(new Intent(getActivity(), TripDetailActivity.class));
                        }
                    });
                    myRecyclerView.setAdapter(mAdapter);

                    // content is shown only when the adapter reports no items, and hidden
                    // otherwise.
                    if (mAdapter.getItemCount() == 0) {
                        content.setVisibility(View.VISIBLE);
                    } else {
                        content.setVisibility(View.GONE);
                    }

                    // The button needs more than four items while not expanded. Five trips with
                    // showAll false show it; four do not.
                    if (!showAll && historyModelArrayList.size() > 4) {
                        btnAll.setVisibility(View.VISIBLE);
                    } else {
                        btnAll.setVisibility(View.GONE);
                    }
                }
            });

        } catch (JSONException e) {
            // Reached only if building params fails. It closes the spinner and retries the same
            // way as onFailure.
            e.printStackTrace();

            if (MainActivity.kProgressHUD.isShowing()) MainActivity.kProgressHUD.dismiss();
            if (isAdded() && retries++ < App.MAX_RETRIES)
                getData();
        }
    }
}
