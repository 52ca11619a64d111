/*
 * Lists the signed-in user's trips with status "History" from App.GET_HISTORY in a RecyclerView.
 * onCreateView wires the views and the show-all button and calls getData, which posts the request
 * without a progress spinner. On reply, getData turns the data array into HistoryModel items
 * ordered by App.sort and installs a fresh HistoryAdapter each time. The showAll flag is held by
 * the fragment and copied into each new adapter. Failures call getData again while the retries
 * budget lasts.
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

import com.mobile.taxibooking.ui.Activity.TripDetailActivity;
import com.mobile.taxibooking.ui.Adapter.HistoryAdapter;
import com.mobile.taxibooking.ui.Model.HistoryModel;
import com.mobile.taxibooking.ui.R;
import com.mobile.taxibooking.ui.Service.WebService;
import com.mobile.taxibooking.ui.Utility.App;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubHistory2Fragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private HistoryAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Never reset after a success, so App.MAX_RETRIES caps retries over the fragment's whole life.
     */
    private int retries = 0;

    /**
     * Set only by the show-all button and never cleared. It is handed to each new adapter and
     * keeps the button hidden on later loads.
     */
    Boolean showAll = false;

    @BindView(R.id.myRecyclerView)
    RecyclerView myRecyclerView;
    @BindView(R.id.btnAll)
    LinearLayout btnAll;

    @BindView(R.id.content)
    LinearLayout content;

    public static SubHistory2Fragment newInstance(String param1, String param2) {
        SubHistory2Fragment fragment = new SubHistory2Fragment();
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

        View rootView = inflater.inflate(R.layout.fragment_sub_history2, container, false);
        ButterKnife.bind(this,rootView);
        App.getInstance().setRobotoLightFontForContainer(rootView.findViewById(R.id.content));
        App.getInstance().setRobotoLightFontForContainer(btnAll);

        // Stays hidden until a response brings more than four items.
        btnAll.setVisibility(View.GONE);
        mLayoutManager = new LinearLayoutManager(getContext());
        myRecyclerView.setLayoutManager(mLayoutManager);
        // The button only becomes visible in onResponse after mAdapter is assigned, so mAdapter is
        // set whenever this runs.
        btnAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAll = true;
                mAdapter.showAll = true;
                mAdapter.notifyDataSetChanged();
                btnAll.setVisibility(View.GONE);
            }
        });

        // Runs on every view creation, so the list reloads whenever the view is re-created.
        getData();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void getData() {

        JSONObject params = new JSONObject();
        try {
            params.put("user_id", App.getInstance().userModel.user_id);
            params.put("trip_status", "History");

            // Any failure calls getData again at once, up to App.MAX_RETRIES times while the page
            // is open.
            WebService.getInstance().callApiJsonTextParamByJsonData(getActivity(), App.GET_HISTORY, params, true, new WebService.WebServiceCallback() {
                @Override
                public void onFailure(Exception e) {
                    if (isAdded() && retries++ < App.MAX_RETRIES)
                        getData();
                }

                @Override
                public void onResponse(JSONObject resultRoot) {

                    // Closes any error message still showing before the new result is displayed.
                    App.getInstance().closeErrorMessage();

                    ArrayList<HistoryModel> historyModelArrayList = new ArrayList<>();

                    try {
                        Boolean status = resultRoot.getBoolean("status");

                        if (status) {
                            HistoryModel historyModel;
                            historyModelArrayList = new ArrayList<>();
                            JSONArray historyData = resultRoot.getJSONArray("data");
                            if (historyData.length() > 0) {
                                // b is compared before a. A greater lower-cased trip_date string
                                // ranks first, and an entry without trip_date, read as "", ranks
                                // last. No later sort follows, so this is the order shown.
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

                            // Each JSON entry becomes one HistoryModel in the order App.sort
                            // returned.
                            for (int i = 0; i < historyData.length(); i++) {
                                historyModel = new HistoryModel(historyData.getJSONObject(i));
                                historyModelArrayList.add(historyModel);
                            }
                        } else {
                            // With status false the list stays empty, so the empty-state container
                            // appears next to the server's code and msg.
                            App.getInstance().showErrorMessage(getContext(), "Error", resultRoot.getString("code"), resultRoot.getString("msg"), 0);
                        }

                    } catch (JSONException e) {
                        // Only logged. Models added before the failing entry remain and are
                        // displayed.
                        e.printStackTrace();
                    }

                    // Rebuilt on every response with the current showAll, so a repeated load keeps
                    // the expanded view.
                    mAdapter = new HistoryAdapter(getContext(), historyModelArrayList, showAll, new HistoryAdapter.onButtonClicked() {
                        @Override
                        public void onButtonClicked(int position) {
                            // The chosen trip reaches TripDetailActivity through
                            // App.getInstance().selectedHistory, set before the activity starts,
                            // not through Intent extras.
                            App.getInstance().selectedHistory = mAdapter.getItem(position);
                            startActivity(new Intent(getActivity(),TripDetailActivity.class));
                        }
                    });
                    myRecyclerView.setAdapter(mAdapter);

                    // content is visible only when the adapter has no items.
                    if (mAdapter.getItemCount() == 0) {
                        content.setVisibility(View.VISIBLE);
                    } else {
                        content.setVisibility(View.GONE);
                    }

                    // Needs more than four trips and a collapsed list. Five trips show the button;
                    // four do not.
                    if (!showAll && historyModelArrayList.size() > 4)
                        btnAll.setVisibility(View.VISIBLE);
                    else
                        btnAll.setVisibility(View.GONE);
                }
            });

        } catch (JSONException e) {
            // Reached only if building params fails. It retries under the same limit as onFailure.
            e.printStackTrace();

            if (isAdded() && retries++ < App.MAX_RETRIES)
                getData();
        }
    }
}
