/*
 * Signs a user in with a user name and password, then loads their profile and closes the screen.
 * submit checks the fields, swaps the button for a progress view and starts SubmitLoginData. That
 * task's result decides whether GetProfile runs or the button comes back. The credentials travel
 * from the fields to the background task through the userNameText and passwordText fields, and
 * results land in the data holder reached through Core. Both ways off the screen, home and
 * register, pass on or act on the intro flag read from the launching intent.
 */
package com.brilalia.navayeavval.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageButton;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.core.AppService;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.model.LoginModel;
import com.brilalia.navayeavval.model.ProfileModel;

public class LoginActivity extends AppCompatActivity {

    AppCompatImageButton homeButton;
    /**
     * Stays false when the intent carries no extras: getExtras() then returns null and the
     * resulting exception is caught below.
     */
    boolean intro=false;
    /**
     * Filled by submit on the main thread just before SubmitLoginData starts, and read by that
     * task in the background.
     */
    String userNameText, passwordText;
    TextView forgotPassword, loginTextView;
    TextInputEditText userName, passWord;
    RelativeLayout submitLogin, submitLoginProgress;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        try {
            intro = getIntent().getExtras().getBoolean("intro");
        }
        catch (Exception e){
            e.printStackTrace();
        }

        forgotPassword = (TextView) findViewById(R.id.activity_register_login_forgotPassword);
        userName = (TextInputEditText) findViewById(R.id.activity_register_login_userName);
        passWord = (TextInputEditText) findViewById(R.id.activity_register_login_passWord);

        userName.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Enter in the user name field moves focus to the password field. Returning true
                // consumes the key, so no newline reaches the field.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER))
                {
                    userName.clearFocus();
                    passWord.requestFocus();
                    return true;
                }
                return false;
            }
        });

        // Enter in the password field submits. Only ACTION_DOWN is acted on, so one press submits
        // once, and only while the button shows, so no second request starts while one runs.
        passWord.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER))
                {
                    if (submitLogin.getVisibility() == View.VISIBLE)
                        submit();
                    return true;
                }
                return false;
            }
        });

        loginTextView = (TextView) findViewById(R.id.activity_register_loginButton);
        // submitLogin and submitLoginProgress are shown in turn. submitLogin being visible is what
        // marks the screen as idle for the password field's Enter handler.
        submitLogin = (RelativeLayout) findViewById(R.id.activity_register_login_submitButton);
        submitLoginProgress = (RelativeLayout) findViewById(R.id.activity_register_login_submitButtonProgress);

        homeButton = (AppCompatImageButton) findViewById(R.id.home);

        submitLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://www.app-site.example/index.php?action=forgotPassword"));
                startActivity(i);
            }
        });

        // The home button is offered only when intro is true.
        if (intro){
            homeButton.setVisibility(View.VISIBLE);
        }
        else {
            homeButton.setVisibility(View.GONE);
        }


        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing after the start keeps this screen out of the back stack.
                startActivity(new Intent(LoginActivity.this,HomeActivity.class));
                finish();
            }
        });


        loginTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration gets the same intro flag, so it ends the same way as a login does.
                Intent intent = new Intent(LoginActivity.this,RegisterActivity.class);
                intent.putExtra("intro",intro);
                startActivity(intent);
                finish();
            }
        });
    }

    private void submit() {
        userNameText = userName.getText().toString();
        passwordText = passWord.getText().toString();

        // An empty user name or password only shows a short message. The button stays visible and
        // no request starts.
        if (userNameText.length() == 0 || passwordText.length() == 0) {
            Toast.makeText(getBaseContext(), R.string.incomplete_field, Toast.LENGTH_SHORT).show();
            return;
        }
        else {
            // Hiding the button before the task starts blocks a second tap or Enter until the
            // result restores it.
            submitLogin.setVisibility(View.GONE);
            submitLoginProgress.setVisibility(View.VISIBLE);
            new SubmitLoginData().execute();
        }
    }


    /**
     * Runs the login call off the main thread. Its result picks the next step in onPostExecute on
     * the main thread.
     */
    class SubmitLoginData extends AsyncTask<Void, Void, Void>{

        Pair<LoginModel, Integer> loginPair;
        private Pair<ProfileModel,Integer> pairProfile;

        @Override
        protected Void doInBackground(Void... voids) {

            loginPair = Core.getInstance().getAppService().getLogin(userNameText,passwordText);
            pairProfile = Core.getInstance().getAppService().getProfileData();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Success needs both an OK status and an error field other than the
            // incorrect-credentials value. For example, status OK with error
            // "error_username_password_incorrect" takes the failure branch.
            if (loginPair.second == AppService.STATUS_CODE_OK && !loginPair.first.getError().equals("error_username_password_incorrect")) {
                // The id returned in the result becomes the current user id in the shared data
                // holder before the profile is requested.
                Core.getInstance().getDataHolder().setUserId(loginPair.first.getResult());

                new GetProfile().execute();

            }
            else {
                // Restoring the button lets the user try again by tap or by Enter.
                submitLogin.setVisibility(View.VISIBLE);
                submitLoginProgress.setVisibility(View.GONE);
                Toast.makeText(LoginActivity.this, "نام کاربری یا رمز عبور صجیح نمی باشد", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads the profile of the user just signed in, and then closes the screen whether or not that
     * load worked.
     */
    class GetProfile extends AsyncTask<Void, Void, Void>{

        private Pair<ProfileModel,Integer> pairProfile;

        @Override
        protected Void doInBackground(Void... voids) {
            pairProfile = Core.getInstance().getAppService().getProfileData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (pairProfile.second == AppService.STATUS_CODE_OK){
                // The image URL is stored before the model. If setProfileModel throws, the
                // exception is only logged and the URL stays set.
                Core.getInstance().getDataHolder().setProfileImageUrl(pairProfile.first.getResult().getUserImage());
                try {
                    Core.getInstance().getDataHolder().setProfileModel(pairProfile.first);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // With intro false, finishing returns to whichever screen opened this one. With intro
            // true, HomeActivity is opened first.
            if (intro){
                startActivity(new Intent(LoginActivity.this,HomeActivity.class));
            }
            LoginActivity.this.finish();
        }
    }
}
