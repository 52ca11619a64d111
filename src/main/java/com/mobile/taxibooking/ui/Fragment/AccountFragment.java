/*
 * Builds the signed-in user's account screen and handles sign-out. onCreateView binds the views,
 * applies a light font to the labels, and wires the notification and edit-profile buttons to open
 * their screens. It also starts a loop that reloads the user picture from App's shared user model
 * each second. onResume refreshes the shown name from that same model. Logout shows a HUD held in
 * a static field on MainActivity, posts the user id and device token to the sign-out endpoint, and
 * on success clears the user model and restarts at LandingActivity, retrying failures up to
 * App.MAX_RETRIES.
 */
package com.mobile.taxibooking.ui.Fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.mobile.taxibooking.ui.Activity.EditProfileActivity;
import com.mobile.taxibooking.ui.Activity.LandingActivity;
import com.mobile.taxibooking.ui.Activity.MainActivity;
import com.mobile.taxibooking.ui.Activity.NotificationActivity;
import com.mobile.taxibooking.ui.R;
import com.mobile.taxibooking.ui.Service.WebService;
import com.mobile.taxibooking.ui.Utility.App;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    @BindView(R.id.lblUsername)
    TextView lblUsername;
    @BindView(R.id.lblGeneral)
    TextView lblGeneral;
    @BindView(R.id.lblEditAccount)
    TextView lblEditAccount;
    @BindView(R.id.lblNotification)
    TextView lblNotification;

    @BindView(R.id.tmpAddress)
    TextView tmpAddress;

    @BindView(R.id.imgUser)
    ImageView imgUser;
    private String mParam1;
    private String mParam2;
    private int retries = 0;

    public AccountFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both strings in the arguments Bundle, so onCreate can read them back after the system
     * recreates the fragment.
     */
    public static AccountFragment newInstance(String param1, String param2) {
        AccountFragment fragment = new AccountFragment();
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
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_account, container, false);
        // Binding must happen before the labels are styled below; until then every @BindView field
        // is null.
        ButterKnife.bind(this, rootView);

        // Loads the font asset once and shares it across the four labels; the asset path must
        // exist or creation throws.
        Typeface tfl = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        lblUsername.setTypeface(tfl);
        lblGeneral.setTypeface(tfl);
        lblEditAccount.setTypeface(tfl);
        lblNotification.setTypeface(tfl);

        rootView.findViewById(R.id.btnNotification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getContext(), NotificationActivity.class));
            }
        });
        rootView.findViewById(R.id.btnEditAccount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getContext(), EditProfileActivity.class));
            }
        });
        rootView.findViewById(R.id.btnLogout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });


        updateImage();

        tmpAddress.setVisibility(View.GONE);

        return rootView;
    }

    /**
     * Loads the shared user's icon into imgUser with a person placeholder and ignores any
     * exception. It then reschedules itself after 1000 ms on a Handler tied to the current
     * thread's looper. The isAdded check ends the loop once the fragment is detached, so the
     * picture follows changes to the user model only while attached.
     */
    private void updateImage() {
        try {
            Picasso.with(getActivity()).load(App.getInstance().userModel.icon).placeholder(R.mipmap.person).into(imgUser);
        } catch (Exception e) {
        }
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded())
                    updateImage();
            }
        }, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading the name here rather than in onCreateView refreshes it whenever the screen
        // returns, for example from the edit-profile screen.
        lblUsername.setText(App.getInstance().userModel.first_name);
    }

    public void logout() {
        // Dismissing the previous dialog before the static field is overwritten keeps an earlier
        // HUD from staying on screen with nothing left to close it. setCancellable(false) stops
        // the user from closing the new one mid-request.
        if (MainActivity.kProgressHUD.isShowing())
            MainActivity.kProgressHUD.dismiss();
        MainActivity.kProgressHUD = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .show();
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", "" + App.getInstance().userModel.user_id);
            params.put("device_type", "android");
            params.put("device_token", App.getInstance().device_token);
            WebService.getInstance().callApiJsonTextParamByJsonData(getActivity(), App.SIGNOUT, params, true, new WebService.WebServiceCallback() {
                @Override
                public void onFailure(Exception ex) {
                    if (MainActivity.kProgressHUD.isShowing())
                        MainActivity.kProgressHUD.dismiss();
                    // retries is a field that is never reset, so the limit spans every logout
                    // attempt of this fragment instance. With a limit of 3, the checks pass at 0,
                    // 1 and 2 and fail at 3, so there are at most three extra attempts. The error
                    // dialog is shown whether or not a retry started.
                    if (isAdded() && retries++ < App.MAX_RETRIES)
                        logout();
                    App.getInstance().showErrorMessage(getContext(), "Error", "", App.POOR_NETWORK, 0);
                }

                @Override
                public void onResponse(JSONObject resultRoot) {
                    if (MainActivity.kProgressHUD.isShowing())
                        MainActivity.kProgressHUD.dismiss();
                    try {
                        // getBoolean throws JSONException when status is missing or not a boolean,
                        // which lands in the catch below.
                        Boolean status = resultRoot.getBoolean("status");
                        if (status) {
                            App.getInstance().userModel.clearData();

                            Intent intent = new Intent(getActivity(), LandingActivity.class);
                            // NEW_TASK with CLEAR_TASK drops every activity of the old task, so
                            // Back cannot return to signed-in screens.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            getActivity().finish();
                        } else {
                            // A false status retries silently, counting against the same limit.
                            if (isAdded() && retries++ < App.MAX_RETRIES)
                                logout();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (isAdded() && retries++ < App.MAX_RETRIES)
                            logout();
                        App.getInstance().showErrorMessage(getContext(), "Error", "", App.POOR_NETWORK, 0);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            if (isAdded() && retries++ < App.MAX_RETRIES)
                logout();
            App.getInstance().showErrorMessage(getContext(), "Error", "", App.POOR_NETWORK, 0);
        }

    }
}
