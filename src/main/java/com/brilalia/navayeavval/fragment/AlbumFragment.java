/*
 * Loads and shows one album, chosen by the "id" fragment argument. onCreateView inflates the
 * layout once and keeps it in `layout`. It then binds the views in initView and starts
 * GetAlbumData with GET_ALBUM. The background step stores the service reply in
 * albumModelIntegerPair. onPostExecute then fills in the texts, prices, buttons and lists, or
 * shows a network dialog whose retry starts a new task. While the request runs, the activity's
 * shared progress bar is shown and the content is hidden. The static album_id and getAlbumData
 * fields hold the latest id and task across all instances.
 */
package com.brilalia.navayeavval.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.activity.CoreActivity;
import com.brilalia.navayeavval.adapter.AlbumSongsRecyclerAdapter;
import com.brilalia.navayeavval.adapter.GalleryRecyclerAdapter;
import com.brilalia.navayeavval.adapter.VitrinRecyclerAdapter;
import com.brilalia.navayeavval.core.AppService;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.model.AlbumModel;
import com.brilalia.navayeavval.util.CustomDialogs;
import com.brilalia.navayeavval.util.ErrorDialogHelper;
import com.brilalia.navayeavval.util.Utils;
import com.bumptech.glide.Glide;

public class AlbumFragment extends Fragment {

    /**
     * GetAlbumData acts only on GET_ALBUM. With any other flag, its three steps run but change
     * nothing.
     */
    static final int GET_ALBUM = 0;
    static final int SEND_COMMENT = 1;
    static final int GET_COMMENT = 2;
    static final int SET_RATING = 3;
    View layout;
    /**
     * Static, so it holds the id of the album whose view was created most recently. That album is
     * not always the one on screen.
     */
    public static String album_id;
    /**
     * first is the parsed album and second is the status compared with AppService.STATUS_CODE_OK.
     * It is written on the background thread, then read in onPostExecute and later in the click
     * listeners.
     */
    Pair<AlbumModel, Integer> albumModelIntegerPair;
    String id;
    /**
     * Static, and replaced each time a request starts, including on retry from the error dialog.
     */
    static GetAlbumData getAlbumData;
    RecyclerView vitrinRecycler;
    RecyclerView musicList;
    RecyclerView galleryRecycler;
    LinearLayout mainLinear;
    ProgressBar progressBar;
    TextView title;
    TextView detail;
    TextView txt_title, artist;

    TextView price;
    TextView priceDC;

    ImageView image;
    RelativeLayout imageLayer;
    ImageView buttonBio;
    ImageView buttonShare;
    ImageView buttonCart;
    ImageView img_back;


