/*
 * Lets the user pick a playlist from the list to receive one music id. A tap starts a background
 * AddToPlayList task, and the clicked flag blocks more taps until that task reports back. When the
 * server accepts, a tick animation dialog appears and the navigator clears the fragment. When it
 * reports a duplicate, a yes/no dialog can resend the same request with forceAdd set.
 */
package com.brilalia.navayeavval.adapter.SearchDataListAdpaters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.util.Pair;
import android.view.View;
import android.view.Window;

import com.airbnb.lottie.LottieAnimationView;
import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.activity.CoreActivity;
import com.brilalia.navayeavval.core.AppService;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.model.ItemResultModel;
import com.brilalia.navayeavval.model.StringResultModel;
import com.brilalia.navayeavval.util.Utils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SelectPlayListToAddMusicAdapter extends SearchDataListRecyclerAdapter {
    /**
     * The track every tapped playlist receives.
     */
    private final String musicId;
    // Guards against starting several add requests at once
    private AtomicBoolean clicked = new AtomicBoolean(false);
    /**
     * Kept in a field so the yes listener can close the dialog it belongs to.
     */
    private AlertDialog duplicateDialog;

    public SelectPlayListToAddMusicAdapter(Activity context, List<ItemResultModel> data, String musicID, FragmentManager fragmentManager) {
        super(context, data, fragmentManager);
        this.musicId = musicID;
    }

    @Override
    protected void performClick(int position) {
        // getAndSet returns the previous value: the first tap sees false and starts the request,
        // and every later tap sees true until onPostExecute resets it.
        if (!clicked.getAndSet(true)) {
            // Uses the filtered list, so the position refers to the row the user saw.
            ItemResultModel item = data.get(position);
            new AddToPlayList(item.getItemId(), musicId).execute();
        }
    }

    class AddToPlayList extends AsyncTask<Void, Void, Void> {

        private final String playListID;
        /**
         * Response body paired with the status code returned by the service.
         */
        private Pair<StringResultModel, Integer> result;
        String musicId;
        /**
         * False on the first attempt; set to true only for the retry started from the duplicate
         * dialog.
         */
        Boolean forceAdd = false;


        public AddToPlayList(String playListID, String musicId) {
            this.playListID = playListID;
            this.musicId = musicId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (activity instanceof CoreActivity) {
                ((CoreActivity) activity).getCoreProgressBar().setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the main thread; result is read in onPostExecute, which runs after this.
            result = Core.getInstance().getAppService().addMusicToPlayList(playListID, musicId, forceAdd);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (activity instanceof CoreActivity) {
                ((CoreActivity) activity).getCoreProgressBar().setVisibility(View.GONE);
            }
            // Reset before the result is checked, so taps are accepted again even while the
            // duplicate dialog is on screen.
            clicked.set(false);
            // Success needs both an OK status and an error field of "0".
            if (result.second == AppService.STATUS_CODE_OK && result.first.getError().equals("0")) {
                showSuccessDialog(activity);
                Core.getInstance().getNavigator().clearFragment(fragmentManager);
            } else if (result.first.getError() != null && result.first.getError().equals("error_duplicate")) {
                showDuplicateDialog(playListID);
            }
        }

        public void setForceAdd(Boolean forceAdd) {
            this.forceAdd = forceAdd;
        }
    }

    /**
     * Yes starts a new task for the same playlist with forceAdd true, then closes the dialog. No
     * re-enables taps.
     */
    private void showDuplicateDialog(final String playListID) {
        duplicateDialog = Utils.showYessNoDialog(activity, activity.getString(R.string.duplicate_music), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddToPlayList addToPlayListTask = new AddToPlayList(playListID, musicId);
                addToPlayListTask.setForceAdd(true);
                addToPlayListTask.execute();
                if (duplicateDialog != null && duplicateDialog.isShowing()) {
                    duplicateDialog.cancel();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked.set(false);
            }
        });
    }

    /**
     * Plays the tick animation at double speed and closes the dialog 500 ms after the animation
     * ends. Tapping main_layout closes it earlier.
     */
    private void showSuccessDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.NewDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.play_list_dialog);
        dialog.setCanceledOnTouchOutside(true);
        final LottieAnimationView icon = (LottieAnimationView) dialog.findViewById(R.id.tick);
        icon.setSpeed(2f);
        icon.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                icon.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                }, 500);
            }
        });

        dialog.findViewById(R.id.main_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // An exception from show is ignored, so the user then sees no confirmation.
        try {
            dialog.show();
        } catch (Exception e) {

        }
    }
}
