/*
 * Shows a singer's profile: title, bio in an expandable text, image, share and back buttons, and
 * rows of the singer's albums, songs and music videos. onCreateView reads the singer id from the
 * "id" argument and inflates and wires the views only when layout is still null, then starts
 * GetSingerPage. The task fetches the profile in the background, then on the main thread fills the
 * header, replaces id with the id the server returned, rebuilds vitrinResultList and calls
 * refreshItems. A failed fetch shows a network dialog whose retry starts a new task. The network
 * listener redraws the rows on reconnect and shows a dialog on disconnect.
 */
package com.brilalia.navayeavval.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.blogc.android.views.ExpandableTextView;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.activity.CoreActivity;
import com.brilalia.navayeavval.adapter.VitrinRecyclerAdapter;
import com.brilalia.navayeavval.core.AppService;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.fragment.MainTabsFragments.BrowseFragment;
import com.brilalia.navayeavval.model.ItemResultModel;
import com.brilalia.navayeavval.model.SingerProfileResultModel;
import com.brilalia.navayeavval.model.VitrinModel;
import com.brilalia.navayeavval.net.NetworkChangeReceiver;
import com.brilalia.navayeavval.util.CustomDialogs;
import com.brilalia.navayeavval.util.ErrorDialogHelper;
import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.LinkedList;
import java.util.List;

public class SingerFragment extends Fragment implements NetworkChangeReceiver.NetworkListener {

    public SingerFragment() {
        // Required empty public constructor
    }

