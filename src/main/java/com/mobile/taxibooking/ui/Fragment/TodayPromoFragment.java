/*
 * Shows the user's current promo code with its discount, number_used and end values, and lets the
 * user share it through Facebook, Twitter, SMS or email. onCreateView binds the views, starts
 * getTodayPromo and wires the buttons. getTodayPromo opens the shared MainActivity.kProgressHUD
 * spinner, posts to App.GET_PROMO and fills the four labels from the reply. Each share button
 * reads the code back from lblPromo, so sharing works only after a reply has filled it; otherwise
 * an error message is shown. Failures show App.POOR_NETWORK and retry after a short delay while
 * the retries budget lasts.
 */
package com.mobile.taxibooking.ui.Fragment;

import android.content.Intent;
import android.net.Uri;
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

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.mobile.taxibooking.ui.Activity.MainActivity;
import com.mobile.taxibooking.ui.R;
import com.mobile.taxibooking.ui.Service.WebService;
import com.mobile.taxibooking.ui.Utility.App;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class TodayPromoFragment extends Fragment {

    @BindView(R.id.lblPromo)
    TextView lblPromo;
    @BindView(R.id.lblBalance)
    TextView lblBalance;
    @BindView(R.id.lblToday)
    TextView lblToday;
    @BindView(R.id.lblExpires)
    TextView lblExpires;

    @BindView(R.id.imgFacebook)
    ImageView imgFacebook;
    @BindView(R.id.imgTwitter)
    ImageView imgTwitter;
    @BindView(R.id.imgSms)
    ImageView imgSms;
    @BindView(R.id.imgEmail)
    ImageView imgEmail;

    /**
     * Never reset after a success, so App.MAX_RETRIES limits retries over the fragment's whole
     * life.
     */
    private int retries = 0;
    /**
     * %s receives the promo code. The same text feeds all four share paths.
     */
    private final String snsFormat = "Hey, you can use Flit Promo Code “%s” for your first ride with Flit.";

    /**
     * Neither parameter is stored; only an empty argument bundle is attached.
     */
    public static TodayPromoFragment newInstance(String param1, String param2) {

        TodayPromoFragment fragment = new TodayPromoFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Encodes text for a query string: spaces become "+", and non-ASCII characters such as the
     * quotes in snsFormat become percent-escaped UTF-8 bytes. Every Java platform must support
     * UTF-8, so the RuntimeException branch is not expected to run.
     */
    public static String urlEncode(String url) {
        try {
            return URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("URLEncoder.encode() failed for " + url);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The host must be a MainActivity, or this cast throws. Its drawer_layout and drawer_menu
        // fields are used by both header buttons.
        final MainActivity mainActivity = (MainActivity) getActivity();

        View rootView = inflater.inflate(R.layout.fragment_today_promo, container, false);
        ButterKnife.bind(this, rootView);
        App.getInstance().setRobotoLightFontForContainer(rootView.findViewById(R.id.content));

        // Starts before the listeners are set. The labels stay empty until the reply arrives,
        // which is why every share button checks lblPromo.
        getTodayPromo();

        // Both btnBack and btnMenu open the same drawer.
        rootView.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.drawer_layout.openDrawer(mainActivity.drawer_menu);
            }
        });

        rootView.findViewById(R.id.btnMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.drawer_layout.openDrawer(mainActivity.drawer_menu);
            }
        });

        imgFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty lblPromo means no successful reply has filled it, so nothing is shared
                // and an error is shown.
                if(lblPromo.getText().toString().length() > 0) {
                    ShareDialog shareDialog = new ShareDialog(getActivity());

                    // Description and quote carry the same promo text, and the link points to
                    // App.SITE_URL.
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setContentTitle("Flit")
                            .setContentDescription(String.format(snsFormat, lblPromo.getText().toString()))
                            .setQuote(String.format(snsFormat, lblPromo.getText().toString()))
                            .setContentUrl(Uri.parse(App.SITE_URL))
                            .build();

                    shareDialog.show(linkContent);
                }else {
                    App.getInstance().showErrorMessage(getContext(),"Error","","No Promo Codes Found.",0);
                }
            }
        });

        imgTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(lblPromo.getText().toString().length() > 0) {
                    // The message is URL-encoded so it survives intact as the text query parameter
                    // of the tweet link, which is opened by whatever app handles the URL.
                    String tweetUrl = String.format("https://twitter.com/intent/tweet?text=%s", urlEncode(String.format(snsFormat, lblPromo.getText().toString())));
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));
                    startActivity(intent);
                }else {
                    App.getInstance().showErrorMessage(getContext(),"Error","","No Promo Codes Found.",0);
                }
            }
        });

        imgSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(lblPromo.getText().toString().length() > 0) {
                    String body = String.format(snsFormat, lblPromo.getText().toString());

                    // ACTION_VIEW with the SMS/MMS type asks a messaging app to open a draft. The
                    // body comes from the sms_body extra, and no recipient is set.
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    sendIntent.putExtra("sms_body", body);
                    sendIntent.setType("vnd.android-dir/mms-sms");
                    startActivity(sendIntent);
                }else {
                    App.getInstance().showErrorMessage(getContext(),"Error","","No Promo Codes Found.",0);
                }
            }
        });

        imgEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(lblPromo.getText().toString().length() > 0) {
                    // A mailto URI with an empty address limits the choice to mail apps and leaves
                    // the recipient blank. The chooser lets the user pick one.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Flit");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, String.format(snsFormat, lblPromo.getText().toString()));
                    startActivity(Intent.createChooser(emailIntent, "Share Promo"));
                }else {
                    App.getInstance().showErrorMessage(getContext(),"Error","","No Promo Codes Found.",0);
                }
            }
        });

        return rootView;
    }

    private void getTodayPromo() {

        // The static spinner is shared across screens. Any spinner still showing is dismissed
        // before the field is replaced.
        if (MainActivity.kProgressHUD.isShowing()) MainActivity.kProgressHUD.dismiss();
        MainActivity.kProgressHUD = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .show();

        JSONObject params = new JSONObject();
        try {
            params.put("user_id",App.getInstance().userModel.user_id);

            WebService.getInstance().callApiJsonTextParamByJsonData(getActivity(), App.GET_PROMO, params, true, new WebService.WebServiceCallback() {
                @Override
                public void onFailure(Exception e) {
                    // On failure the poor-network message is shown and the request is retried
                    // after 500 ms, up to App.MAX_RETRIES times while the page is open.
                    if (MainActivity.kProgressHUD.isShowing()) MainActivity.kProgressHUD.dismiss();
                    App.getInstance().showErrorMessage(getContext(),"Error","",App.POOR_NETWORK,0);
                    // A new Handler posts the retry 500 ms later. isAdded is checked when the
                    // retry runs, and retries only grows while the fragment is still added.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded() && retries++ < App.MAX_RETRIES)
                                getTodayPromo();
                        }
                    }, 500);
                }

                @Override
                public void onResponse(JSONObject resultRoot) {

                    App.getInstance().closeErrorMessage();

                    // The spinner is closed on every reply, whether or not it holds a promo.
                    if (MainActivity.kProgressHUD.isShowing()) MainActivity.kProgressHUD.dismiss();

                    try {
                        Boolean status = resultRoot.getBoolean("status");
                        if (status) {

                            JSONObject promoData = resultRoot.getJSONObject("data");
                            // data is a JSON object whose values each carry code, discount,
                            // number_used and end.
                            Iterator<String> iter = promoData.keys();
                            // Only the first promo code is shown
                            while (iter.hasNext()) {
                                String key = iter.next();
                                // A missing field throws JSONException. Labels set before it keep
                                // their new text, and the no-promo message follows.
                                lblPromo.setText(promoData.getJSONObject(key).getString("code"));
                                lblBalance.setText(promoData.getJSONObject(key).getString("discount"));
                                lblToday.setText(promoData.getJSONObject(key).getString("number_used"));
                                lblExpires.setText(promoData.getJSONObject(key).getString("end"));
                                break;
                            }
                        } else {
                            // A false status is treated as having no promo. The labels keep
                            // whatever they already held.
                            App.getInstance().showErrorMessage(getContext(), "Error", "", "No Promo Codes Found.", 0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed reply is shown to the user as no promo.
                        App.getInstance().showErrorMessage(getContext(), "Error", "", "No Promo Codes Found.", 0);
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            // Reached only if building params fails. It takes the same message-and-delayed-retry
            // path as onFailure.
            App.getInstance().showErrorMessage(getContext(), "Error", "", App.POOR_NETWORK, 0);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded() && retries++ < App.MAX_RETRIES)
                        getTodayPromo();
                }
            }, 500);
        }
    }
}
