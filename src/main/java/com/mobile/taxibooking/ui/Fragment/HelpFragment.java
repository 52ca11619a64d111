/*
 * Shows the help screen: a card with the user's latest trip, buttons that open the FAQ, terms and
 * privacy web pages, the app version, and two ways to open a Zendesk support request. onCreateView
 * wires the buttons, starts getData, and fills in the version label. getData posts the user id to
 * the history endpoint behind the shared MainActivity spinner. It sorts the returned trips, copies
 * the first into historyModel and the card views, and calls itself again on failure. Both
 * support-request configurations read historyModel each time the SDK asks for the subject, so they
 * reflect whichever trip has loaded by then.
 */
package com.mobile.taxibooking.ui.Fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.mobile.taxibooking.ui.Activity.MainActivity;
import com.mobile.taxibooking.ui.Model.HistoryModel;
import com.mobile.taxibooking.ui.R;
import com.mobile.taxibooking.ui.Service.WebService;
import com.mobile.taxibooking.ui.Utility.App;
import com.squareup.picasso.Picasso;
import com.zendesk.sdk.feedback.ZendeskFeedbackConfiguration;
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity;
import com.zendesk.sdk.requests.RequestActivity;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Starts as an empty HistoryModel so a support-request subject can be built before any history
     * arrives; getData replaces it with the first trip after sorting.
     */
    HistoryModel historyModel = new HistoryModel();
    @BindView(R.id.viewReport) LinearLayout viewReport;
    @BindView(R.id.imgUser) ImageView imgUser;
    @BindView(R.id.imgPickup) ImageView imgPickup;
    @BindView(R.id.lblDate) TextView lblDate;
    @BindView(R.id.lblAddress) TextView lblAddress;
    @BindView(R.id.lblPrice) TextView lblPrice;
    @BindView(R.id.lblReason) TextView lblReason;
    @BindView(R.id.txtVersion) TextView txtVersion;
    @BindView(R.id.btnViewReport) FrameLayout btnViewReport;
    @BindView(R.id.btnFaq) FrameLayout btnFaq;
    @BindView(R.id.btnTerms) FrameLayout btnTerms;
    @BindView(R.id.btnpolicy) FrameLayout btnpolicy;

    private String mParam1;
    private String mParam2;
    /**
     * Counts automatic getData retries and is only ever increased, so App.MAX_RETRIES limits
     * retries over the whole life of this fragment instance, not per request. With a limit of 3,
     * the checks see 0, 1 and 2 and pass, then see 3 and stop.
     */
    private int retries = 0;

    public HelpFragment() {
    }

    public static HelpFragment newInstance(String param1, String param2) {
        HelpFragment fragment = new HelpFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView =  inflater.inflate(R.layout.fragment_help, container, false);
        // The host activity must be a MainActivity; both header buttons below open its drawer.
        final MainActivity mainActivity = (MainActivity) getActivity();
        rootView.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.drawer_layout.openDrawer(mainActivity.drawer_menu);
            }
        });
        rootView.findViewById(R.id.btnMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.drawer_layout.openDrawer(mainActivity.drawer_menu);
            }
        });
        // Binding must come before the listener setup below, because btnViewReport and the other
        // bound fields are null until HelpFragment_ViewBinding assigns them.
        ButterKnife.bind(this,rootView);
        // The layout must contain a ViewGroup with id content, or this call fails.
        App.getInstance().setRobotoLightFontForContainer(rootView.findViewById(R.id.content));

        // The report button opens the SDK's RequestActivity, while tapping the trip card itself,
        // wired in getData, opens ContactZendeskActivity.
        btnViewReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openZendesk();
            }
        });

        // Each of these three buttons hands a fixed web address to whichever app handles
        // ACTION_VIEW.
        btnFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://company.example/support"));
                startActivity(browserIntent);
            }
        });

        btnTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://company.example/terms"));
                startActivity(browserIntent);
            }
        });

        btnpolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://company.example/privacy"));
                startActivity(browserIntent);
            }
        });
        // Loading starts each time the view is created, so coming back to this page after its view
        // was destroyed fetches the history again.
        getData();

        // Example: versionName "1.2" and versionCode 7 give "v1.2 | Build : 7". The lookup is for
        // this app's own package; if it throws, the label keeps its layout text.
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String version = pInfo.versionName;
            int verCode = pInfo.versionCode;
            txtVersion.setText("v"+version+" | Build : "+verCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Starts the SDK's RequestActivity with a configuration that tags the request, appends the
     * signed-in user's name, email and phone to the body, and puts the current historyModel
     * voucher in the subject.
     */
    void openZendesk(){

        final ZendeskFeedbackConfiguration configuration = new ZendeskFeedbackConfiguration() {
            @Override
            public List<String> getTags() {
                final List<String> tags = Arrays.asList("question", "android");
                return tags;
            }

            @Override
            public String getAdditionalInfo() {
                // With country_code "1" and phone "5550100" the mobile line reads "Sender Mobile :
                // +15550100"; the plus sign comes from the format string and the two values are
                // joined with nothing between them.
                return String.format("\n\nSender Name : %s\nSender Email : %s \nSender Mobile : +%s%s\n\n",
                        App.getInstance().userModel.first_name,
                        App.getInstance().userModel.email,
                        App.getInstance().userModel.country_code,
                        App.getInstance().userModel.phone);
            }

            @Override
            public String getRequestSubject() {
                // No space is added before the number, so voucher "A12" yields "Booking Issue for
                // voucherA12".
                return "Booking Issue for voucher"+historyModel.voucher_no;
            }
        };

        RequestActivity.startActivity(getActivity(), configuration);
    }

    /**
     * Same tags, body and subject as openZendesk, but it launches ContactZendeskActivity; it is
     * reached by tapping the loaded trip card.
     */
    void showZendesk() {
        final ZendeskFeedbackConfiguration configuration = new ZendeskFeedbackConfiguration() {
            @Override
            public List<String> getTags() {
                final List<String> tags = Arrays.asList("question", "android");
                return tags;
            }

            @Override
            public String getAdditionalInfo() {
                return String.format("\n\nSender Name : %s\nSender Email : %s \nSender Mobile : +%s%s\n\n",
                        App.getInstance().userModel.first_name,
                        App.getInstance().userModel.email,
                        App.getInstance().userModel.country_code,
                        App.getInstance().userModel.phone);
            }

            @Override
            public String getRequestSubject() {
                return "Booking Issue for voucher" + historyModel.voucher_no;
            }
        };

        ContactZendeskActivity.startActivity(getActivity(), configuration);
    }

    /**
     * Fetches trip history for the signed-in user and fills the report card from the first trip
     * after sorting. Each call first dismisses any spinner held in the shared
     * MainActivity.kProgressHUD slot and replaces it with a non-cancellable one, so the user
     * cannot close it; each callback path dismisses it again.
     */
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
            // The request body is {"user_id": <id>, "trip_status": "History"}, posted to
            // App.GET_HISTORY.
            jPost.put("user_id",App.getInstance().userModel.user_id);
            jPost.put("trip_status", "History");

            WebService.getInstance().callApiJsonTextParamByJsonData(getActivity(),App.GET_HISTORY, jPost, true, new WebService.WebServiceCallback() {
                @Override
                public void onFailure(Exception e) {
                    if (MainActivity.kProgressHUD.isShowing())
                        MainActivity.kProgressHUD.dismiss();
                    // A failure retries at once, with no delay, as long as the fragment is
                    // attached and the retry budget in retries is not used up.
                    if (isAdded() && retries++ < App.MAX_RETRIES)
                        getData();
                }
                @Override
                public void onResponse(JSONObject resultRoot) {

                    App.getInstance().closeErrorMessage();
                    if (MainActivity.kProgressHUD.isShowing())
                        MainActivity.kProgressHUD.dismiss();

                    try {
                        // getBoolean throws JSONException if status is missing or cannot be read
                        // as a boolean; the catch below only logs it, so the card stays as it was.
                        Boolean status = resultRoot.getBoolean("status");
                        if (status) {
                            JSONArray historyData = resultRoot.getJSONArray("data");
                            if (historyData.length() > 0) {

                                // newest trip first
                                historyData = App.sort(historyData, new Comparator() {
                                    @Override
                                    public int compare(Object a, Object b) {
                                        JSONObject valA = (JSONObject) a;
                                        JSONObject valB = (JSONObject) b;
                                        // b is compared to a, which reverses the order: trip_date
                                        // values are sorted descending as lower-cased text, and a
                                        // missing trip_date becomes the empty string, which sorts
                                        // after every non-empty value.
                                        return valB.optString("trip_date", "").toLowerCase().compareTo(valA.optString("trip_date", "").toLowerCase());
                                    }
                                });

                                viewReport.setVisibility(View.VISIBLE);

                                // Only element 0 is shown; the other trips are not used on this
                                // page.
                                historyModel = new HistoryModel(historyData.getJSONObject(0));
                                try
                                {
                                    // Any exception thrown while starting the image load is
                                    // ignored and imgUser is left unchanged; the person
                                    // placeholder shows until the download finishes.
                                    Picasso.with(getContext())
                                            .load(historyModel.driver_img)
                                            .placeholder(R.mipmap.person)
                                            .into(imgUser);
                                }
                                catch (Exception e){

                                }
                                lblDate.setText(App.getFormatDateStringFromDateString(historyModel.trip_date, "EEEE  -   MM/dd/yyyy hh:mm a"));
                                lblAddress.setText("" + historyModel.pickup);
                                // Removing ".00" drops whole-dollar cents: fare "12.00" shows
                                // "$12", while "12.50" stays "$12.50".
                                lblPrice.setText(("$" + historyModel.fare_price).replace(".00",""));
                                lblReason.setText(historyModel.trip_status);

                                // The dot colour follows the trip status: Pending or Pickup is
                                // green, "No Show with Fees" is red, and every other status,
                                // including unknown ones, is blue.
                                if (historyModel.trip_status.equals("Pending") || historyModel.trip_status.equals("Pickup"))
                                    imgPickup.setImageResource(R.mipmap.green_dot);
                                else if (historyModel.trip_status.equals("No Show with Fees"))
                                    imgPickup.setImageResource(R.mipmap.red_dot);
                                else
                                    imgPickup.setImageResource(R.mipmap.blue_dot);

                                viewReport.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showZendesk();
                                    }
                                });
                            } else {
                                // An empty history hides the card, so the showZendesk tap target
                                // is not available.
                                viewReport.setVisibility(View.GONE);
                            }
                        } else {

                            // When status is false, the server's code and msg fields are shown; if
                            // either is missing, getString throws and the catch below logs it
                            // instead.
                            App.getInstance().showErrorMessage(getContext(), "Error", resultRoot.getString("code"), resultRoot.getString("msg"), 0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            // If building the request throws, the same spinner cleanup and immediate retry as in
            // onFailure apply.
            e.printStackTrace();

            if (MainActivity.kProgressHUD.isShowing())
                MainActivity.kProgressHUD.dismiss();
            if (isAdded() && retries++ < App.MAX_RETRIES)
                getData();
        }
    }

}
