/*
 * Shows a list of showcase entries as image-and-title rows and turns a tap on an entry into
 * navigation. A click goes through a chain of static onVitrinClicked overloads that fill in
 * defaults and meet in one private dispatcher. Based on the action string, the dispatcher either
 * opens a player activity or pushes a fragment through the Core navigator. Entries without a
 * usable id are routed by action alone to page-level screens. The dispatcher reads and writes
 * shared state: Core's data holder and the static lastPlayList fields of the two playlist
 * fragments, so later screens see the current playlist id, recently played album id and my-music
 * session flag it leaves behind.
 */
package com.brilalia.navayeavval.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.activity.CoreActivity;
import com.brilalia.navayeavval.activity.HomeActivity;
import com.brilalia.navayeavval.activity.MusicPlayerActivity;
import com.brilalia.navayeavval.activity.MusicVideoPlayerActivity;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.fragment.AlbumFragment;
import com.brilalia.navayeavval.fragment.BuyFragment;
import com.brilalia.navayeavval.fragment.HelpFragment;
import com.brilalia.navayeavval.fragment.LotteryCodeFragment;
import com.brilalia.navayeavval.fragment.MainTabsFragments.SearchFragment;
import com.brilalia.navayeavval.fragment.MyMusic.AdminCategoryItemsFragment;
import com.brilalia.navayeavval.fragment.MyMusic.AdminPlayListFragment;
import com.brilalia.navayeavval.fragment.MyMusic.RecentlyPlayedMusicListFragment;
import com.brilalia.navayeavval.fragment.MyMusic.UserPlayListFragment;
import com.brilalia.navayeavval.fragment.SingerFragment;
import com.brilalia.navayeavval.model.AlbumMusicModel;
import com.brilalia.navayeavval.model.ItemResultModel;
import com.brilalia.navayeavval.model.VitrinModel;
import com.brilalia.navayeavval.util.DownloadHelperAsync;
import com.bumptech.glide.Glide;

import java.util.LinkedList;
import java.util.List;

import spencerstudios.com.bungeelib.Bungee;

/**
 * Binds one row per VitrinResultItem; the constructor keeps the caller's list itself, so changes
 * to it appear only after the caller notifies the adapter.
 */
public class VitrinCompetitionRecyclerAdapter extends RecyclerView.Adapter<VitrinCompetitionRecyclerAdapter.ViewHolder> {

    /**
     * Used as the Glide and inflater context and passed on to the click dispatcher, which starts
     * activities from it.
     */
    CoreActivity activity;
    List<VitrinModel.VitrinResultItem> items;
    /**
     * Handed to every fragment transaction started from a row click.
     */
    FragmentManager fragmentManager;


