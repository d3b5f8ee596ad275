/*
 * Tests the profile tab against the stub server: loading and saving the form, the birthday picker,
 * cropping and uploading an image, the failure paths, the links to stacked pages, and logging out.
 * openProfileTab starts home as U1, clicks the profile tab and waits for the loaded mobile number.
 * field reads a form view, u1 finds U1 among the server's users, and submitAndWaitFor submits the
 * form and waits for a given toast. ShadowFileImageDecoder is installed for the whole class so
 * that a cropped file's image can be decoded when shown. cropAnImage runs the cropper activity by
 * hand, feeds its picker a generated picture and passes the result back to home.
 */
package com.brilalia.navayeavval.fragment.MainTabsFragments;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.ServerTestBase;
import com.brilalia.navayeavval.activity.HomeActivity;
import com.brilalia.navayeavval.activity.RegisterActivity;
import com.brilalia.navayeavval.activity.SplashActivity;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.core.SaranSharedPreference;
import com.brilalia.navayeavval.fragment.BankTransactionsFragment;
import com.brilalia.navayeavval.fragment.LotteryCodeFragment;
import com.brilalia.navayeavval.fragment.NonBankTransactionsFragment;
import com.brilalia.navayeavval.util.ErrorDialogHelper;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = ProfileFragmentTest.ShadowFileImageDecoder.class)
public class ProfileFragmentTest extends ServerTestBase {