    /**
     * Kept across onCreateView calls; once it is non-null, the views, listeners and first fetch
     * have already been set up.
     */
    protected View layout;
    /**
     * Starts empty, is set from the arguments, and is overwritten with the server's id after a
     * successful fetch; both the share link and any retry use its current value.
     */
    protected String id = "";
    List<VitrinModel.VitrinResult> vitrinResultList = new LinkedList<>();
    RecyclerView listView ;
    private MaterialRippleLayout rippleShare;
    private ImageView imgShare;
    private TextView txtTitle;
    private ImageView imgSinger;
    private ExpandableTextView txtMessage;
    private RelativeLayout rlMore;
    private ImageView imgUpDown;
    private ImageView imgBack;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // If there are no arguments, the exception is printed and id keeps its previous value.
            // If the key is missing, Bundle.getString returns null, and id becomes null.
            id = getArguments().getString("id");
        }catch (Exception ex){ex.printStackTrace();}

        // Only the first call inflates, registers the observer and starts the fetch. Later calls
        // return the same view, so a recreated view shows the data already loaded.
        if (layout == null) {
            layout = inflater.inflate(R.layout.fragment_singer, container, false);
            NetworkChangeReceiver.registerObserver(getContext(), this);

            rippleShare = (MaterialRippleLayout) layout.findViewById(R.id.ripple_add);
            rippleShare.setVisibility(View.VISIBLE);
            imgShare = (ImageView) layout.findViewById(R.id.img_add);
            imgShare.setImageResource(R.drawable.share_vd);
            imgShare.setColorFilter(getContext().getResources().getColor(R.color.colorPrimary));
            imgShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sharing does nothing while the title is empty, that is, before a successful
                    // load. Spaces in the title become hyphens, so id "12" with title "Ali Reza"
                    // gives a link ending in "/12/Ali-Reza".
                    if (!txtTitle.getText().toString().equals("")) {
                        String link = "http://musicapp.example/singer/s/" + id + "/" + txtTitle.getText().toString().replace(" ", "-");
                        Intent share = new Intent(android.content.Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_SUBJECT, "");
                        share.putExtra(Intent.EXTRA_TEXT, link);
                        startActivity(Intent.createChooser(share, getResources().getString(R.string.share_using)));
                    }
                }
            });

            txtTitle = (TextView) layout.findViewById(R.id.txt_title);
            imgSinger = (ImageView) layout.findViewById(R.id.singer_imageview);
            txtMessage = (ExpandableTextView) layout.findViewById(R.id.txtMessage);
            rlMore = (RelativeLayout) layout.findViewById(R.id.rlMore);

            // Expanding and collapsing take 750 ms, with an overshoot on expansion.
            txtMessage.setAnimationDuration(750L);
            txtMessage.setExpandInterpolator(new OvershootInterpolator());
            imgUpDown = (ImageView) layout.findViewById(R.id.imgUpDown);

            rlMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The arrow follows the text state: down after collapsing, up after expanding.
                    if (txtMessage.isExpanded()) {
                        txtMessage.collapse();
                        imgUpDown.setImageResource(R.drawable.ic_down_gray);
                    } else {
                        txtMessage.expand();
                        imgUpDown.setImageResource(R.drawable.ic_up_gray);
                    }
                }
            });

            imgBack = (ImageView) layout.findViewById(R.id.img_back);
            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the activity's back handling, the same action the error dialog's cancel
                    // button takes.
                    getActivity().onBackPressed();
                }
            });

            // Runs on AsyncTask's default executor, not through Utils.runOnExecutor as the tab
            // fragments do.
            new GetSingerPage().execute();
        }
        return layout;
    }


    /**
     * Returns the list GetSingerPage fills, and refreshItems draws from it.
     */
    protected List<VitrinModel.VitrinResult> getvitrinResults() {
        return vitrinResultList;
    }

    /**
     * Unlike BrowseFragment.getVitrinResult, this takes a plain item list, does no status check
     * and never returns null. Its callers check for a non-empty list first.
     */
    public static VitrinModel.VitrinResult getVitrinResult(List<ItemResultModel> resultModels, String title, String action, int type, String itemAction) {
            VitrinModel.VitrinResult vitrinResult = new VitrinModel.VitrinResult();
            vitrinResult.setId("-1");
            vitrinResult.setAction(action);
            vitrinResult.setType(type);
            vitrinResult.setTitle(title);
            vitrinResult.setItems(BrowseFragment.toVitrinResultItem(resultModels, itemAction));
            return vitrinResult;
    }

    @Override
    public void onNetworkStateChange(boolean connectionState) {
        // A reconnect only redraws from the list already loaded and does not fetch again. After a
        // failed first fetch the list is empty, so nothing changes.
        if (connectionState) {
            refreshItems();
        } else {
            ErrorDialogHelper.showNetworkDialog(getActivity());
        }
    }


    public void refreshItems() {
        List<VitrinModel.VitrinResult> vitrinResults = getvitrinResults();
        // Needs a non-empty list with a non-null first row and an existing layout; otherwise the
        // RecyclerView is left untouched.
        if (vitrinResults != null && vitrinResults.size() > 0 && vitrinResults.get(0) != null && layout!=null) {
            try {
                listView = (RecyclerView) layout.findViewById(R.id.fragment_singer_list_recyclerView);
                // getTitleMode() is true here; a subclass can override it to change how the
                // adapter titles rows.
                listView.setAdapter(new VitrinRecyclerAdapter((CoreActivity) getActivity(), vitrinResults, getFragmentManager(), getTitleMode()));
                listView.setHasFixedSize(true);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                listView.setLayoutManager(mLayoutManager);
                listView.setNestedScrollingEnabled(false);
                listView.setItemAnimator(new DefaultItemAnimator());

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    protected boolean getTitleMode() {
        return true;
    }


    class GetSingerPage extends AsyncTask<Void, Void, Void> {
        Pair<SingerProfileResultModel, Integer> resultModelPair;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Fetches with the current id: the argument on the first run, and the server's id on a
            // retry after a success.
            resultModelPair = Core.getInstance().getAppService().getSingerProfile(id);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The user may have left the page while the request ran; Glide needs its activity.
            if (!isAdded())
                return;

            // Only the status code is checked here, not the model's error string as in
            // BrowseFragment's helpers.
            if (resultModelPair.second == AppService.STATUS_CODE_OK) {
                txtTitle.setText(resultModelPair.first.getResult().getSinger().getTitle());
                // The bio is parsed as HTML before it is shown.
                txtMessage.setText(Html.fromHtml(resultModelPair.first.getResult().getSinger().getBio()));
                RequestOptions requestOptions = new RequestOptions()
                        .placeholder(R.drawable.gener_background);

                Glide.with(getActivity())
                        .load(resultModelPair.first.getResult().getSinger().getImage())
                        .apply(requestOptions)
                        .into(imgSinger);

                // Later share links and retries use the id the server returned.
                id = resultModelPair.first.getResult().getSinger().getId();

                // The arrow appears only when the bio has text.
                if (!txtMessage.getText().toString().equals(""))
                    imgUpDown.setVisibility(View.VISIBLE);


                if (isAdded()) {
                    vitrinResultList.clear();

                    // Rows are added in album, song, music video order, each only if its list is
                    // present and non-empty. Items keep their own actions. For example, no albums,
                    // 4 songs and no videos give one row of 4. If all three are empty,
                    // refreshItems changes nothing.
                    if(resultModelPair.first.getResult().getAlbum() != null && resultModelPair.first.getResult().getAlbum().size()>0)
                        vitrinResultList.add(getVitrinResult(resultModelPair.first.getResult().getAlbum(), getString(R.string.profile_albums), "albums_page", 2, null));

                    if(resultModelPair.first.getResult().getMusic() != null && resultModelPair.first.getResult().getMusic().size()>0)
                        vitrinResultList.add(getVitrinResult(resultModelPair.first.getResult().getMusic(), getString(R.string.profile_musics), "music_page", 2, null));

                    if(resultModelPair.first.getResult().getMusicvideo() != null && resultModelPair.first.getResult().getMusicvideo().size()>0)
                        vitrinResultList.add(getVitrinResult(resultModelPair.first.getResult().getMusicvideo(), getString(R.string.profile_musicvideo), "musicvideo", 2, null));

                    refreshItems();
                }
            }else{
                // Both buttons first dismiss the shared static CustomDialogs.dialog. Retry then
                // starts a fresh task, and cancel leaves the page.
                View.OnClickListener retryListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CustomDialogs.dialog.dismiss();
                        new GetSingerPage().execute();
                    }
                };
                View.OnClickListener cancelListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CustomDialogs.dialog.dismiss();
                        getActivity().onBackPressed();
                    }
                };

                ErrorDialogHelper.showNetworkDialog(getActivity(), retryListener, cancelListener);
            }//try again
        }
    }
}