    public VitrinCompetitionRecyclerAdapter(CoreActivity activity, List<VitrinModel.VitrinResultItem> items, FragmentManager fragmentManager) {
        this.activity = activity;
        this.items = items;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public VitrinCompetitionRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // attachToRoot is false so the RecyclerView attaches the row itself, while the parent
        // still supplies layout params.
        View v = inflater.inflate(R.layout.vitrin_competition_row, parent, false);
        return new VitrinCompetitionRecyclerAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(VitrinCompetitionRecyclerAdapter.ViewHolder holder, final int position) {
        // Any exception while binding is printed and swallowed, so one bad item cannot crash the
        // whole list.
        try {
            holder.title.setText((items.get(position).getTitle()));
            Glide.with(activity).load(items.get(position).getImage()).into(holder.imageView);
            // Only the image reacts to taps; the listener is set again on each bind so a recycled
            // holder dispatches for the item it now shows.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onVitrinClicked(items.get(position), activity, fragmentManager);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Entry point for list items that carry a playlist id and a my-music index; the item itself is
     * forwarded so the playlist branch can read its second image. Podcast actions pass -1 instead
     * of the stored index, so they never mark a my-music session.
     */
    public static void onVitrinClicked(ItemResultModel itemResultModel, Activity activity, FragmentManager fragmentManager) {
        onVitrinClicked(itemResultModel.getAction(),
                itemResultModel.getItemId(),
                itemResultModel.getTitle(),
                itemResultModel.getPlayListID(),
                "podcast".equals(itemResultModel.getAction()) ? -1 : itemResultModel.getFromMyMusicIndex(),
                itemResultModel,
                activity,
                fragmentManager);
    }

    /**
     * Showcase results carry no playlist or index, so the shorter overloads start them with an
     * empty playlist id, index -1 and a null item object.
     */
    public static void onVitrinClicked(VitrinModel.VitrinResult vitrinResult, Activity activity, FragmentManager fragmentManager) {
        onVitrinClicked(vitrinResult.getAction(), vitrinResult.getId(), vitrinResult.getTitle(), activity, fragmentManager);
    }

    public static void onVitrinClicked(VitrinModel.VitrinResultItem vitrinResultitem, Activity activity, FragmentManager fragmentManager) {
        onVitrinClicked(vitrinResultitem.getAction(), vitrinResultitem.getId(), vitrinResultitem.getTitle(), activity, fragmentManager);
    }

    public static void onVitrinClicked(String action, String id, String title, final Activity activity, FragmentManager fragmentManager) {
        onVitrinClicked(action, id, title, "", activity, fragmentManager);
    }

    /**
     * Index -1 here means the session flag is set to false if a music item is opened.
     */
    public static void onVitrinClicked(String action, String id, String title, String playListID, final Activity activity, FragmentManager fragmentManager) {
        onVitrinClicked(action, id, title, playListID, -1, activity, fragmentManager);
    }


    /**
     * Central dispatcher: logs its inputs, updates the shared playlist state, then picks one
     * branch by exact action match. Playback actions start an activity; the other actions build a
     * fragment with an id and title bundle and hand it to the navigator.
     */
    private static void onVitrinClicked(String action, String id, String title, String playListID, long fromMyMusic, final Object itemObj, final Activity activity, FragmentManager fragmentManager) {
        Log.d("onVitrinClicked_id", "" + id);
        Log.d("onVitrinClicked_title", "" + title);
        Log.d("onVitrinClicked_action", "" + action);
        Log.d("onVitrinClickedplayList", "" + playListID);
        Log.d("onVitrinClickedfromMyM", "" + fromMyMusic);
        // A non-empty playlist id becomes current only while one of the two playlist screens has a
        // loaded playlist.
        if(playListID != null && !playListID.equals("") && (UserPlayListFragment.lastPlayList != null || AdminPlayListFragment.lastPlayList != null))
            setPlayerListID(playListID);

        // Ids null, empty, "-1" or "0" mean a page link rather than a content item, so routing
        // goes to checkNavigators by action and nothing after this runs.
        if (id == null || id.equals("-1") || id.equals("0") || id.equals("")) {
            checkNavigators(action, id, title, activity, fragmentManager);
            return;
        }

        Log.d("onVitrinClicked_isPlay", "1");

        if (action.equals("music") || action.equals("podcast")) {
            Log.d("onVitrinClicked_isPlay", "2");


            // Drop the current playlist if the item isn't part of the last opened playlist
            if ((playListID != null && playListID.equals("")) || !Core.getInstance().getDataHolder().getCurrentPlayListID().equals("")) {
                if (UserPlayListFragment.lastPlayList != null || AdminPlayListFragment.lastPlayList != null) {
                    boolean isPlay = false;
                    if (UserPlayListFragment.lastPlayList != null) {
                        List<ItemResultModel> list = UserPlayListFragment.lastPlayList.first.getResult();
                        for (ItemResultModel itemResultModel : list) {
                            if (id.equals(itemResultModel.getItemId())) {
                                isPlay = true;
                                break;
                            }
                        }
                    }

                    if (AdminPlayListFragment.lastPlayList != null) {
                        List<ItemResultModel> list = AdminPlayListFragment.lastPlayList.first.getResult();
                        for (ItemResultModel itemResultModel : list) {
                            if (id.equals(itemResultModel.getItemId())) {
                                isPlay = true;
                                break;
                            }
                        }
                    }

                    if (!isPlay) {
                        setPlayerListID("");
                    }
                    Log.d("onVitrinClicked_isPlay", "" + isPlay);
                }
            }

            // The recently played album keeps its album id only if this id appears in the first
            // showcase of that album; otherwise the album id is cleared.
            boolean isHaveVitrin = false;
            AlbumMusicModel recentlyPlayed = Core.getInstance().getDataHolder().getRecentlyPlayed();
            if (recentlyPlayed != null && recentlyPlayed.getAlbumID() != null && !recentlyPlayed.getAlbumID().equals("")) {
                for (VitrinModel.VitrinResultItem item : recentlyPlayed.getVitrin().get(0).getItems()) {
                    if (id.equals(item.getId())) {
                        isHaveVitrin = true;
                        break;
                    }
                }
                if (!isHaveVitrin)
                    recentlyPlayed.setAlbumID("");
            }

            final Intent intent = new Intent(activity, MusicPlayerActivity.class);
            intent.putExtra("id", id);
            // Set before the activity starts so the player sees it; -1 gives false, 0 or more
            // gives true.
            setIsInMyMusicSessionInDataHolder(fromMyMusic);
            activity.startActivity(intent);
            Bungee.slideUp(activity);
        }

        else if (action.equals("musicvideo")) {
            Log.d("onVitrinClicked", "MUSICVIDEO");
            Log.d("onVitrinClicked", "" + activity);
            // Music videos always end the my-music session.
            Core.getInstance().getDataHolder().setIsInMyMusicSession(false);
            final Intent intent = new Intent(activity, MusicVideoPlayerActivity.class);
            intent.putExtra("id", id);
            activity.startActivity(intent);
            Bungee.slideUp(activity);
        }
        else if (action.equals("singer")) {
            // Singer, album, category and user playlist screens all get an id bundle and the
            // four-argument transaction with true.
            SingerFragment singerFragment = new SingerFragment();
            Bundle bundle = new Bundle();
            bundle.putString("id", id);
            singerFragment.setArguments(bundle);
            Core.getInstance().getNavigator().beginTransaction(singerFragment, "singer", fragmentManager, true);
        }

        else if (action.equals("album")) {
            AlbumFragment albumFragment = new AlbumFragment();
            Bundle bundle = new Bundle();
            bundle.putString("id", id);
            albumFragment.setArguments(bundle);
            Core.getInstance().getNavigator().beginTransaction(albumFragment, "album", fragmentManager, true);
        }
        else if (action.equals("genre")) {
            // Genre opens the search screen with type "genre", the genre id and title, using the
            // three-argument transaction.
            SearchFragment searchFragment = new SearchFragment();
            Bundle bundle = new Bundle();
            bundle.putString("type", "genre");
            searchFragment.setArguments(bundle);
            bundle.putString("id", id);
            bundle.putString("title", title);
            Core.getInstance().getNavigator().beginTransaction(searchFragment, "search", fragmentManager);

        }
        else if (action.equals("admin_category_item") || action.equals("playlistFolder")) {
            AdminCategoryItemsFragment adminCategoryItemsFragment = new AdminCategoryItemsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("id", id);
            bundle.putString("title", title);
            adminCategoryItemsFragment.setArguments(bundle);
            Core.getInstance().getNavigator().beginTransaction(adminCategoryItemsFragment, "search", fragmentManager, true);
        } else if (action.equals("admin_play_list_item") || action.equals("playlist")) {
            AdminPlayListFragment adminPlayListFragment = new AdminPlayListFragment();
            Bundle bundle = new Bundle();
            // Only an ItemResultModel source supplies page_image; other paths pass a null item, so
            // the bundle has no such key.
            if (itemObj instanceof ItemResultModel)
                bundle.putString("page_image", ((ItemResultModel) itemObj).getImage2());
            bundle.putString("id", id);
            bundle.putString("title", title);
            adminPlayListFragment.setArguments(bundle);
            // The last flag is true for "admin_play_list_item" and false for "playlist".
            Core.getInstance().getNavigator().beginTransaction(adminPlayListFragment, "search", fragmentManager, action.equals("admin_play_list_item"));

        } else if (action.equals("user_play_list_item")) {
            UserPlayListFragment userPlayListFragment = new UserPlayListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("id", id);
            bundle.putString("title", title);
            userPlayListFragment.setArguments(bundle);
            Core.getInstance().getNavigator().beginTransaction(userPlayListFragment, "search", fragmentManager, true);

        } else if (action.equals("add_to_play_list")) {
            UserPlayListFragment userPlayListFragment = new UserPlayListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("id", id);
            bundle.putString("title", title);
            userPlayListFragment.setArguments(bundle);
            Core.getInstance().getNavigator().beginTransaction(userPlayListFragment, "search", fragmentManager);

        }
    }

    private static void onVitrinClicked(String action, String id, String title, String playListID, long fromMyMusic, Activity activity, FragmentManager fragmentManager) {

        // Fills in a null item object for callers that have only plain values.
        onVitrinClicked(action, id, title, playListID, fromMyMusic, null, activity, fragmentManager);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Looks up the row's image and title views once per inflated row, so binding only sets values.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView title;


        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.vitrin_image);
            title = (TextView) itemView.findViewById(R.id.vitrin_competition_row_text);
        }
    }

    /**
     * Keeps albums whose local file exists and that pass decideToBeAdded, and calls delete on each
     * album whose file is missing. Returns a new list without changing the input; an empty input
     * gives an empty result.
     */
    public static List<AlbumMusicModel> validatePath(List<AlbumMusicModel> albumMusicModels) {
        List<AlbumMusicModel> readyToShow = new LinkedList<>();
        for (AlbumMusicModel album : albumMusicModels) {
            if (DownloadHelperAsync.getLocalFile(album).exists()) {
                if (decideToBeAdded(album))
                    readyToShow.add(album);
            } else {
                album.delete();
            }
        }
        return readyToShow;
    }

    protected static boolean decideToBeAdded(AlbumMusicModel album) {
        // Only the exact string "0" counts; any other value, such as "1", leaves the album out.
        return album.getIsPodcast().equals("0");
    }

    private static void setFromMyMusicIndex(String musicID, long index) {

        AlbumMusicModel recentAlbum = Core.getInstance().getDataHolder().getRecentlyPlayed();
        if (recentAlbum != null && recentAlbum.getMusicID().equals(musicID)) {
            recentAlbum.setFromMyMusicIndex(index);
        }
    }

    /**
     * An empty string means no current playlist; the dispatcher passes it when the item is not in
     * a loaded playlist.
     */
    public static void setPlayerListID(String playListId) {
        Core.getInstance().getDataHolder().setCurrentPlayListID(playListId);

    }

    public static void setIsInMyMusicSessionInDataHolder(long index) {
        // Example: index 3 marks a my-music session, while -1 from podcasts or showcase clicks
        // clears it.
        Core.getInstance().getDataHolder().setIsInMyMusicSession(index >= 0);
    }

    /**
     * Routes id-less clicks to list and page screens by action name alone, with the title as the
     * only argument carried.
     */
    private static void checkNavigators(String action, String page_id, String title, Activity activity, FragmentManager fragmentManager) {
        Log.d("checkNavigators", action);


        // Most cases build a search fragment with a type key and title; others delegate to static
        // show helpers. Actions matching no case, such as "podcast", fall through with no effect.
        switch (action) {
            // Three action names share the music listing.
            case "music_page":
            case "signer":
            case "singer":
                SearchFragment.showMusicInContainer(fragmentManager, title);
                break;
            case "albums_page":
            case "album":
                SearchFragment albumSearch = new SearchFragment();
                Bundle albumBundle = new Bundle();
                albumBundle.putString("type", "album");
                albumBundle.putString("title", title);
                albumSearch.setArguments(albumBundle);

                Core.getInstance().getNavigator().beginTransaction(albumSearch, "search", fragmentManager);
                break;
            case "musicvideo":
                SearchFragment searchFragment = new SearchFragment();
                Bundle bundle = new Bundle();
                bundle.putString("type", "musicvideo");
                bundle.putString("title", title);
                searchFragment.setArguments(bundle);
                Core.getInstance().getNavigator().beginTransaction(searchFragment, "search", fragmentManager);
                break;
            case "podcast_page":
                SearchFragment.showPodcastPageFragment(fragmentManager, title);
                break;
            case "awadio_play_list_page":
                SearchFragment awadioSearch = new SearchFragment();
                Bundle awadioBundle = new Bundle();
                awadioBundle.putString("type", "awadio_play_list_page");
                awadioBundle.putString("title", title);
                awadioSearch.setArguments(awadioBundle);
                Core.getInstance().getNavigator().beginTransaction(awadioSearch, "search", fragmentManager);
                break;
            case "genre_page":
                SearchFragment genreSearch = new SearchFragment();
                Bundle genreBundle = new Bundle();
                // The bundle type is "genreList", not the action name itself.
                genreBundle.putString("type", "genreList");
                genreBundle.putString("title", title);
                genreSearch.setArguments(genreBundle);
                Core.getInstance().getNavigator().beginTransaction(genreSearch, "search", fragmentManager);
                break;
            case "recently_page":
                RecentlyPlayedMusicListFragment.showInContainer(fragmentManager);
                break;
            case "myMusic":
                HomeActivity.gotoMyMusicFragment();
                break;
            case "ticket":
                // Ticket and buy screens both use the "buy" tag with empty argument bundles.
                LotteryCodeFragment lotteryCodeFragment = new LotteryCodeFragment();
                lotteryCodeFragment.setArguments(new Bundle());
                Core.getInstance().getNavigator().beginTransaction(lotteryCodeFragment, "buy", fragmentManager);
                break;
            case "buy":
                BuyFragment buyFragment = new BuyFragment();
                buyFragment.setArguments(new Bundle());
                Core.getInstance().getNavigator().beginTransaction(buyFragment, "buy", fragmentManager);
                break;
            case "download":
                // Shares a fixed plain-text message through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "\uD83C\uDFB5 \"آوادیو\" سایت و اپلیکیشن موسیقی با بیش از  150 هزار موزیک، آلبوم و موزیک ویدیو\n" +
                        "\n" + "\u2747\uFE0F در سه پلتفرم اندروید ، آی او اس  و سایت\n" + "\n" + "\uD83D\uDCF1 راه های نصب اپلیکیشن آوادیو :\n" + "\n" + "1\uFE0F\u20E3 با کلیک بر روی لینک زیر اپلیکیشن آوادیو را دریافت نمایید:\n" + "IOS:\n" + "http://links.example/ios\n" + "\n" + "Android:\n" + "http://links.example/android\n" + "\n" + "2\uFE0F\u20E3 با ارسال عدد 22 به 3080 لینک دانلود اپلیکیشن آوادیو را دریافت نمایید.");
                sendIntent.setType("text/plain");
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    // If no activity can handle the chooser, the exception is swallowed and the
                    // tap does nothing.
                    activity.startActivity(Intent.createChooser(sendIntent, "معرفی به دوستان:"));
                } catch (ActivityNotFoundException e) {
                }
                break;
            case "help":
                // Help needs no arguments, so a bare fragment is pushed.
                Core.getInstance().getNavigator().beginTransaction(new HelpFragment(), "help", fragmentManager);
                break;

        }
    }
}