    /**
     * Stands in for the native ImageDecoder.nCreate(FileDescriptor, ...) that Robolectric's legacy graphics mode
     * lacks (ImageView.setImageURI of a file:// Uri goes there): the file is decoded as a stream instead.
     */
    @Implements(ImageDecoder.class)
    public static class ShadowFileImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) {
            // Wraps the descriptor in a stream and hands an 8192-byte read buffer to the stream
            // form of nCreate.
            return nCreate(new FileInputStream(fd), new byte[8192], preferAnimation, src);
        }
    }

    /**
     * Robolectric's application, used for the cache dir, the database path and the preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private HomeActivity home;
    private View view;

    /** Home with user U1, then the profile tab of the bottom navigation, once its form has loaded. */
    private void openProfileTab() throws Exception {
        Core.getInstance().getDataHolder().setUserId("U1");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.profile).performClick();
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof ProfileFragment) view = f.getView();
        // The mobile number shows only after the profile has loaded from the server.
        waitUntil(() -> showsText(view, "09120000001"));
    }

    private TextView field(int id) {
        return view.findViewById(id);
    }

    private StubServer.User u1() {
        synchronized (server) {
            // Returns null if the server has no user U1.
            for (StubServer.User u : server.data().users) if (u.id.equals("U1")) return u;
        }
        return null;
    }

    private void submitAndWaitFor(String toast) throws Exception {
        // Clearing earlier toasts stops a stale toast with the same text from satisfying the wait.
        ShadowToast.reset();
        view.findViewById(R.id.activity_profile_submitButton).performClick();
        waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loadsTheProfileAndKeepsItsEdits() throws Exception {
        openProfileTab();
        assertEquals("سارا احمدی", field(R.id.activity_profile_nameEditText).getText().toString());
        assertEquals("sara@example.com", field(R.id.activity_profile_emailEditText).getText().toString());
        assertEquals("1370/5/12", field(R.id.activity_profile_birthday).getText().toString());
        assertTrue(((RadioButton) field(R.id.activity_profile_female)).isChecked());

        field(R.id.activity_profile_nameEditText).setText("سارا رضایی");
        field(R.id.activity_profile_emailEditText).setText("sara.r@example.com");
        field(R.id.activity_profile_male).performClick();
        submitAndWaitFor(home.getString(R.string.submitted));

        StubServer.User user = u1();
        synchronized (server) {
            assertEquals("سارا رضایی", user.name);
            assertEquals("sara.r@example.com", user.email);
            // Choosing the male button stores sex "1".
            assertEquals("1", user.sex);
            // The birthday was not edited and is sent back as it was loaded.
            assertEquals("1370/5/12", user.birthDate);
        }
    }

    @Test
    public void picksABirthdayWithinTheCodesYears() throws Exception {
        openProfileTab();
        field(R.id.activity_profile_birthday).performClick();
        // The birthday field opens an AlertDialog; its number pickers are collected in view order
        // as year, month and day.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> pickers = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), pickers);
        NumberPicker year = pickers.get(0), month = pickers.get(1), day = pickers.get(2);
        // Years run from 1300 to the current Persian year, and the pickers start at the stored
        // date 1370/5/12.
        assertEquals(1300, year.getMinValue());
        assertEquals(new PersianCalendar().getPersianYear(), year.getMaxValue());
        assertEquals(1370, year.getValue());
        assertEquals(5, month.getValue());
        assertEquals(12, day.getValue());

        year.setValue(1365);
        month.setValue(11);
        day.setValue(3);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs pending main-thread work so the dismissal and the field update take effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The date is written year/month/day without padding, so month 11 and day 3 give
        // 1365/11/3.
        assertEquals("1365/11/3", field(R.id.activity_profile_birthday).getText().toString());
        submitAndWaitFor(home.getString(R.string.submitted));
        synchronized (server) {
            assertEquals("1365/11/3", u1().birthDate);
        }
    }

    /**
     * A depth-first walk that adds each NumberPicker in child order and does not look inside a
     * picker.
     */
    private static void collect(View v, List<NumberPicker> pickers) {
        if (v instanceof NumberPicker) pickers.add((NumberPicker) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), pickers);
    }

    /** Taps the image, picks a 600x300 picture in the cropper's picker and hands the crop back to home. */
    private Uri cropAnImage() throws Exception {
        view.findViewById(R.id.activity_profile_image).performClick();
        Intent cropIntent = nextActivity();
        assertEquals(CropImageActivity.class.getName(), cropIntent.getComponent().getClassName());
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        // The cropper starts its own picker for a result when it is created; request code 200
        // comes from that call.
        ShadowActivity.IntentForResult pick = shadowOf(crop).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals(200, pick.requestCode);

        File picture = new File(app.getCacheDir(), "picked.png");
        // A 600x300 solid-colour PNG is written to the cache dir to be the picked picture.
        Bitmap bitmap = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returning the file Uri to the cropper makes it crop and finish with RESULT_OK.
        shadowOf(crop).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The cropper's result is handed to home, whose profile fragment then shows and uploads
        // the crop.
        shadowOf(home).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        // The cropped file's Uri, which the upload test compares with the uploaded bytes.
        return CropImage.getActivityResult(shadowOf(crop).getResultIntent()).getUri();
    }

    @Test
    public void uploadsACroppedProfileImage() throws Exception {
        openProfileTab();
        Uri cropped = cropAnImage();
        ImageView image = view.findViewById(R.id.activity_profile_image);
        // The shown bitmap is 400 pixels wide, not the picked picture's 600, so what is shown is
        // the cropped result.
        assertEquals(400, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        waitUntil(() -> "عکس با موفقیت به روز رسانی شد".equals(ShadowToast.getTextOfLatestToast()));

        String url;
        synchronized (server) {
            url = u1().userImage;
            // The server keys uploads by file name, the last path segment of the image URL, and
            // the stored bytes must equal the cropped file's.
            assertArrayEquals(Files.readAllBytes(new File(cropped.getPath()).toPath()),
                    server.data().uploads.get(url.substring(url.lastIndexOf('/') + 1)));
        }
        // A fresh home start loads the profile again and must pick up the new image URL.
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitUntil(() -> url.equals(Core.getInstance().getDataHolder().getProfileImageUrl()));
    }

    @Test
    public void refusesAnEmptyNameAndReportsAFailedUploadAndReload() throws Exception {
        openProfileTab();
        field(R.id.activity_profile_nameEditText).setText("");
        // An empty name is refused with a toast, and the server keeps the old name.
        view.findViewById(R.id.activity_profile_submitButton).performClick();
        assertEquals("نام خود را وارد کنید", ShadowToast.getTextOfLatestToast());
        synchronized (server) {
            assertEquals("سارا احمدی", u1().name);
        }

        // From here on, requests go to a closed local port, so the upload fails with the retry
        // toast.
        System.setProperty("navayeavval.server", "http://127.0.0.1:1");
        cropAnImage();
        waitUntil(() -> "مجددا تلاش کنید".equals(ShadowToast.getTextOfLatestToast()));

        // A reload on reconnect that fails shows the form again, under the network dialog.
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof ProfileFragment) ((ProfileFragment) f).onNetworkStateChange(true);
        waitUntil(() -> ErrorDialogHelper.dialog != null && ErrorDialogHelper.dialog.isShowing());
        // The form stays shown with its loaded data under the error dialog.
        assertTrue(view.findViewById(R.id.activity_profile_mainLayout).isShown());
        assertEquals("09120000001", field(R.id.activity_profile_mobileNumber).getText().toString());
    }

    @Test
    public void linksOpenLotteryCodesAndTransactions() throws Exception {
        openProfileTab();
        // Each entry holds the link's view id, the tag it should stack under and the fragment
        // class it should open.
        Object[][] links = {{R.id.linearLotteryCode, "lottery", LotteryCodeFragment.class},
                {R.id.linearBankTransaction, "banktransactions", BankTransactionsFragment.class},
                {R.id.linearNonBankTransaction, "nonbanktransactions", NonBankTransactionsFragment.class}};
        for (Object[] link : links) {
            view.findViewById((Integer) link[0]).performClick();
            waitUntil(() -> {
                Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.container);
                // The fragment must be visible as well as present, meaning the transaction has
                // completed and its view is showing.
                return shown != null && shown.getClass() == link[2] && link[1].equals(shown.getTag()) && shown.isVisible();
            });
            home.onBackPressed();
            waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) == null);
        }
    }

    @Test
    public void logsOutAndTheNextStartShowsRegistration() throws Exception {
        openProfileTab();
        // The local database exists while the user is logged in.
        assertTrue(app.getDatabasePath("data_base").exists());
        view.findViewById(R.id.activity_profile_logoutButton).performClick();

        Intent restart = nextActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(home.isFinishing());
        // Logout clears the stored user id, deletes the database, finishes home and restarts at
        // the splash screen.
        assertEquals("", new SaranSharedPreference(app).getUserId());
        assertFalse(app.getDatabasePath("data_base").exists());

        // Started again without a user, the splash activity sends the user to registration.
        Robolectric.buildActivity(SplashActivity.class, restart).setup();
        assertEquals(RegisterActivity.class.getName(), nextActivity().getComponent().getClassName());
    }
}
