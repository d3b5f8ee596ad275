/*
 * Shows and edits the signed-in user's profile. Profile data is fetched only from
 * onNetworkStateChange when a connection is reported: GetProfileData fills the form and only then
 * wires the submit button, which sends the edits through UpdateProfile. Tapping the avatar opens a
 * crop activity, and its result is shown at once and posted by UploadImage. The AsyncTask inner
 * classes run their onPostExecute on the main thread and touch views found in initView, so those
 * views must exist first. Logout clears stored user data and the local database, then restarts the
 * app, and three rows open other screens through the navigator.
 */
package com.brilalia.navayeavval.fragment.MainTabsFragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatEditText;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.activity.CoreActivity;
import com.brilalia.navayeavval.core.AppService;
import com.brilalia.navayeavval.core.Config;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.fragment.BankTransactionsFragment;
import com.brilalia.navayeavval.fragment.LotteryCodeFragment;
import com.brilalia.navayeavval.fragment.NonBankTransactionsFragment;
import com.brilalia.navayeavval.model.ProfileModel;
import com.brilalia.navayeavval.model.UpdateProfileModel;
import com.brilalia.navayeavval.model.UploadImageModel;
import com.brilalia.navayeavval.net.NetworkChangeReceiver;
import com.brilalia.navayeavval.util.ErrorDialogHelper;
import com.brilalia.navayeavval.util.Utils;
import com.bumptech.glide.Glide;
import com.onesignal.OneSignal;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import ir.hamsaa.persiandatepicker.Listener;
import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import ir.hamsaa.persiandatepicker.util.PersianCalendar;

import java.io.File;

public class ProfileFragment extends Fragment implements NetworkChangeReceiver.NetworkListener {

    /**
     * Inflated only once per fragment instance, so a recreated view reuses this tree, keeps the
     * values already in the form and skips a second initView.
     */
    View layout;
    /**
     * Written by the UploadImage constructor and read in its doInBackground, so the field is
     * shared between the fragment and each upload task.
     */
    Uri imageUrl;
    AppCompatEditText email;
    ProgressBar progressBar;
    TextView mobileNumber;
    RadioButton maleRadio, femaleRadio;
    RadioGroup sexRadioGroup;
    ImageView profileImage;
    LinearLayout mainLinear;
    private LinearLayout linearLotteryCode;
    private LinearLayout linearBankTransaction;
    private LinearLayout linearNonBankTransaction;
    private TextView birthDay;
    RelativeLayout submitButton, submitProgress;
    private RelativeLayout logoutButton, logoutProgress;
    AppCompatEditText name;
    /**
     * Static, so it outlives this fragment; it stays empty until a profile load succeeds, then
     * holds the returned mobile number.
     */
    public static String phoneNumber = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (layout == null) {
            layout = inflater.inflate(R.layout.activity_profile, container, false);
            initView();

        }