    public AlbumFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        Log.d("aaaaa", "hiiii");
        // The inflated view is cached. When the fragment is shown again, for example after
        // returning from the back stack, the same filled view is returned and no new request is
        // made.
        if (layout == null) {
            layout = inflater.inflate(R.layout.fragment_album, container, false);

            Log.d("AlbumFragment", "AlbumFragment");

            // The arguments must be set and must hold "id". getArguments() returns null when none
            // were set, so this call would then throw.
            id = getArguments().getString("id");
            album_id = id;
            initView();

            // Started only after initView, because onPreExecute uses mainLinear and progressBar,
            // which are set there.
            getAlbumData = new GetAlbumData(GET_ALBUM);
            getAlbumData.execute();
        }
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((CoreActivity) getActivity()).setTitle("آلبوم");

    }

    /**
     * Looks up every view from `layout`, so it must run after inflation and while the host is a
     * CoreActivity, because of the cast.
     */
    void initView() {

        // This progress bar belongs to the activity, not this layout. It is hidden again on
        // success, on cancel, or when the reply comes after this fragment has left.
        progressBar = ((CoreActivity) getActivity()).getCoreProgressBar();

        mainLinear = (LinearLayout) layout.findViewById(R.id.fragment_album_mainLayout);
        title = (TextView) layout.findViewById(R.id.fragment_album_title);
        detail = (TextView) layout.findViewById(R.id.fragment_album_detail);
        artist = (TextView) layout.findViewById(R.id.fragment_album_artist);
        price = (TextView) layout.findViewById(R.id.fragment_album_price);
        priceDC = (TextView) layout.findViewById(R.id.fragment_album_priceDC);
        image = (ImageView) layout.findViewById(R.id.album_fragment_row_image);
        imageLayer = (RelativeLayout) layout.findViewById(R.id.album_fragment_row_image_layer);

        buttonBio = (ImageView) layout.findViewById(R.id.fragment_album_imageBio);
        buttonShare = (ImageView) layout.findViewById(R.id.fragment_album_imageShare);
        buttonCart = (ImageView) layout.findViewById(R.id.fragment_album_imageCart);
        musicList = (RecyclerView) layout.findViewById(R.id.fragment_album_songs);
        galleryRecycler = (RecyclerView) layout.findViewById(R.id.fragment_album_galleryRecycler);
        vitrinRecycler = (RecyclerView) layout.findViewById(R.id.fragment_album_vitrin);
        // The listener on the songs list only writes a log line.
        musicList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("onVitrinClicked", "hiiii99999");
            }
        });

        txt_title = (TextView) layout.findViewById(R.id.txt_title);

        img_back = (ImageView) layout.findViewById(R.id.img_back);

        // The back arrow hands off to the activity's own back handling.
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });





    }

    /**
     * Reads and writes the fragment's fields directly, so it must run while the fragment's views
     * exist. A task object can only be executed once, so each load creates a new one.
     */
    class GetAlbumData extends AsyncTask<Void, Void, Void> {

        int flag;

        public GetAlbumData(int flag) {
            this.flag = flag;
        }

        @Override
        protected void onPreExecute() {
            // Hides the old content and shows the spinner before the request starts.
            if (flag == GET_ALBUM) {
                mainLinear.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (flag == GET_ALBUM) {
                // Runs off the main thread and stores its result in the outer field, which
                // onPostExecute reads afterwards.
                albumModelIntegerPair = Core.getInstance().getAppService().getAlbumDetail(id);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The fragment may have been detached while the request ran. In that case
            // getActivity() would be null, so nothing is touched but the activity's progress bar.
            if (!isAdded() && flag == GET_ALBUM)
                progressBar.setVisibility(View.INVISIBLE);
            if (isAdded() && flag == GET_ALBUM) {

                if (albumModelIntegerPair.second == AppService.STATUS_CODE_OK) {

                    txt_title.setText(Utils.fromHtml(albumModelIntegerPair.first.getResult().getTitle()));

                    title.setText(Utils.fromHtml(albumModelIntegerPair.first.getResult().getTitle()));
                    detail.setText(Utils.fromHtml(albumModelIntegerPair.first.getResult().getDetail()));
                    artist.setText(albumModelIntegerPair.first.getResult().getSinger_title());

                    // The price is shown only when it is not "-1" and the album is not purchased.
                    // For example, "50000" on an unpurchased album becomes "50000 تومان" and is
                    // drawn struck through. Otherwise the text is cleared.
                    if (!albumModelIntegerPair.first.getResult().getPrice().equals("-1") &&
                            !albumModelIntegerPair.first.getResult().isPurchased()) {
                        price.setText(albumModelIntegerPair.first.getResult().getPrice() + " تومان");
                        price.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        if(albumModelIntegerPair.first.getResult().isPurchased()){
                            price.setText("");
                        }else {
                            price.setText("");
                        }
                    }

                    // The discounted price follows the same "-1" and purchased rule. It is passed
                    // through Utils.fromHtml and is not struck through.
                    if (!albumModelIntegerPair.first.getResult().getDc_price().equals("-1") &&
                            !albumModelIntegerPair.first.getResult().isPurchased()) {
                        priceDC.setText(Utils.fromHtml(albumModelIntegerPair.first.getResult().getDc_price() + " تومان"));
                    } else {
                        priceDC.setText("");
                    }

                    // Opens BioFragment with the singer's image, title and bio under the keys
                    // "image", "title" and "desc". The navigator adds it with the tag "bio".
                    buttonBio.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BioFragment bioFragment = new BioFragment();

                            Bundle bundle = new Bundle();
                            bundle.putString("image", albumModelIntegerPair.first.getResult().getSinger_image());
                            bundle.putString("title", albumModelIntegerPair.first.getResult().getSinger_title());
                            bundle.putString("desc", albumModelIntegerPair.first.getResult().getSinger_bio());

                            bioFragment.setArguments(bundle);

                            Core.getInstance().getNavigator().beginTransaction(bioFragment, "bio", getFragmentManager());
                        }
                    });


                    albumModelIntegerPair.first.getResult().isPurchased();

                    // The cart button is hidden. Its listener would only show a Snackbar message.
                    buttonCart.setVisibility(View.GONE);
                    buttonCart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Snackbar.make(layout, "دسترسی به درگاه بانکی امکان پذیر نمی باشد", Snackbar.LENGTH_LONG).show();
                        }
                    });
                    // Shares four lines of plain text through ACTION_SEND: singer, album title,
                    // detail and share text, each passed through Utils.fromHtml.
                    buttonShare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent();
                            i.setAction(Intent.ACTION_SEND);
                            i.putExtra(Intent.EXTRA_TEXT,
                                    Utils.fromHtml(albumModelIntegerPair.first.getResult().getSinger_title()) + "\n" +
                                    Utils.fromHtml(albumModelIntegerPair.first.getResult().getTitle()) + "\n" +
                                    Utils.fromHtml(albumModelIntegerPair.first.getResult().getDetail()) + "\n" +
                                            Utils.fromHtml(albumModelIntegerPair.first.getResult().getShare())
                            );
                            i.setType("text/plain");
                            startActivity(i);
                        }
                    });

                    // Besides the music list, the song adapter receives the album image and the
                    // singer title.
                    musicList.setAdapter(new AlbumSongsRecyclerAdapter(
                            (CoreActivity) getActivity(),
                            albumModelIntegerPair.first.getResult().getMusic(),
                            getFragmentManager(),
                            albumModelIntegerPair.first.getResult().getImage(),
                            albumModelIntegerPair.first.getResult().getSinger_title()
                    ));
                    musicList.setHasFixedSize(true);
                    musicList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                    // Nested scrolling is turned off for each list set up here, as it is for the
                    // vitrin and gallery lists below.
                    musicList.setNestedScrollingEnabled(false);
                    musicList.setItemAnimator(new DefaultItemAnimator());
                    // The vitrin list gets an adapter only when the reply has vitrin data.
                    // Otherwise it stays without one.
                    if (albumModelIntegerPair.first.getResult().getVitrin() != null) {
                        vitrinRecycler.setAdapter(new VitrinRecyclerAdapter((CoreActivity) getActivity(), albumModelIntegerPair.first.getResult().getVitrin(), getFragmentManager(), false));
                        vitrinRecycler.setHasFixedSize(true);
                        vitrinRecycler.setNestedScrollingEnabled(false);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                        vitrinRecycler.setLayoutManager(linearLayoutManager);
                        vitrinRecycler.setItemAnimator(new DefaultItemAnimator());
                    }

                    try {
                        // There are three gallery cases. With no gallery or an empty one, the list
                        // is hidden. With exactly one image, the list is hidden and Glide loads
                        // that image into `image`. With two or more, they are shown in a
                        // horizontal list. Any exception is printed, so the content below is still
                        // revealed.
                        if (albumModelIntegerPair.first.getResult().getGallery() != null &&
                                albumModelIntegerPair.first.getResult().getGallery().size() > 0) {
                            if (albumModelIntegerPair.first.getResult().getGallery().size() > 1) {
                                galleryRecycler.setAdapter(new GalleryRecyclerAdapter(getActivity(), albumModelIntegerPair.first.getResult().getGallery()));
                                galleryRecycler.setHasFixedSize(true);
                                galleryRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                                galleryRecycler.setItemAnimator(new DefaultItemAnimator());
                                galleryRecycler.setNestedScrollingEnabled(false);
                            } else {
                                // A single gallery image is shown directly instead of in the list
                                galleryRecycler.setVisibility(View.GONE);

                                try {
                                    Glide.with(getActivity())
                                            .load(albumModelIntegerPair.first.getResult().getGallery().get(0).getImage())
                                            .into(image);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        } else {
                            galleryRecycler.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The content is revealed and the spinner hidden only after every part above
                    // is bound.
                    mainLinear.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                } else {

                    // Retry closes the shared dialog and starts a fresh GetAlbumData task, because
                    // the finished one cannot run again.
                    View.OnClickListener onClickListenerPositive = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomDialogs.dialog.dismiss();
                            getAlbumData = new GetAlbumData(GET_ALBUM);
                            getAlbumData.execute();
                        }
                    };

                    // Cancel restores the content, hides the spinner, closes the dialog and pops
                    // the back stack to leave the album screen.
                    View.OnClickListener onClickListenerCancel = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mainLinear.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.INVISIBLE);

                            CustomDialogs.dialog.dismiss();
                            getFragmentManager().popBackStack();
                        }
                    };

                    ErrorDialogHelper.showNetworkDialog(getContext(), onClickListenerPositive, onClickListenerCancel);
                }
            }

        }
    }
}
