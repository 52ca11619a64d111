/*
 * Shows a two-tab screen for scheduled trips and trip history, with one child fragment in each
 * content pane. onCreateView inflates the layout, binds the fields, wires both tab buttons and
 * selects tab 0, then places the two child fragments. changePage only switches label colours,
 * underline views and pane visibility, so both panes and their fragments stay attached and nothing
 * is rebuilt when the user switches tabs. The two string arguments go into the Bundle in
 * newInstance and are read back in onCreate.
 */
package com.mobile.taxibooking.ui.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mobile.taxibooking.ui.R;
import com.mobile.taxibooking.ui.Utility.App;

public class TripHistoryFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance and onCreate. If the two sides used different strings,
     * onCreate would read null.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    @BindView(R.id.btnScheduled)
    FrameLayout btnScheduled;

    @BindView(R.id.lblScheduled)
    TextView lblScheduled;

    @BindView(R.id.viewScheduled)
    FrameLayout viewScheduled;

    @BindView(R.id.btnHistory)
    FrameLayout btnHistory;

    @BindView(R.id.lblHistory)
    TextView lblHistory;

    @BindView(R.id.viewHistory)
    FrameLayout viewHistory;

    @BindView(R.id.scheduledContent)
    RelativeLayout scheduledContent;

    @BindView(R.id.historyContent)
    RelativeLayout historyContent;

    private String mParam1;
    private String mParam2;

    /**
     * Each onCreateView run builds fresh instances and overwrites these references.
     */
    private SubHistory1Fragment subHistory1Fragment = null;
    private SubHistory2Fragment subHistory2Fragment = null;

    public TripHistoryFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment TripHistoryFragment.
     */
    public static TripHistoryFragment newInstance(String param1, String param2) {
        // Arguments go into the Bundle rather than into fields because the system recreates a
        // fragment through the empty constructor and restores only its arguments Bundle.
        TripHistoryFragment fragment = new TripHistoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was built with the plain constructor instead of
        // newInstance. Both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_trip_history, container, false);
        // Must run before anything touches the @BindView fields. The listeners and changePage
        // below dereference them.
        ButterKnife.bind(this, rootView);
        App.getInstance().setRobotoLightFontForContainer(rootView.findViewById(R.id.content));
        btnScheduled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePage(0);
            }
        });

        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePage(1);
            }
        });
        // Runs before the child fragments are committed, so the scheduled pane is visible and the
        // history pane hidden from the first layout pass.
        changePage(0);
        subHistory1Fragment = SubHistory1Fragment.newInstance("", "");
        subHistory2Fragment = SubHistory2Fragment.newInstance("", "");
        // Goes through this fragment's own child manager into containers inside its view, so the
        // child fragments live and are restored with it. commit is asynchronous, so the child
        // fragments are added after this method returns.
        getChildFragmentManager().beginTransaction().replace(R.id.scheduledContent, subHistory1Fragment).commit();
        getChildFragmentManager().beginTransaction().replace(R.id.historyContent, subHistory2Fragment).commit();
        return rootView;
    }

    /**
     * Any index other than 0 selects history, so changePage(1) and changePage(7) act the same. The
     * active tab gets mainTextColor and a visible underline view. The other tab gets
     * mainLightGrayColor with its view set to GONE. Only the matching content pane is shown.
     * getActivity() must be non-null here, which holds while the fragment is attached.
     */
    void changePage(int index) {
        if (index == 0) {
            lblScheduled.setTextColor(getActivity().getResources().getColor(R.color.mainTextColor));
            viewScheduled.setVisibility(View.VISIBLE);
            lblHistory.setTextColor(getActivity().getResources().getColor(R.color.mainLightGrayColor));
            viewHistory.setVisibility(View.GONE);
            scheduledContent.setVisibility(View.VISIBLE);
            historyContent.setVisibility(View.GONE);
        } else {
            lblScheduled.setTextColor(getActivity().getResources().getColor(R.color.mainLightGrayColor));
            viewScheduled.setVisibility(View.GONE);
            lblHistory.setTextColor(getActivity().getResources().getColor(R.color.mainTextColor));
            viewHistory.setVisibility(View.VISIBLE);
            scheduledContent.setVisibility(View.GONE);
            historyContent.setVisibility(View.VISIBLE);
        }
    }
}
