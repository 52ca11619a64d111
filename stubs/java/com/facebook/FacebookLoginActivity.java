/*
 * Builds the form in code and returns it to the caller; only the id is required, so name and email
 * may come back as empty strings.
 */
package com.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in login screen of the stand-in Facebook SDK (not part of the real SDK): a plain form
 * built in code where the person types the account (id, name, email). "Log in" returns it with
 * the asked permissions as RESULT_OK, "Cancel" or back returns RESULT_CANCELED.
 */
public class FacebookLoginActivity extends Activity {

    public EditText txtId;
    public EditText txtName;
    public EditText txtEmail;
    public Button btnLogin;
    public Button btnCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Log in with Facebook");
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(32, 32, 32, 32);
        txtId = field(content, "Account id", InputType.TYPE_CLASS_NUMBER);
        txtName = field(content, "Name", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        txtEmail = field(content, "Email", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        btnLogin = new Button(this);
        btnLogin.setText("Log in");
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (txtId.getText().toString().trim().isEmpty()) {
                    txtId.setError("Please enter the account id");
                    return;
                }
                // Reusing the starting intent returns its "permissions" extra alongside the typed
                // fields.
                setResult(RESULT_OK, getIntent()
                        .putExtra("id", txtId.getText().toString().trim())
                        .putExtra("name", txtName.getText().toString().trim())
                        .putExtra("email", txtEmail.getText().toString().trim()));
                finish();
            }
        });
        btnCancel = new Button(this);
        btnCancel.setText("Cancel");
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        content.addView(btnLogin);
        content.addView(btnCancel);
        setContentView(content);
    }

    private EditText field(LinearLayout content, String hint, int inputType) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setInputType(inputType);
        content.addView(field);
        return field;
    }
}
