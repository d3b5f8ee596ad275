/*
 * Registers a phone number in two steps and then signs the user in. Step one sends an 11-character
 * mobile number. On success it swaps to the code panel and starts a 60-second countdown that
 * unlocks a resend link. Step two sends the number with an activation code, typed by the user or
 * filled in from an incoming SMS once RECEIVE_SMS is granted. On success it stores the user id,
 * runs GetProfile and finishes. One task class, SubmitRegistrationData, serves every request
 * through its flag, and it reads mobileNumberText and activationCodeText, which the UI sets just
 * before each start.
 */
package com.brilalia.navayeavval.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.core.AppService;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.model.ProfileModel;
import com.brilalia.navayeavval.model.RegistrationStepOneModel;
import com.brilalia.navayeavval.model.RegistrationStepTwoModel;
import com.brilalia.navayeavval.util.PermisionUtils;
import com.brilalia.navayeavval.util.SmsReceiver;
import com.brilalia.navayeavval.util.Utils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RegisterActivity extends AppCompatActivity {

    View stepOne;
    View stepTwo;
    /**
     * Flags for SubmitRegistrationData: STEP_ONE sends the number, STEP_TWO sends the code and
     * STEP_FOUR asks for the code again.
     */
    static final int STEP_ONE = 1;
    static final int STEP_TWO = 2;
    static final int STEP_FOUR = 4;

    View submitStepOne;
    View submitStepTwo;
    TextInputEditText mobile;
    TextInputEditText activationCode;
    /**
     * Holds either the number passed in by the back button's restart or the last number submitted
     * by doNextStep.
     */
    String mobileNumberText;
    String activationCodeText;
    boolean intro = false;
    View backButton;
    TextView reSendActivation;

    private SmsReceiver.SmsListener smsListener;
    private PermisionUtils permisionUtils;
    /**
     * Set each time step one or a resend succeeds, and cancelled in onDestroy.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_number);

        try {
            // With no extras, getExtras() returns null and the exception is caught, so intro stays
            // false and mobileNumberText stays null.
            intro = getIntent().getExtras().getBoolean("intro");
            mobileNumberText = getIntent().getExtras().getString("mobile");
        } catch (Exception e) {
            e.printStackTrace();
        }
        stepOne = findViewById(R.id.activity_register_stepOne);
        stepTwo = findViewById(R.id.activity_register_stepTwo);

        reSendActivation = (TextView) findViewById(R.id.activity_register_stepTwo_reSendActivationCode);
        mobile = (TextInputEditText) findViewById(R.id.activity_register_stepOne_mobile);

        // A restart from the back button arrives with the number typed earlier, which is put back
        // here.
        if (mobileNumberText != null) {
            mobile.setText(mobileNumberText);
        }
        mobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // When the number field gains focus, the window is asked to keep the soft
                    // keyboard showing.
                    RegisterActivity.this.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        mobile.requestFocus();
        mobile.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter sends only while the button shows, as a tap would, so not twice at once.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (submitStepOne.getVisibility() == View.VISIBLE)
                        doNextStep();
                    return true;
                }
                return false;
            }
        });
        activationCode = (TextInputEditText) findViewById(R.id.activity_register_stepTwo_activationCode);
        activationCode.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // doSubmitStepTwo hides submitStepTwo, so Enter is ignored until a failed step
                    // two shows the button again.
                    if (submitStepTwo.getVisibility() == View.VISIBLE)
                        doSubmitStepTwo();
                    return true;
                }
                return false;
            }
        });
        // setShowSoftInputOnFocus exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activationCode.setShowSoftInputOnFocus(true);
        }

        submitStepOne = findViewById(R.id.activity_register_stepOne_submitButton);
        submitStepTwo = findViewById(R.id.activity_register_stepTwo_submitButton);
        backButton = findViewById(R.id.activity_register_back_button);
        // The resend link starts disabled. Only a countdown's onFinish enables it.
        reSendActivation.setEnabled(false);

        // Every instance opens on the number panel, including one restarted by the back button.
        stepOne.setVisibility(View.VISIBLE);
        stepTwo.setVisibility(View.GONE);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Going back restarts this activity as a new instance on step one, with intro and
                // the typed number carried over. The SMS listener is unbound first so the old
                // instance stops receiving codes.
                Intent intent = new Intent(RegisterActivity.this,RegisterActivity.class);
                intent.putExtra("intro",intro);
                intent.putExtra("mobile",mobile.getText().toString());
                SmsReceiver.unBindListener(smsListener);
                finish();
                startActivity(intent);
            }
        });

        submitStepOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doNextStep();
            }
        });

        reSendActivation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Disabling the link before the request blocks a second resend until a later
                // countdown finishes.
                reSendActivation.setEnabled(false);
                new SubmitRegistrationData(STEP_FOUR).execute();
            }
        });

        submitStepTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSubmitStepTwo();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding and cancelling stop SMS callbacks and timer ticks from reaching this
        // instance's views after it is destroyed.
        SmsReceiver.unBindListener(smsListener);
        if (countDownTimer != null) countDownTimer.cancel();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }



    /**
     * Creates the SMS listener only once and reuses it on later calls, but asks for RECEIVE_SMS on
     * every call. The listener is bound only from the grant callback, so a denial leaves codes to
     * be typed by hand.
     */
    private void setupSMSReceiver() {
        if (smsListener == null) {
            smsListener = new SmsReceiver.SmsListener() {

                @Override
                public void messageReceived(String sender, String message) {
                    // Only messages containing the code text are handled. The first occurrence of
                    // that text is removed, then every non-digit is dropped. For example, a
                    // remainder of ": 12345." becomes "12345", and "01234" stays "01234". If no
                    // digits remain, parsing throws NumberFormatException and the message is
                    // ignored.
                    if (message.contains(getString(R.string.password_code_message))) {

                        // String.replaceFirst treats its first argument as a regular expression,
                        // not as plain text.
                        String strippedCode = message
                                .replaceFirst(getString(R.string.password_code_message), "");

                        try {
                            strippedCode = strippedCode.replaceAll("[^0-9]", "");
                            Long.parseLong(strippedCode);
                            activationCode.setText(strippedCode);

                            // A parsed code is submitted at once, just as if the user had pressed
                            // the button.
                            doSubmitStepTwo();

                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                    }
                }
            };
        }
        // A new PermisionUtils replaces the previous one each time, and onRequestPermissionsResult
        // forwards to whichever instance is current.
        permisionUtils = new PermisionUtils(this);
        permisionUtils.requestPermisions(
                new String[]{Manifest.permission.RECEIVE_SMS},
                new PermisionUtils.PermisionGrantListener() {

                    @Override
                    public void onPermisionGranted() {
                        SmsReceiver.bindListener(smsListener);
                    }

                    @Override
                    public void onPermisionDenied() {
                    }
                }
        );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // permisionUtils is null until setupSMSReceiver has run, and then results are not
        // forwarded.
        if (permisionUtils != null)
            permisionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * Closes the keyboard, captures the code for the background task, and hides the button
     * (INVISIBLE, keeping its space) before sending step two.
     */
    private void doSubmitStepTwo() {
        Utils.closeSoftKey(RegisterActivity.this);
        activationCodeText = activationCode.getText().toString();
        submitStepTwo.setVisibility(View.INVISIBLE);
        new SubmitRegistrationData(STEP_TWO).execute();

    }

    /**
     * The SMS receiver is set up before the number is checked, so permission is requested even for
     * an invalid entry.
     */
    private void doNextStep() {
        setupSMSReceiver();
        mobileNumberText = mobile.getText().toString();
        if (mobileNumberText.length() == 0) {
            Toast.makeText(getBaseContext(), R.string.incomplete_field, Toast.LENGTH_SHORT).show();
            return;
        } else if (mobileNumberText.length() != 11) {
            Toast.makeText(getBaseContext(), R.string.incomplete_mobile, Toast.LENGTH_SHORT).show();
            return;
        } else {
            submitStepOne.setVisibility(View.INVISIBLE);
            new SubmitRegistrationData(STEP_ONE).execute();
        }
    }

    class SubmitRegistrationData extends AsyncTask<Void, Void, Void> {

        Pair<RegistrationStepOneModel, Integer> registrationStepOneModelIntegerPair;
        Pair<RegistrationStepTwoModel, Integer> registrationStepTwoModelIntegerPair;
        /**
         * Chooses the service call in doInBackground and the handling in onPostExecute. A value
         * other than the three constants makes no call.
         */
        int flag;

        public SubmitRegistrationData(int flag) {
            this.flag = flag;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            switch (flag) {
                case STEP_ONE:
                    registrationStepOneModelIntegerPair = Core.getInstance().getAppService().registerStepOne(mobileNumberText);
                    break;
                case STEP_TWO:
                    registrationStepTwoModelIntegerPair = Core.getInstance().getAppService().registerStepTwo(mobileNumberText,activationCodeText);
                    break;
                case STEP_FOUR:
                    // The resend result goes into the step-one pair, which lets onPostExecute
                    // treat both requests the same way.
                    registrationStepOneModelIntegerPair = Core.getInstance().getAppService().registerStepFour(mobileNumberText);
                    break;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            switch (flag) {
                // a resend request is handled the same way as step one
                case STEP_ONE:
                case STEP_FOUR:
                    // The step-one button comes back whatever the result, so a failed attempt can
                    // be retried.
                    submitStepOne.setVisibility(View.VISIBLE);
                    Log.d("STEP_ONE", String.valueOf(registrationStepOneModelIntegerPair.second));
                    // Success needs an OK status and a result of exactly "1". Any other outcome
                    // stays on the number panel with no message.
                    if (registrationStepOneModelIntegerPair.second == AppService.STATUS_CODE_OK && registrationStepOneModelIntegerPair.first.getResult().equals("1")) {
                        stepOne.setVisibility(View.GONE);
                        stepTwo.setVisibility(View.VISIBLE);
                        mobile.clearFocus();
                        activationCode.requestFocus();
                        reSendActivation.setTextColor(ContextCompat.getColor(RegisterActivity.this, R.color.white));
                        // Runs for 60000 ms with a tick every 1000 ms. The label shows whole
                        // seconds left, so 59400 ms left shows 59.
                        countDownTimer = new CountDownTimer(60000, 1000) {

                            public void onTick(long millisUntilFinished) {

                                reSendActivation.setText("درخواست مجدد کد فعالسازی " + millisUntilFinished / 1000);
                            }

                            // When the countdown ends, the resend link is enabled again and its
                            // colour changes from white to the primary colour.
                            public void onFinish() {

                                reSendActivation.setEnabled(true);
                                reSendActivation.setText("درخواست مجدد کد فعالسازی");
                                reSendActivation.setTextColor(ContextCompat.getColor(RegisterActivity.this, R.color.colorPrimary));

                            }

                        }.start();

                    }
                    break;
                case STEP_TWO:
                    // Step two succeeds only with an OK status and an error field of "0". The
                    // returned result then becomes the user id.
                    if (registrationStepTwoModelIntegerPair.second == AppService.STATUS_CODE_OK && registrationStepTwoModelIntegerPair.first.getError().equals("0")) {
                        Core.getInstance().getDataHolder().setUserId(registrationStepTwoModelIntegerPair.first.getResult());

                        new GetProfile().execute();
                    }
                    else {
                        // On failure a message is shown and the button returns, so the code can be
                        // entered again.
                        Toast.makeText(getApplicationContext(),R.string.send_code_failed,Toast.LENGTH_LONG).show();
                        submitStepTwo.setVisibility(View.VISIBLE);
                    }
                    break;

            }
        }
    }


    /**
     * Same as the login screen's profile load: it stores the profile when the status is OK, then
     * finishes either way and opens HomeActivity only when intro is true.
     */
    class GetProfile extends AsyncTask<Void, Void, Void> {

        private Pair<ProfileModel, Integer> pairProfile;

        @Override
        protected Void doInBackground(Void... voids) {
            pairProfile = Core.getInstance().getAppService().getProfileData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (pairProfile.second == AppService.STATUS_CODE_OK) {
                Core.getInstance().getDataHolder().setProfileImageUrl(pairProfile.first.getResult().getUserImage());
                try {
                    Core.getInstance().getDataHolder().setProfileModel(pairProfile.first);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (intro) {
                startActivity(new Intent(RegisterActivity.this, HomeActivity.class));
            }
            RegisterActivity.this.finish();
        }
    }

    /**
     * Wrapping the base context with Calligraphy lets that library apply its font settings to the
     * views this activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
