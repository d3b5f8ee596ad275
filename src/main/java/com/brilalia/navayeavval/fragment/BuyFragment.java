/*
 * Shows a purchase screen with a blinking arrow and a buy button that fetches a purchase link from
 * the app service and opens it. The blink runs on a java.util.Timer scheduled in onCreateView to
 * fire every second. Its task posts the drawable swap to the UI thread and then flips isArrowOn.
 * The timer is cancelled and replaced in onDestroyView and cancelled again in onDestroy, so each
 * created view gets its own schedule. Each tap on buy starts a GetBuyLink task. A failed reply
 * shows the network dialog, whose retry repeats the request and whose cancel goes back.
 */
package com.brilalia.navayeavval.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.core.AppService;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.model.StringResultModel;
import com.brilalia.navayeavval.util.CustomDialogs;
import com.brilalia.navayeavval.util.ErrorDialogHelper;

import java.util.Timer;
import java.util.TimerTask;

public class BuyFragment extends Fragment {

    View layout;
    ImageView imgArrow, imgBuy;
    private ImageView imgBack;
    /**
     * Holds which arrow image is due next. At the tick at time zero it is true, so the off image
     * is set and the flag becomes false; the tick at 1000 ms sets the on image, and so on.
     */
    boolean isArrowOn = true;
    Timer timer = new Timer();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_buy, container, false);
        imgArrow = (ImageView) layout.findViewById(R.id.imgArrow);
        imgBuy = (ImageView) layout.findViewById(R.id.imgBuy);

        imgBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task object is needed on each tap, because an AsyncTask instance can be
                // executed only once.
                new GetBuyLink().execute();
            }
        });

        imgBack = (ImageView) layout.findViewById(R.id.img_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // The first run comes at once (delay 0) and then every 1000 ms on the timer's own
        // background thread, which is why the image change is posted through runOnUiThread.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isArrowOn) {
                            imgArrow.setImageResource(R.drawable.ic_arrow_off);
                        } else {
                            imgArrow.setImageResource(R.drawable.ic_arrow_on);
                        }
                    }
                });
                isArrowOn = !isArrowOn;
            }
        }, 0, 1000);

        return layout;
    }

    @Override
    public void onDestroyView() {
        // Stops the blinking of this view; the next view blinks on a new Timer, since a cancelled
        // one cannot be scheduled again.
        timer.cancel();
        timer = new Timer();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // This cancels the fresh timer that onDestroyView left behind, so its thread does not
        // outlive the fragment.
        timer.cancel();
        super.onDestroy();
    }
    
    /**
     * Fetches the purchase link off the main thread. On success it opens the link as an
     * ACTION_VIEW intent limited to one browser package; on failure it shows the network dialog.
     */
    class GetBuyLink extends AsyncTask<Void, Void, Void> {
        Pair<StringResultModel, Integer> resultModelPair;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The pair holds the parsed reply and a status code, and the status code is compared
            // with AppService.STATUS_CODE_OK.
            resultModelPair = Core.getInstance().getAppService().getBuyLink();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Success here depends only on the status code. The result string is then parsed as
            // the URI to view.
            if (resultModelPair.second == AppService.STATUS_CODE_OK) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(resultModelPair.first.getResult()));
                // NEW_TASK lets the browser open in a task of its own.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setPackage("com.android.chrome");
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException ex) {
                    // Chrome is not installed; the link is not opened
                }
            } else {
                View.OnClickListener retryListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // CustomDialogs.dialog is the shared dialog that showNetworkDialog
                        // displayed. It is dismissed before a fresh task retries the request.
                        CustomDialogs.dialog.dismiss();
                        new GetBuyLink().execute();
                    }
                };
                View.OnClickListener cancelListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomDialogs.dialog.dismiss();
                        getActivity().onBackPressed();
                    }
                };
                ErrorDialogHelper.showNetworkDialog(getActivity(), retryListener, cancelListener);
            }
        }
    }
}
