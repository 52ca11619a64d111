/*
 * Shows the landing screen: a ViewFlipper of pages with four page-indicator dots, plus Login and
 * Sign up labels that open LoginActivity or SignupMainActivity. onCreate binds the views and gives
 * the labels the Roboto Light asset font. It also attaches a listener to the flipper's
 * in-animation. Each time a slide-in ends, the dot matching the displayed child gets the
 * page_dot_c image and the other three get page_dot.
 */
package com.mobile.taxibooking.ui.Activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.mobile.taxibooking.ui.R;
import com.mobile.taxibooking.ui.Utility.App;

public class LandingActivity extends AppCompatActivity
{
    private TextView lblLogin, lblSignup;
    private TextView lblLanding1, lblLanding2, lblLanding3, lblLanding4;
    /**
     * Indicator dots in flipper-child order: child 0 lights imgPageDot1, up to child 3 lighting
     * imgPageDot4.
     */
    private ImageView imgPageDot1, imgPageDot2, imgPageDot3, imgPageDot4;

    /**
     * View.setOnScrollChangeListener exists only from API level 23 (M), so onCreate carries this
     * annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);

        // The App helper is given the whole content container. The six labels below also get the
        // asset font set on them directly.
        App.getInstance().setRobotoLightFontForContainer(findViewById(R.id.content));

        viewFliper = findViewById(R.id.viewFliper);
        viewFliper.setOnScrollChangeListener(new View.OnScrollChangeListener()
        {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
            {
                Toast.makeText(getApplicationContext(), "ok", Toast.LENGTH_LONG).show();
            }
        });

        // createFromAsset throws at startup if this asset path is missing from the APK.
        Typeface tfl = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        lblLogin = findViewById(R.id.lblLogin);
        lblSignup = findViewById(R.id.lblSignup);
        lblLanding1 = findViewById(R.id.lblLanding1);
        lblLanding2 = findViewById(R.id.lblLanding2);
        lblLanding3 = findViewById(R.id.lblLanding3);
        lblLanding4 = findViewById(R.id.lblLanding4);
        imgPageDot1 = findViewById(R.id.imgPageDot1);
        imgPageDot2 = findViewById(R.id.imgPageDot2);
        imgPageDot3 = findViewById(R.id.imgPageDot3);
        imgPageDot4 = findViewById(R.id.imgPageDot4);
        viewFliper = findViewById(R.id.viewFliper);

        // With false, new pages slide in from the right and old pages slide out to the left.
        viewFliper.setInAnimation(AnimationUtils.makeInAnimation(getApplicationContext(), false));
        viewFliper.setOutAnimation(AnimationUtils.makeOutAnimation(getApplicationContext(), false));
        // The listener is on the in-animation object, so it runs only after an animated switch.
        // Until the first switch, the dots keep whatever images the layout gives them.
        viewFliper.getInAnimation().setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Example: child index 2 lights imgPageDot3 and clears the rest. An index above 3
                // falls to default and leaves all dots as they were.
                int index = viewFliper.getDisplayedChild();
                switch (index)
                {
                    case 0:
                        imgPageDot1.setImageResource(R.mipmap.page_dot_c);
                        imgPageDot2.setImageResource(R.mipmap.page_dot);
                        imgPageDot3.setImageResource(R.mipmap.page_dot);
                        imgPageDot4.setImageResource(R.mipmap.page_dot);
                        break;
                    case 1:
                        imgPageDot1.setImageResource(R.mipmap.page_dot);
                        imgPageDot2.setImageResource(R.mipmap.page_dot_c);
                        imgPageDot3.setImageResource(R.mipmap.page_dot);
                        imgPageDot4.setImageResource(R.mipmap.page_dot);
                        break;
                    case 2:
                        imgPageDot1.setImageResource(R.mipmap.page_dot);
                        imgPageDot2.setImageResource(R.mipmap.page_dot);
                        imgPageDot3.setImageResource(R.mipmap.page_dot_c);
                        imgPageDot4.setImageResource(R.mipmap.page_dot);
                        break;
                    case 3:
                        imgPageDot1.setImageResource(R.mipmap.page_dot);
                        imgPageDot2.setImageResource(R.mipmap.page_dot);
                        imgPageDot3.setImageResource(R.mipmap.page_dot);
                        imgPageDot4.setImageResource(R.mipmap.page_dot_c);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });

        lblLogin.setTypeface(tfl);
        lblSignup.setTypeface(tfl);
        lblLanding1.setTypeface(tfl);
        lblLanding2.setTypeface(tfl);
        lblLanding3.setTypeface(tfl);
        lblLanding4.setTypeface(tfl);

        lblSignup.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showSignup();
            }
        });

        lblLogin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showLogin();
            }
        });
    }

    /**
     * Package-private field, read by the animation listener when it fires. onCreate assigns it
     * before any listener can run.
     */
    ViewFlipper viewFliper;




    /**
     * finish is not called, so the landing screen stays in the back stack under the opened screen;
     * showSignup works the same way.
     */
    private void showLogin()
    {
        startActivity(new Intent(this, LoginActivity.class));
    }


    private void showSignup()
    {
        startActivity(new Intent(this, SignupMainActivity.class));
    }

}
