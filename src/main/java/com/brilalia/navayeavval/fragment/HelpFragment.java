/*
 * Help screen for buying a package, with one back button and four channels: a purchase web page, a
 * USSD code dialed after asking for the call permission, a prefilled SMS, and a help web page. All
 * wiring happens in onCreateView. Each image gets a click listener that builds an Intent and
 * starts it, and the back image hands off to the activity's back handling. Both web links pin the
 * intent to a single browser package and catch ActivityNotFoundException, so if that package is
 * not installed the tap does nothing.
 */
package com.brilalia.navayeavval.fragment;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.activity.PermisionActivity;
import com.brilalia.navayeavval.util.PermisionUtils;

public class HelpFragment extends Fragment {

    View layout;
    ImageView imgBack, imgUSSD, imgSMS, imgSite, imgBuy;
    TextView txtTitle, txtDescription;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        layout = inflater.inflate(R.layout.fragment_help, container, false);
        imgBack = (ImageView) layout.findViewById(R.id.img_back);
        imgBuy = (ImageView) layout.findViewById(R.id.imgBuy);
        imgUSSD = (ImageView) layout.findViewById(R.id.imgUSSD);
        imgSMS = (ImageView) layout.findViewById(R.id.imgSMS);
        imgSite = (ImageView) layout.findViewById(R.id.imgSite);
        txtDescription = (TextView) layout.findViewById(R.id.txtDescription);
        txtTitle = (TextView) layout.findViewById(R.id.txt_title);

        // The title comes from a string resource; the description view is looked up but left with
        // its layout text.
        txtTitle.setText(R.string.help_package_purchase_incentive);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        imgBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setPackage limits the intent to that one browser package, so no chooser appears
                // and other browsers are not used.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/encouraging-package-buy"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage("com.android.chrome");

                // The empty catch means a missing browser package produces no message; the tap
                // just has no effect.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                }

            }
        });

        imgUSSD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A fresh helper is stored in the static PermisionActivity.permisionUtils field,
                // replacing any earlier one, and the grant and deny callbacks below are given to
                // it.
                PermisionActivity.permisionUtils = new PermisionUtils(getActivity());
                PermisionActivity.permisionUtils.requestPermisions(new String[]{Manifest.permission.CALL_PHONE}, new PermisionUtils.PermisionGrantListener() {
                    @Override
                    public void onPermisionGranted() {

                        // '#' is percent-encoded by Uri.encode to "%23", because an unencoded '#'
                        // in a tel: URI would begin the fragment part and be dropped from the
                        // dialed string.
                        String ussdCode = "*3080*4"+ Uri.encode("#");
                        Uri ussdUri =   Uri.parse("tel:"+ussdCode);
                        // ACTION_CALL dials at once without the dialer's confirmation step, which
                        // is why CALL_PHONE must be granted first.
                        startActivity(new Intent(Intent.ACTION_CALL, ussdUri));

                    }

                    @Override
                    public void onPermisionDenied() {
                        // On denial, only a long toast with a fixed message is shown, and no call
                        // is made.
                        Toast.makeText(getActivity() ,"\u0628\u0631\u0627\u06cc \u0627\u062c\u0631\u0627\u06cc \u06a9\u062f USSD \u062f\u0633\u062a\u0631\u0633\u06cc \u062f\u0627\u062f\u0647 \u0646\u0634\u062f", Toast.LENGTH_LONG).show();

                    }
                });


            }
        });
        imgSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SENDTO with an smsto: URI opens a messaging app addressed to 3080; the
                // "sms_body" extra prefills the text "4", and the user still sends it.
                Uri uri = Uri.parse("smsto:3080");
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
                smsIntent.putExtra("sms_body", "4");
                startActivity(smsIntent);
            }
        });
        imgSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as the purchase link: pinned to one browser package, opened in a
                // new task, with a missing package ignored.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://portal.example/help#"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage("com.android.chrome");

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                }
            }
        });

        return layout;
    }

    private Uri ussdToCallableUri(String ussd) {

        String uriString = "";

        if(!ussd.startsWith("tel:"))
            uriString += "tel:";

        for(char c : ussd.toCharArray()) {

            if(c == '#')
                uriString += Uri.encode("#");
            else
                uriString += c;
        }

        return Uri.parse(uriString);
    }
}