        // Registered on every onCreateView and unregistered in onDestroyView, so this fragment
        // gets network events only while its view exists.
        NetworkChangeReceiver.registerObserver(getContext(), this);
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NetworkChangeReceiver.unRegisterObserver(getContext(), this);
    }

    @Override
    public void onNetworkStateChange(boolean isConnected) {
        // Disconnects are ignored; each reported connection starts a new fetch, which hides the
        // form again until the response arrives.
        if (isConnected) {
            Utils.runOnExecutor(new GetProfileData());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied on each resume rather than once, so the title is set again whenever the fragment
        // returns to the foreground.
        getActivity().setTitle("حساب کاربری");

    }

    void initView() {

        // The progress bar belongs to the host activity, so the host must be a CoreActivity or
        // this cast throws ClassCastException.
        progressBar = ((CoreActivity) getActivity()).getCoreProgressBar();
        mainLinear = layout.findViewById(R.id.activity_profile_mainLayout);
        linearLotteryCode = layout.findViewById(R.id.linearLotteryCode);
        linearBankTransaction = layout.findViewById(R.id.linearBankTransaction);
        linearNonBankTransaction = layout.findViewById(R.id.linearNonBankTransaction);

        // Each row pushes a new fragment with an empty Bundle through the shared navigator, under
        // its own tag string.
        linearLotteryCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LotteryCodeFragment lotteryCodeFragment = new LotteryCodeFragment();
                lotteryCodeFragment.setArguments(new Bundle());

                Core.getInstance().getNavigator().beginTransaction(lotteryCodeFragment, "lottery", getFragmentManager());
            }
        });

        linearBankTransaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BankTransactionsFragment bankTransactionsFragment = new BankTransactionsFragment();
                bankTransactionsFragment.setArguments(new Bundle());
                Core.getInstance().getNavigator().beginTransaction(bankTransactionsFragment, "banktransactions", getFragmentManager());

            }
        });

        linearNonBankTransaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NonBankTransactionsFragment nonBankTransactionsFragment = new NonBankTransactionsFragment();
                nonBankTransactionsFragment.setArguments(new Bundle());
                Core.getInstance().getNavigator().beginTransaction(nonBankTransactionsFragment, "nonbanktransactions", getFragmentManager());

            }
        });

        profileImage = layout.findViewById(R.id.activity_profile_image);
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fragment is passed as the target, so the crop result comes back to this
                // fragment's onActivityResult; a 100:100 ratio gives a square, cut to an oval, at
                // least 400 by 400.
                CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setAspectRatio(100, 100)
                        .setCropShape(CropImageView.CropShape.OVAL)
                        .setMinCropWindowSize(400, 400)
                        .start(getContext(), ProfileFragment.this);
            }
        });
        mobileNumber = layout.findViewById(R.id.activity_profile_mobileNumber);
        birthDay = layout.findViewById(R.id.activity_profile_birthday);
        birthDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerDialog();
            }
        });

        sexRadioGroup = layout.findViewById(R.id.activity_profile_radioGroup);
        maleRadio = layout.findViewById(R.id.activity_profile_male);
        femaleRadio = layout.findViewById(R.id.activity_profile_female);
        name = layout.findViewById(R.id.activity_profile_nameEditText);
        email = layout.findViewById(R.id.activity_profile_emailEditText);
        submitButton = layout.findViewById(R.id.activity_profile_submitButton);
        submitProgress = layout.findViewById(R.id.activity_profile_submitButtonProgress);
        logoutButton = layout.findViewById(R.id.activity_profile_logoutButton);
        logoutProgress = layout.findViewById(R.id.activity_profile_logoutButtonProgress);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Hiding the button first blocks repeated taps, and the progress view stays until
                // the restart in logOut replaces the screen.
                logoutButton.setVisibility(View.GONE);
                logoutProgress.setVisibility(View.VISIBLE);
                logOut();

            }
        });
    }

    /**
     * Empties the stored user id and image URL, removes the OneSignal tag, then deletes the
     * database named "data_base". A failed delete is only printed, so the restart still happens.
     */
    public void logOut() {
        Core.getInstance().getDataHolder().setUserId("");
        Core.getInstance().getDataHolder().setProfileImageUrl("");
        OneSignal.deleteTag(Config.ONE_SIGNAL_TAG);

        try {
            getContext().deleteDatabase("data_base");
        } catch (Exception e) {
            e.printStackTrace();
        }
        logoutButton.setVisibility(View.GONE);
        Utils.restart(getContext(), 0);

    }

    /**
     * Starts the picker on the saved birth date when the text parses, otherwise on today; years
     * are limited to 1300 through the current Persian year.
     */
    private void showDatePickerDialog() {

        PersianCalendar initDate = new PersianCalendar();
        initDate.setTimeInMillis(System.currentTimeMillis());
        int maxYear = initDate.getPersianYear();
        try {
            // Empty or slash-free text makes indexOf return -1, and substring(0, -1) throws the
            // caught exception, so today stays the initial date.
            initDate.setPersianDate(getYear(birthDay.getText().toString()), getMonth(birthDay.getText().toString()), getDay(birthDay.getText().toString()));
        } catch (StringIndexOutOfBoundsException e) {
            // no valid birth date yet, keep today as the initial date
        }

        PersianDatePickerDialog picker = new PersianDatePickerDialog(getActivity())
                .setPositiveButtonString("ثبت")
                .setNegativeButton("لغو")
                .setTodayButton("امروز")
                .setTodayButtonVisible(true)
                .setInitDate(initDate)
                .setMaxYear(maxYear)
                .setMinYear(1300)
                .setActionTextColor(Color.GRAY)
                .setListener(new Listener() {
                    @Override
                    public void onDateSelected(PersianCalendar persianCalendar) {
                        // No zero padding is added, so day 9 of month 5 of 1370 becomes
                        // "1370/5/9"; getYear, getMonth and getDay read this form back, and submit
                        // sends it as it is.
                        String date = persianCalendar.getPersianYear() + "/" + persianCalendar.getPersianMonth() + "/" + persianCalendar.getPersianDay();
                        birthDay.setText(date);
                    }

                    @Override
                    public void onDismissed() {
                    }
                });

        picker.show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // requestCode is not checked, so any successful result reaching this fragment is read as a
        // crop result.
        if (resultCode == Activity.RESULT_OK) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            saveProfileImage(result.getUri());
        }
    }

    /**
     * The preview changes before the upload ends, and a failed upload shows a retry toast but
     * keeps the new image on screen.
     */
    private void saveProfileImage(Uri uri) {
        profileImage.setImageURI(uri);

        (new UploadImage(uri)).execute();
    }

    /**
     * Posts the cropped image and reports the outcome in a toast; success needs both status
     * STATUS_CODE_OK and an error field equal to "0".
     */
    class UploadImage extends AsyncTask<Void, Void, Void> {

        private Pair<UploadImageModel, Integer> resultImage;

        public UploadImage(Uri imageUrl) {

            ProfileFragment.this.imageUrl = imageUrl;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The Uri's path is used directly as a local file path.
            resultImage = Core.getInstance().getAppService().postImage(new File(imageUrl.getPath()));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // When the fragment is no longer attached getContext is null, and no toast is shown.
            if (getContext() != null) {
                if (resultImage.second == AppService.STATUS_CODE_OK && resultImage.first.getError().equals("0"))
                    Toast.makeText(getContext(), "عکس با موفقیت به روز رسانی شد", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getContext(), "مجددا تلاش کنید", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reads the digits before the first slash: "1370/5/12" gives 1370.
     */
    private int getYear(String date) {
        int slash = date.indexOf("/");
        return Integer.parseInt(date.substring(0, slash));
    }

    private int getMonth(String date) {
        int firstSlash = date.indexOf("/");
        int lastSlash = date.lastIndexOf("/");

        // Reads the text between the first and last slash: for "1370/5/12" the slashes sit at 4
        // and 6, so substring(5, 6) gives 5.
        return Integer.parseInt(date.substring(firstSlash + 1, lastSlash));
    }

    private int getDay(String date) {
        int slash = date.lastIndexOf("/");
        // Reads everything after the last slash: "1370/5/12" gives 12.
        return Integer.parseInt(date.substring(slash + 1, date.length()));
    }

    /**
     * Sends name, sex, email and birth date; the password argument is always an empty string here.
     */
    class UpdateProfile extends AsyncTask<Void, Void, Void> {

        String mName, mSex, mEmail, mPass;
        private final String birthDate;
        private Pair<UpdateProfileModel, Integer> pairResult;

        public UpdateProfile(String name, String birthDate, String sex, String email) {
            mName = name;
            mSex = sex;
            mEmail = email;
            mPass = "";
            this.birthDate = birthDate;
        }

        @Override
        protected Void doInBackground(Void... params) {
            pairResult = Core.getInstance().getAppService().updateProfile(mName, mSex, mEmail, mPass, birthDate);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (getContext() != null) {
                if (pairResult.second == AppService.STATUS_CODE_OK && pairResult.first.getError().equals("0")) {
                    Toast.makeText(getContext(), getString(R.string.submitted), Toast.LENGTH_SHORT).show();

                } else {
                    ErrorDialogHelper.showNetworkDialog(getContext());
                }
            }
            // Outside the context check, so the submit button comes back whether the request
            // succeeded, failed or the fragment was detached.
            submitButton.setVisibility(View.VISIBLE);
            submitProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the profile, fills the form and enables submitting; the form is hidden behind the
     * activity's progress bar until the request ends.
     */
    class GetProfileData extends AsyncTask<Void, Void, Void> {

        private Pair<ProfileModel, Integer> pairProfile;

        @Override
        protected void onPreExecute() {
            mainLinear.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            pairProfile = Core.getInstance().getAppService().getProfileData();

            return null;
        }

        @Override
        protected void onPostExecute(final Void aVoid) {
            super.onPostExecute(aVoid);

            // The fragment may have been detached while the request ran; touching views or
            // getActivity() after that would fail. Only the activity's progress bar is hidden.
            if (!isAdded()) {
                progressBar.setVisibility(View.GONE);
                return;
            }

            // Same success rule as the other tasks: status STATUS_CODE_OK and error "0".
            if (pairProfile.second == AppService.STATUS_CODE_OK && pairProfile.first.getError().equals("0")) {

                phoneNumber = pairProfile.first.getResult().getMobile();
                mobileNumber.setText(pairProfile.first.getResult().getMobile());
                // An empty birth date from the server leaves the text already shown in place.
                if (!pairProfile.first.getResult().getBirthDate().equals(""))
                    birthDay.setText(pairProfile.first.getResult().getBirthDate());
                name.setText(pairProfile.first.getResult().getName());
                email.setText(pairProfile.first.getResult().getEmail());

                // Code "1" checks the male button and "2" the female one; any other value leaves
                // both buttons as they were.
                if (!pairProfile.first.getResult().getSex().equals(""))
                    switch (pairProfile.first.getResult().getSex()) {
                        case "1":
                            maleRadio.setChecked(true);
                            maleRadio.setSelected(true);
                            femaleRadio.setChecked(false);
                            femaleRadio.setSelected(false);
                            break;
                        case "2":
                            maleRadio.setChecked(false);
                            maleRadio.setSelected(false);
                            femaleRadio.setChecked(true);
                            femaleRadio.setSelected(true);
                            break;
                    }
                // A null image URL keeps the stored one, and Glide then loads whatever URL is
                // stored.
                if (pairProfile.first.getResult().getUserImage() != null)
                    Core.getInstance().getDataHolder().setProfileImageUrl(pairProfile.first.getResult().getUserImage());

                try {
                    Glide.with(getActivity()).load(Core.getInstance().getDataHolder().getProfileImageUrl()).into(profileImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The listener is attached only after a successful load, so tapping submit before
                // that does nothing.
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String birthDate = birthDay.getText().toString();
                        String enteredName = name.getText().toString();
                        String sex;
                        // The sex code is the checked button's position in the group plus one, so
                        // the first child gives "1" and the second "2"; this agrees with the codes
                        // read at load time only while the male button is the first child.
                        if (getSelectedID() != -1) sex = "" + (getSelectedID() + 1);
                        else sex = "";
                        String enteredEmail = email.getText().toString();
                        // Only the name is required; an empty birth date or email is sent as it
                        // is.
                        if (enteredName.equals("")) {
                            Toast.makeText(getActivity(), "نام خود را وارد کنید", Toast.LENGTH_SHORT).show();
                        } else {

                            submitButton.setVisibility(View.GONE);
                            submitProgress.setVisibility(View.VISIBLE);
                            (new UpdateProfile(enteredName, birthDate, sex, enteredEmail)).execute();

                        }

                    }
                });

                mainLinear.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);


            } else {

                // The form comes back as it was, under the network dialog.
                mainLinear.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                // The form is shown again with its old values, under the network dialog.
                ErrorDialogHelper.showNetworkDialog(getContext());
            }

        }
    }

    /**
     * Gives the checked button's child index, or -1 when nothing is checked, because the lookup
     * then finds no view and indexOfChild returns -1.
     */
    int getSelectedID() {
        // get selected radio button from radioGroup
        int selectedId = sexRadioGroup.getCheckedRadioButtonId();

        // find the radio button by returned id
        View radioButton = sexRadioGroup.findViewById(selectedId);

        return sexRadioGroup.indexOfChild(radioButton);
    }
}
