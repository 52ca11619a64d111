/*
 * Adds or edits a stored payment card. A card_id of -1 in App.getInstance().selectedEditPayment
 * means a new card. The form is filled from that model, checked in saveCardInfo, and posted to the
 * save or update endpoint, or deleteCard posts a delete; either request finishes the screen when
 * the reply's "status" is true. setCardType runs on each edit of the card number and sets the
 * brand icon, the cardType string and the length limits that saveCardInfo checks. A 100 ms polling
 * loop raises keyinputDelay, and key, focus, text and keyboard-layout events reset it, so the
 * keyboard hides after a quiet spell. Failed requests show an error and send again, limited by one
 * retries counter compared with App.MAX_RETRIES.
 */
package com.mobile.taxibooking.ui.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.mobile.taxibooking.ui.R;
import com.mobile.taxibooking.ui.Service.WebService;
import com.mobile.taxibooking.ui.Utility.App;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPaymentActivity extends AppCompatActivity {

    /**
     * Ties the scanner launch below to its handling in onActivityResult.
     */
    private static final int MY_SCAN_REQUEST_CODE = 200;
    @BindView(R.id.lblTitle)
    TextView lblTitle;
    @BindView(R.id.lblTopic)
    TextView lblTopic;
    @BindView(R.id.imgCard)
    ImageView imgCard;
    @BindView(R.id.txtCardNumber)
    EditText txtCardNumber;

    @BindView(R.id.imgTakeCard)
    ImageView imgTakeCard;

    @BindView(R.id.txtMMYY)
    EditText txtMMYY;
    @BindView(R.id.txtCVV)
    EditText txtCVV;
    @BindView(R.id.txtZIP)
    EditText txtZIP;

    @BindView(R.id.viewPrimary)
    LinearLayout viewPrimary;
    @BindView(R.id.imgPrimary)
    ImageView imgPrimary;

    @BindView(R.id.lblDelete)
    TextView lblDelete;

    /**
     * These three hold the limits and brand for the current number: the lengths become input
     * filters and the minimums in saveCardInfo. setCardType overwrites all three, so these
     * starting values hold only until its first call, which for a new card is the first keystroke.
     */
    int cardLength = 16;
    int cvvLength = 3;
    String cardType = "card_blank";

    private KProgressHUD kProgressHUD;
    /**
     * Number of 100 ms polls since the last input event; each listener in this class resets it to
     * 0.
     */
    private int keyinputDelay = 0;
    /**
     * Automatic re-sends so far, shared by saveCardInfo and deleteCard and checked against
     * App.MAX_RETRIES before each one.
     */
    private int retries = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_payment);
        ButterKnife.bind(this);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCardInfo();
            }
        });

        viewPrimary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag on imgPrimary is the primary flag itself: non-null means selected, and a
                // click flips it. saveCardInfo reads the same tag for card_primary.
                if (imgPrimary.getTag() != null) {
                    updatePrimary(false);
                } else {
                    updatePrimary(true);
                }
            }
        });
        imgTakeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent scanIntent = new Intent(EditPaymentActivity.this, CardIOActivity.class);

                // The scanner must read the expiry; CVV and postal code are not asked for, so
                // onActivityResult fills those fields only if values come back.
                scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
                scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false);
                scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);

                startActivityForResult(scanIntent, MY_SCAN_REQUEST_CODE);
            }
        });
        lblDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCard();
            }
        });

        //set font
        App.getInstance().setRobotoLightFontForContainer(findViewById(R.id.content));

        //display info
        if (App.getInstance().selectedEditPayment.card_id != -1) {
            // Any card_id other than -1 is an existing card, so the delete option is shown.
            lblTitle.setText("Edit Payment");
            lblTopic.setText("Edit Card");
            lblDelete.setVisibility(View.VISIBLE);
            // card_number must hold at least one character or substring throws. If the text shown
            // here contains '*', saveCardInfo sends the stored card_number instead of this field's
            // text.
            txtCardNumber.setText(App.getInstance().selectedEditPayment.card_number.substring(0, 1) + App.getInstance().selectedEditPayment.getSecurityNumber());
            txtMMYY.setText(App.changeTOMMYY(App.getInstance().selectedEditPayment.card_exp));
            // The security code is not shown again: the person types it to save the card.
            txtCVV.setText("");
            txtZIP.setText(App.getInstance().selectedEditPayment.card_zip_code);
            if (App.getInstance().selectedEditPayment.card_primary.equals("1")) {
                updatePrimary(true);
            } else {
                updatePrimary(false);
            }
            // The text watcher is only added below, so the setText calls above did not run
            // setCardType. This call sets the brand and limits from the stored number rather than
            // the shown text.
            setCardType(App.getInstance().selectedEditPayment.card_number);
        } else {
            lblTitle.setText("Add Payment");
            lblTopic.setText("New Card");
            lblDelete.setVisibility(View.GONE);
            // A new card starts unselected. cardLength and cvvLength keep their field defaults
            // until the first edit of the number.
            updatePrimary(false);
        }
        //check card type
        txtCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing in the card number counts as activity for the keyboard timer.
                keyinputDelay = 0;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change, including text set by the scanner, so the brand and limits
                // always follow the current first digit.
                setCardType(txtCardNumber.getText().toString());
            }
        });

        // Attaches the activity listeners and starts the polling loop once.
        autoHideKeyboard();
        final View activityRootView = findViewById(R.id.content);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The root view includes the area the soft keyboard covers and the content view
                // does not. A gap above 200 dp is taken as the keyboard being open and restarts
                // the count. For example, a root of 1920 px and content of 1100 px leave 820 px,
                // which exceeds 200 dp at density 3 (600 px).
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                if (heightDiff > App.dpToPx(getApplicationContext(), 200.0F)) { // if more than 200 dp, it's probably a keyboard...
                    keyinputDelay = 0;
                }
            }
        });

    }

    /**
     * The same three listeners go on the expiry, CVV and ZIP fields. The card number gets only the
     * key and focus ones, because its watcher in onCreate already resets the counter.
     */
    private void autoHideKeyboard() {
        View.OnFocusChangeListener showKeyboardListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    keyinputDelay = 0;
                }
            }
        };
        View.OnKeyListener keyActiveListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                keyinputDelay = 0;
                // Returning false leaves the key event to the EditText, so typing still works.
                return false;
            }
        };
        TextWatcher changeTextListener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                keyinputDelay = 0;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        txtCardNumber.setOnKeyListener(keyActiveListener);
        txtCardNumber.setOnFocusChangeListener(showKeyboardListener);
        txtCVV.setOnKeyListener(keyActiveListener);
        txtCVV.setOnFocusChangeListener(showKeyboardListener);
        txtCVV.addTextChangedListener(changeTextListener);
        txtMMYY.setOnKeyListener(keyActiveListener);
        txtMMYY.setOnFocusChangeListener(showKeyboardListener);
        txtMMYY.addTextChangedListener(changeTextListener);
        txtZIP.setOnKeyListener(keyActiveListener);
        txtZIP.setOnFocusChangeListener(showKeyboardListener);
        txtZIP.addTextChangedListener(changeTextListener);
        // Called only here; after this checkDelayKeyboard reschedules itself.
        checkDelayKeyboard();
    }

    // Polls every 100 ms and hides the keyboard after about 5 s without input
    private void checkDelayKeyboard() {
        keyinputDelay++;
        // The test is for equality, so the keyboard hides once per idle spell. The counter then
        // keeps climbing past 50, and nothing hides again until an input event resets it and 50
        // more polls pass.
        if (keyinputDelay == 50) {
            App.hideKeyboard(EditPaymentActivity.this);
        }
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Without this check the loop would keep posting to the Handler after the screen
                // closes.
                if (!isFinishing())
                    checkDelayKeyboard();
            }
        }, 100);
    }

    /**
     * The tag and the icon are always set together, so the check mark matches the card_primary
     * value sent.
     */
    private void updatePrimary(Boolean isSelected) {
        if (isSelected) {
            imgPrimary.setTag("selected");
            imgPrimary.setImageResource(R.mipmap.check);
        } else {
            imgPrimary.setTag(null);
            imgPrimary.setImageResource(R.mipmap.uncheck);
        }
    }

    /**
     * The brand comes from the first digit only. A 3 gives American Express with 15 digits and a
     * 4-digit CVV. A 4, 5 or 6 gives 16 and 3. Any other digit, such as 7, gives card_blank with
     * 17 and 4. Empty input also disables the CVV field.
     */
    private void setCardType(String cardNumber) {
        if (cardNumber.length() >= 1) {
            String firstString = cardNumber.substring(0, 1);
            txtCVV.setEnabled(true);
            if (firstString.equals("3")) {
                imgCard.setImageResource(R.mipmap.americanexp);
                cardLength = 15;
                cvvLength = 4;
                cardType = "american_express";
            } else if (firstString.equals("4")) {
                imgCard.setImageResource(R.mipmap.visa);
                cardLength = 16;
                cvvLength = 3;
                cardType = "visa";
            } else if (firstString.equals("5")) {
                imgCard.setImageResource(R.mipmap.mastercardimg);
                cardLength = 16;
                cvvLength = 3;
                cardType = "master_card";
            } else if (firstString.equals("6")) {
                imgCard.setImageResource(R.mipmap.discover);
                cardLength = 16;
                cvvLength = 3;
                cardType = "discover";
            } else {
                imgCard.setImageResource(R.mipmap.card_blank);
                cardLength = 17;
                cvvLength = 4;
                cardType = "card_blank";
            }
        } else {
            txtCVV.setEnabled(false);
            imgCard.setImageResource(R.mipmap.card_blank);
            cardLength = 17;
            cvvLength = 4;
            cardType = "card_blank";
        }
        //maxcard length
        txtCardNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(cardLength)});
        txtCVV.setFilters(new InputFilter[]{new InputFilter.LengthFilter(cvvLength)});
    }

    private void deleteCard()
    {
        // Blocks the screen with a spinner that cannot be cancelled, until a callback dismisses
        // it.
        kProgressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .show();
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", App.getInstance().userModel.user_id);
            // card_id goes out as a string.
            params.put("card_id", "" + App.getInstance().selectedEditPayment.card_id);
            String apiURL = App.DELETE_CARD;
            WebService.getInstance().callApiJsonTextParamByJsonData(this, apiURL, params, true, new WebService.WebServiceCallback() {
                @Override
                public void onFailure(Exception e) {
                    if (kProgressHUD.isShowing()) {
                        kProgressHUD.dismiss();
                    }
                    // After the error, the same delete is sent again after 500 ms. retries++ <
                    // MAX_RETRIES compares before it increments, so with MAX_RETRIES of 3 the
                    // values 0, 1 and 2 pass and at most three re-sends happen.
                    App.getInstance().showErrorMessage(getApplicationContext(), "Error", "", App.POOR_NETWORK, 0);

                    (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing() && retries++ < App.MAX_RETRIES)
                                deleteCard();
                        }
                    }, 500);
                }

                @Override
                public void onResponse(JSONObject resultRoot) {
                    // Clears any error left by an earlier failed attempt.
                    App.getInstance().closeErrorMessage();
                    if (kProgressHUD.isShowing()) {
                        kProgressHUD.dismiss();
                    }
                    try {

                        // getBoolean throws JSONException if "status" is missing or not a boolean.
                        // The catch below then treats the reply like a network failure and
                        // retries.
                        Boolean status = resultRoot.getBoolean("status");
                        if (status) {
                            EditPaymentActivity.this.finish();
                        } else {
                            // The server's error_code and error_description are shown, and no
                            // retry follows.
                            App.getInstance().showErrorMessage(getApplicationContext(), "Error", resultRoot.getString("error_code"), resultRoot.getString("error_description"), 0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        App.getInstance().showErrorMessage(getApplicationContext(), "Error", "", App.POOR_NETWORK, 0);

                        (new Handler()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing() && retries++ < App.MAX_RETRIES)
                                    deleteCard();
                            }
                        }, 500);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            if (kProgressHUD.isShowing()) {
                kProgressHUD.dismiss();
            }
            App.getInstance().showErrorMessage(getApplicationContext(), "Error", "", App.POOR_NETWORK, 0);

            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing() && retries++ < App.MAX_RETRIES)
                        deleteCard();
                }
            }, 500);
        } catch (Exception ex) {
        }
    }
    private void saveCardInfo() {
        // The checks run in order and only the first failure is reported. The length check is
        // skipped when the number contains '*', meaning the stored number is unchanged. For
        // example, 15 digits after a leading 4 fails, since 15 < 16.
        if (!txtCardNumber.getText().toString().contains("*") && txtCardNumber.getText().toString().length() < cardLength) {
            App.getInstance().showErrorMessage(getApplicationContext(), "Error", "", App.CARD_LENGTH_ERR, 0);
        } else if (txtMMYY.getText().toString().length() < 1) {
            App.getInstance().showErrorMessage(getApplicationContext(), "Error", "", App.EXPIRE_MISSING, 0);
        } else if (txtMMYY.getText().toString().length() != 4) {
            App.getInstance().showErrorMessage(getApplicationContext(), "Error", "", App.EXPIRE_INCOMPLETE, 0);
        } else if (!App.validExpirDate(txtMMYY.getText().toString())) {
            App.getInstance().showErrorMessage(getApplicationContext(), "Error", "", App.EXPIRE_INCOMPLETE, 0);
        } else if (txtCVV.getText().toString().length() < 1) {
            App.getInstance().showErrorMessage(getApplicationContext(), "Error", "", App.CVV_MISSING, 0);
        } else if (txtCVV.getText().toString().length() < cvvLength) {
            App.getInstance().showErrorMessage(getApplicationContext(), "Error", "", App.CVV_INCOMPLETE, 0);
        } else if (txtZIP.getText().toString().length() < 1) {
            App.getInstance().showErrorMessage(getApplicationContext(), "Error", "", App.ZIP_MISSING, 0);
        } else if (txtZIP.getText().toString().length() < 2) {
            App.getInstance().showErrorMessage(getApplicationContext(), "Error", "", App.ZIP_INCOMPLETE, 0);
        } else {

            kProgressHUD = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(false)
                    .setAnimationSpeed(2)
                    .show();
            JSONObject params = new JSONObject();
            try {
                params.put("user_id", App.getInstance().userModel.user_id);
                // The card_id field is set only for an existing card. The same -1 test at the
                // endpoint choice below picks UPDATE_CARD for it.
                params.put("card_name", "Example Rides App");
                if (App.getInstance().selectedEditPayment.card_id != -1) {
                    params.put("card_id", "" + App.getInstance().selectedEditPayment.card_id);
                }
                //check card changed
                if(txtCardNumber.getText().toString().contains("*")) {
                    params.put("card_number", App.getInstance().selectedEditPayment.card_number);
                }else
                {
                    params.put("card_number", txtCardNumber.getText().toString());
                }
                params.put("card_type", cardType);
                // The four-character MMYY entry goes through App.changeToMMYYYY before it is sent.
                params.put("card_exp", App.changeToMMYYYY(txtMMYY.getText().toString()));
                params.put("card_cvv", txtCVV.getText().toString());
                params.put("card_zip_code", txtZIP.getText().toString());
                // card_primary is "1" when the imgPrimary tag is set and "0" otherwise.
                params.put("card_primary", imgPrimary.getTag() != null ? "1" : "0");
                String apiURL = App.getInstance().selectedEditPayment.card_id == -1 ? App.SAVE_CARD : App.UPDATE_CARD;
                WebService.getInstance().callApiJsonTextParamByJsonData(this, apiURL, params, true, new WebService.WebServiceCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        if (kProgressHUD.isShowing()) {
                            kProgressHUD.dismiss();
                        }
                        App.getInstance().showErrorMessage(getApplicationContext(), "Error", "", App.POOR_NETWORK, 0);

                        (new Handler()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing() && retries++ < App.MAX_RETRIES)
                                    saveCardInfo();
                            }
                        }, 500);
                    }

                    @Override
                    public void onResponse(JSONObject resultRoot) {
                        App.getInstance().closeErrorMessage();
                        if (kProgressHUD.isShowing()) {
                            kProgressHUD.dismiss();
                        }
                        try {

                            Boolean status = resultRoot.getBoolean("status");
                            if (status) {
                                EditPaymentActivity.this.finish();
                            } else {
                                App.getInstance().showErrorMessage(getApplicationContext(), "Error", resultRoot.getString("error_code"), resultRoot.getString("error_description"), 0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Here the re-send happens at once, with no 500 ms delay, and the
                            // error message is shown after it.
                            if (!isFinishing() && retries++ < App.MAX_RETRIES)
                                saveCardInfo();
                            App.getInstance().showErrorMessage(getApplicationContext(), "Error", "", App.POOR_NETWORK, 0);
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                if (kProgressHUD.isShowing()) {
                    kProgressHUD.dismiss();
                }
                App.getInstance().showErrorMessage(getApplicationContext(), "Error", "", App.POOR_NETWORK, 0);

                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && retries++ < App.MAX_RETRIES)
                            saveCardInfo();
                    }
                }, 500);
            } catch (Exception ex) {
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result that carries EXTRA_SCAN_RESULT is used; a scan that returns null data
        // changes nothing.
        if (requestCode == MY_SCAN_REQUEST_CODE && data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
            CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);

            // Setting the text fires the card number watcher, so setCardType updates the brand and
            // limits from the scanned number.
            txtCardNumber.setText(scanResult.cardNumber);
            String resultDisplayStr = "Card Number: " + scanResult.getRedactedCardNumber() + "\n";

            if (scanResult.isExpiryValid()) {
                String year = scanResult.expiryYear + "";
                // The month is padded to two digits and only the last two digits of the four-digit
                // year are kept; month 7 gives a "07" prefix.
                txtMMYY.setText(String.format("%02d", scanResult.expiryMonth) + year.substring(2));
                resultDisplayStr += "Expiration Date: " + scanResult.expiryMonth + "/" + scanResult.expiryYear + "\n";
            }

            // CVV and postal code fill their fields only when the scanner returned them.
            if (scanResult.cvv != null) {
                resultDisplayStr += "CVV has " + scanResult.cvv.length() + " digits.\n";
                txtCVV.setText(scanResult.cvv);
            }

            if (scanResult.postalCode != null) {
                txtZIP.setText(scanResult.postalCode);
                resultDisplayStr += "Postal Code: " + scanResult.postalCode + "\n";
            }
        }
    }

}
