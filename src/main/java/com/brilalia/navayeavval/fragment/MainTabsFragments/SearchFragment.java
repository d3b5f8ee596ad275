/*
 * Shows a scrollable list of items fetched from AppService, in a mode chosen by the type argument:
 * a search screen with a query box and saved history, or a titled list such as music, podcasts,
 * genres or admin categories. A network listener starts GetSearchData, which fetches the first
 * page on a background thread, builds the adapter from it and, when it succeeds, wires up item
 * clicks, the paging scroll listeners and the query watcher. Typing runs doSearch, which cancels
 * any pending SearchWithService and starts a new one for queries of three or more characters; that
 * search's result replaces data. Scrolling to the end runs LoadMoreData, which appends the next
 * page to data.
 */
package com.brilalia.navayeavval.fragment.MainTabsFragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.activity.CoreActivity;
import com.brilalia.navayeavval.adapter.SearchDataListAdpaters.SearchDataListRecyclerAdapter;
import com.brilalia.navayeavval.core.AppService;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.model.AlbumMusicModel;
import com.brilalia.navayeavval.model.ItemResultModel;
import com.brilalia.navayeavval.model.MusicList;
import com.brilalia.navayeavval.model.SearchModel;
import com.brilalia.navayeavval.model.StringListItem;
import com.brilalia.navayeavval.net.NetworkChangeReceiver;
import com.brilalia.navayeavval.util.CustomDialogs;
import com.brilalia.navayeavval.util.ErrorDialogHelper;
import com.brilalia.navayeavval.util.SarangTextView;
import com.brilalia.navayeavval.util.SearchHistoryHelper;
import com.brilalia.navayeavval.util.Utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SearchFragment extends Fragment implements NetworkChangeReceiver.NetworkListener {

    /**
     * Built from the first page's reply by getAdapter. doSearch, SearchWithService and
     * LoadMoreData all change what it shows, and the listeners that start them are attached only
     * after a successful GetSearchData.
     */
    protected SearchDataListRecyclerAdapter searchDataListRecyclerAdapter;
    /**
     * Values for the TYPE argument. SEARCH is also the back-stack tag the music and search show
     * methods use.
     */
    public static final String SEARCH = "search";
    public static final String AWADIO_PLAY_LIST_PAGE = "awadio_play_list_page";
    /**
     * TYPE and TITLE are the argument keys read in onCreateView.
     */
    public static final String TYPE = "type";
    public static final String MUSIC = "music";
    public static final String GENRE = "genre";
    public static final String SIGNER = "signer";
    public static final String ALBUM = "album";
    public static final String TITLE = "title";
    public static final String PODCAST = "podcast";
    public static final String MUSICVIDEO = "musicvideo";
    public static final String GENRE_LIST = "genreList";

    /**
     * Mode read from the arguments. It decides which request getSearchPairByCall and
     * getMoreItemByCall send, and whether the query box or the titled toolbar is shown.
     */
    String type = "";
    String title = "";
    /**
     * Last first-page reply. getSearchPairByCall writes it on the background thread, and
     * GetSearchData writes it again on the main thread before getAdapter reads it.
     */
    protected Pair<SearchModel, Integer> searchPair;
    /**
     * Base list the adapter shows: first the first page's own result list, later each search's
     * list. LoadMoreData appends to it in place and uses its size as the next offset.
     */
    protected List<ItemResultModel> data;
    protected LinearLayoutManager customLayoutManager;
    protected RecyclerView listRecycler;
    protected String id = "";
    /**
     * Kept across view re-creation, so a fragment that returns from the back stack reuses its
     * inflated view and skips the set-up in onCreateView.
     */
    protected View layout;
    private ProgressBar topProgressBar;
    private NestedScrollView nestedScroll;
    int start = 0;
    /**
     * Pending query request. doSearch cancels it before starting another, and a cancelled
     * AsyncTask does not run onPostExecute, so an old reply does not replace the list.
     */
    private SearchWithService searchAsync;
    /**
     * List from the last successful search, with missing images filled in.
     */
    List<ItemResultModel> searchData;
    AppCompatEditText searchEditText;
    /**
     * Only one page load runs at a time. A scroll listener clears this flag before starting
     * LoadMoreData, and it is set again when LoadMoreData ends, whether its page came or not, and
     * by a successful SearchWithService result.
     */
    private boolean loading = true;
    InputMethodManager imgr;
    private RecyclerView searchHistory;
    private TextView search_history_header;
    /**
     * Query of the last search sent, which is three or more characters long. It is saved to
     * history when a result is clicked, and it is the query for later search pages.
     */
    private String lastSearched = "";
    /**
     * Working values for the end-of-list check in the RecyclerView's onScrolled.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    private TextView txt_seprator;
    public SarangTextView txt_title;
    private ImageView img_back;
    private View toolbar_sub_fragment;

    /**
     * Arguments are read on every call, but views are found and set up only the first time. A
     * missing argument bundle throws inside the try and leaves type at its empty default. The
     * network observer registered here is removed in onDestroyView, so each view lifetime has one
     * registration.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {


        try {
            type = getArguments().getString(TYPE);
            title = getArguments().getString(TITLE);
            imgr = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            id = getArguments().getString("id");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (layout == null) {
            layout = inflater.inflate(R.layout.fragment_search,
                    container, false);

            toolbar_sub_fragment = layout.findViewById(R.id.toolbar_sub_fragment);
            txt_title = layout.findViewById(R.id.txt_title);
            txt_seprator = layout.findViewById(R.id.txt_seprator);
            img_back = layout.findViewById(R.id.img_back);
            img_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
            nestedScroll = layout.findViewById(R.id.nestedScroll);
            listRecycler = (RecyclerView) layout
                    .findViewById(R.id.fragment_search_list_recyclerView);
            searchEditText = layout.findViewById(R.id.fragment_search_EditText);
            // The keyboard's search key saves a non-empty query to history and reloads the history
            // list. Returning true consumes that action; other actions fall through.
            searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                        if (!searchEditText.getText().toString().equals("")) {
                            SearchHistoryHelper.saveHistory(searchEditText.getText().toString());
                            refreshSearchHistoryList();
                        }
                        return true;
                    }
                    return false;
                }
            });

            // Search mode keeps the result list hidden until doSearch has a query of three or more
            // characters; other modes show it at once.
            if (type != null && type.equals("search")) {
                listRecycler.setVisibility(View.GONE);
            } else {  Log.d("getMoreItemByCall", "listRecycler");
                listRecycler.setVisibility(View.VISIBLE);
            }


            // Only search mode looks up the history views, so searchHistory and its header stay
            // null in the other modes.
            if (type != null && type.equals("search")) {
                txt_seprator.setVisibility(View.VISIBLE);
                searchEditText.setVisibility(View.VISIBLE);

                searchHistory = layout.findViewById(R.id.search_history_list);
                search_history_header = layout.findViewById(R.id.search_history_header);
                refreshSearchHistoryList();

            } else {
                searchEditText.setVisibility(View.GONE);
                toolbar_sub_fragment.setVisibility(View.VISIBLE);
            }

            // initRecyclerView replaces this manager after the first load, and the onScrolled
            // check reads whichever customLayoutManager is current.
            customLayoutManager = new LinearLayoutManager(getActivity(),
                    LinearLayoutManager.VERTICAL, false);
            listRecycler.setLayoutManager(customLayoutManager);
            listRecycler.setItemAnimator(new DefaultItemAnimator());


            topProgressBar = (ProgressBar) layout.findViewById(R.id.top_progressBar);
            topProgressBar.setIndeterminate(true);

            // Search mode passes no title, so the toolbar text is left unchanged.
            if (title != null) {
                txt_title.setText(title);
            }

        }
        NetworkChangeReceiver.registerObserver(getContext(), this);

        return layout;
    }

    public void onDestroyView() {
        super.onDestroyView();
        NetworkChangeReceiver.unRegisterObserver(getContext(), this);
    }


    @Override
    public void onNetworkStateChange(boolean isOnline) {
        if (isOnline) {

            if (isAdded()) {

            } else {

            }
            refreshItems();
        }
    }

    /**
     * Hands a new GetSearchData to Utils.runOnExecutor instead of calling execute on it.
     */
    public void refreshItems() {

        Utils.runOnExecutor(new GetSearchData());
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Opens a titled music list through the app navigator and tags the transaction with SEARCH.
     */
    public static void showMusicInContainer(FragmentManager fragmentManager, String title) {
        SearchFragment fragment = getMusicFragment(title);
        Core.getInstance().getNavigator().beginTransaction(fragment, SEARCH, fragmentManager);
    }

    /**
     * Builds the fragment with TYPE music and the given title, the form showMusicInContainer
     * opens.
     */
    public static SearchFragment getMusicFragment(String title) {
        SearchFragment fragment = new SearchFragment();
        Bundle data = new Bundle();
        data.putString(TYPE, MUSIC);
        data.putString(TITLE, title);
        fragment.setArguments(data);
        return fragment;
    }

    public static void showSearchInContainer(FragmentManager fragmentManager) {
        SearchFragment fragment = getSearchInContainer();
        Core.getInstance().getNavigator().beginTransaction(fragment, SEARCH, fragmentManager);
    }

    /**
     * Search mode carries no title and no id argument, so the later id is whatever
     * Bundle.getString returns for a missing key.
     */
    public static SearchFragment getSearchInContainer() {
        SearchFragment fragment = new SearchFragment();
        Bundle data = new Bundle();
        data.putString(TYPE, SEARCH);
        fragment.setArguments(data);
        return fragment;
    }

    public static SearchFragment getPodcastPageFragment(String title) {
        SearchFragment fragment = new SearchFragment();
        Bundle data = new Bundle();
        data.putString(TYPE, PODCAST);
        data.putString(TITLE, title);
        fragment.setArguments(data);
        return fragment;
    }

    /**
     * Tags the transaction PodcastPage instead of SEARCH.
     */
    public static void showPodcastPageFragment(FragmentManager fragmentManager, String title) {
        SearchFragment fragment = getPodcastPageFragment(title);
        Core.getInstance().getNavigator().beginTransaction(fragment, "PodcastPage", fragmentManager);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Uses the window token of whichever view has focus. With no focused view the keyboard is left
     * as it is.
     */
    public void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Runs after every edit of the query box. Example: typing a filters the base list and shows
     * history; typing abc sends the query and shows the list; deleting back to ab cancels that
     * request and shows history again.
     */
    private void doSearch() {
        // The adapter goes back to data (the last search's list, or the initial load's) before it
        // is filtered, so each change starts from the same base.
        searchDataListRecyclerAdapter.setData(data);
        // An empty box clears the filter; any other text filters the base list by a fixed string.
        if (searchEditText.getText().length() == 0) {
            searchDataListRecyclerAdapter.cancelFilter();
        } else {
            searchDataListRecyclerAdapter.filter("null_value_nothing _to_show");
        }
        // The previous request is cancelled even when the new text is too short to search, so its
        // reply cannot arrive after the query has been shortened or cleared.
        if (searchAsync != null) {
            if (!searchAsync.isCancelled()) {
                searchAsync.cancel(true);
            }
        }

        // Three characters is the shortest query sent. Shorter text brings back the history list,
        // but only when that list exists.
        if (searchEditText.getText().toString().length() >= 3) {

            searchHistory.setVisibility(View.GONE);
            search_history_header.setVisibility(View.GONE);
            listRecycler.setVisibility(View.VISIBLE);
            searchAsync = new SearchWithService(searchEditText.getText().toString());
            searchAsync.execute();
            lastSearched = searchEditText.getText().toString();
        } else {
            if (searchHistory != null) {

                searchHistory.setVisibility(View.VISIBLE);
                search_history_header.setVisibility(View.VISIBLE);
                listRecycler.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the first page for the current mode and, on success, wires every listener that depends
     * on the adapter. On failure it offers a retry, which runs a fresh task, or a cancel, which
     * leaves the screen.
     */
    class GetSearchData extends AsyncTask<Void, Void, Void> {
        // This task's own reply, which the other tasks running at the same time cannot replace.
        Pair<SearchModel, Integer> searchPair;

        @Override
        protected void onPreExecute() {
            showProgressBar();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Each task reads its reply from its own searchPair. getAdapter reads the fragment's,
            // which is set to this one just before.
            searchPair = getSearchPairByCall();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The reply can arrive after the fragment has left its activity; then nothing that
            // touches views or getContext runs.
            if (!isAdded()) {
                return;
            }

            // Success needs both the status code from AppService and an error field equal to 0 in
            // the body.
            if (searchPair.second == AppService.STATUS_CODE_OK && searchPair.first.getError().equals("0")) {
                try {
                    SearchFragment.this.searchPair = searchPair;
                    searchDataListRecyclerAdapter = getAdapter();
                    // A click saves lastSearched to history, not the current text of the query
                    // box.
                    searchDataListRecyclerAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                            hideKeyboard();
                            if (!lastSearched.equals("")) {
                                SearchHistoryHelper.saveHistory(lastSearched);
                                refreshSearchHistoryList();

                            }
                        }
                    });
                    initRecyclerView();
                    // With lazy loading on, reaching the bottom of the outer NestedScrollView
                    // while scrolling down asks for the next page.
                    if (isInLazyLoadMode()) {
                            nestedScroll.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (scrollView, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                                 // if bottom of the scroll content reached while scrolling down
                                if (scrollView.getChildAt(scrollView.getChildCount() - 1) != null) {
                                    // Example: with content 3000 px tall in a 1000 px view, a
                                    // downward scroll triggers at scrollY 2000 or more; upward
                                    // scrolls never trigger.
                                    if (  (scrollY >= scrollView.getChildAt(scrollView.getChildCount() - 1).getMeasuredHeight() - scrollView.getMeasuredHeight()) && scrollY > oldScrollY) {
                                        {
                                            Log.d("getMoreItemByCall","getMoreItemByCall9999999");
                                            if (loading) {
                                                loading = false;
                                                new LoadMoreData().execute();
                                            }
                                        }
                                    }
                                }
                            });
                    }

                    // The RecyclerView's own end check covers scrolling inside the list. Example:
                    // with 15 items, the first visible at 10 and 5 on screen, 10 + 5 reaches 15
                    // and a page is requested. Only downward scrolls (dy > 0) are checked.
                    listRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                            Log.d("getMoreItemByCall","nnnnn");
                        }

                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                            Log.d("getMoreItemByCall","tttt" +dy);
                            if (dy > 0) {Log.d("getMoreItemByCall","getMoreItemByCall11111");
                                visibleItemCount = customLayoutManager.getChildCount();
                                totalItemCount = customLayoutManager.getItemCount();

                                pastVisiblesItems = customLayoutManager.findFirstVisibleItemPosition();

                                if (loading) {
                                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                        loading = false;
                                        new LoadMoreData().execute();
                                    }
                                }
                            }
                        }

                    });

                    // The watcher is added only after a successful load, so typing does nothing
                    // until the adapter exists. Each later successful load adds one more watcher.
                    searchEditText.requestFocus();
                    searchEditText.addTextChangedListener(new TextWatcher() {
                        public void onTextChanged(CharSequence s, int start,
                                                  int before, int count) {

                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start,
                                                      int count, int after) {

                        }


                        @Override
                        public void afterTextChanged(Editable s) {

                            Log.d("searctext", "afterTextChanged");
                            doSearch();
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Runs whenever the status check passed, even if wiring inside the try threw.
                afterServiceSuccessfullCall();

            } else {
                // Retry starts the new task with execute, not through refreshItems.
                View.OnClickListener retryOnClickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        CustomDialogs.dialog.dismiss();
                        new GetSearchData().execute();
                    }
                };

                // Cancel hides the progress bar, shows the list, closes the dialog and pops the
                // top back-stack entry.
                View.OnClickListener cancelOnClickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        hideProgressBar();
                        listRecycler.setVisibility(View.VISIBLE);
                        CustomDialogs.dialog.dismiss();
                        getFragmentManager().popBackStack();
                    }
                };
                ErrorDialogHelper.showNetworkDialog(getContext(), retryOnClickListener,
                        cancelOnClickListener);

            }
            // Runs on both paths; on failure the network dialog stays open.
            hideProgressBar();
        }
    }

    /**
     * Inside a CoreActivity the activity's shared bar is used and the fragment's own bar is not
     * touched.
     */
    private void showProgressBar() {
        if (getActivity() instanceof CoreActivity) {
            ((CoreActivity) getActivity()).getCoreProgressBar()
                    .setVisibility(View.VISIBLE);
        } else {
            topProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgressBar() {
        if (getActivity() instanceof CoreActivity) {
            ((CoreActivity) getActivity()).getCoreProgressBar()
                    .setVisibility(View.GONE);
        } else {
            topProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Subclasses can return false to skip the NestedScrollView paging listener; the RecyclerView
     * listener is added either way.
     */
    protected boolean isInLazyLoadMode() {
        return true;
    }

    /**
     * Hook run on the main thread after a successful first load; empty here.
     */
    protected void afterServiceSuccessfullCall() {
    }

    /**
     * Runs after the adapter is built and replaces the layout manager created in onCreateView.
     * Nested scrolling is turned off, so the list scrolls as part of the outer NestedScrollView.
     */
    protected void initRecyclerView() {
        listRecycler.setAdapter(searchDataListRecyclerAdapter);
        listRecycler.setHasFixedSize(false);
        customLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        listRecycler.setLayoutManager(customLayoutManager);
        listRecycler.setNestedScrollingEnabled(false);
        listRecycler.setItemAnimator(new DefaultItemAnimator());
    }


    /**
     * Shows the header and refills the history list. Picking an entry writes it into the query
     * box, which runs doSearch once the watcher is attached.
     */
    private void refreshSearchHistoryList() {


        search_history_header.setVisibility(View.VISIBLE);
        SearchHistoryHelper.loadHistory(searchHistory, new StringListItem.StringItemSelcetListener() {
            @Override
            public void onItemSelect(String searchText) {
                searchEditText.setText(searchText);
            }
        });

    }

    /**
     * For podcasts, every item's action is set to podcast before the adapter is built. data is
     * assigned the reply's own result list, the list LoadMoreData later appends to.
     */
    protected SearchDataListRecyclerAdapter getAdapter() {
        if (type != null && type.equals(PODCAST)) {
            for (ItemResultModel item : searchPair.first.getResult()) {
                item.setAction(PODCAST);
            }
        }

        return new SearchDataListRecyclerAdapter(getActivity(),
                data = searchPair.first.getResult(), getFragmentManager(),type);
    }

    /**
     * Runs on the background thread and also stores its reply in the fragment's searchPair. Genre
     * lists are converted from album models with action genre, admin categories get action
     * admin_category_item, search asks for up to 100 items from offset 0 with a one-space query,
     * and any other type asks for 15 items from offset 0.
     */
    protected Pair<SearchModel, Integer> getSearchPairByCall() {

        if (type.equalsIgnoreCase(GENRE_LIST))
            searchPair = convertToSearchModel(Core.getInstance().
                    getAppService().getGenres(), GENRE);
        else if (type.equals(AWADIO_PLAY_LIST_PAGE)) {
            searchPair = Core.getInstance().getAppService().getAdminCategories();
            if (searchPair.second == AppService.STATUS_CODE_OK) {
                if (searchPair.first.getResult() != null) {
                    for (ItemResultModel item : searchPair.first.getResult()) {
                        item.setAction("admin_category_item");
                    }
                }
            }
        } else {
            if (type.equals(SEARCH)) {
                searchPair = Core.getInstance().getAppService().getCompletedSearchData
                        (id, " ", type, 0, 100);
            } else {
                searchPair = Core.getInstance().getAppService().getSearchData
                        (id, "", type, 0, 15);
            }
        }
        return searchPair;
    }

    /**
     * The offset is data.size(). Example: after a first page of 15, a music list asks for 15 more
     * from offset 15, while a genre list asks for 24. Search pages use lastSearched as the query.
     * The admin category list returns an empty OK reply at once, without a request.
     */
    protected Pair<SearchModel, Integer> getMoreItemByCall(@SuppressWarnings("UnusedParameters") int start) {
        Log.d("getMoreItemByCall","data.size()" +data.size());
        if (type.equals(GENRE)) {
            return (Core.getInstance().getAppService().getSearchData(id,
                    "", type, data.size(), 24));
        } else if (type.equals(AWADIO_PLAY_LIST_PAGE)) {
            return new Pair<SearchModel, Integer>(new SearchModel(), AppService.STATUS_CODE_OK);
        } else {
            if (type.equals(SEARCH)) {
                return Core.getInstance().getAppService().getCompletedSearchData(id, lastSearched,
                        type, data.size(), 15);
            }
            return (Core.getInstance().getAppService().getSearchData(id, "",
                    type, data.size(), 15));
        }
    }

    /**
     * The status is always OK here. With a null list the model gets no result and no error value.
     * Each album model is copied into a new item that carries the given action.
     */
    public static Pair<SearchModel, Integer> convertToSearchModel(List<AlbumMusicModel> models,
                                                                  String type) {
        Pair<SearchModel, Integer> result = new Pair<SearchModel, Integer>(new SearchModel(), AppService.STATUS_CODE_OK);
        if (models != null) {
            result.first.setResult(putActionOnAlbumMusicModels(models, type));
            result.first.setError("0");
        }
        return result;
    }

    /**
     * Keeps the caller's status and copies the result and error only when the body is present.
     */
    protected static Pair<SearchModel, Integer> convertToSearchModel(Pair<MusicList, Integer>
                                                                             musicModelPair) {
        Pair<SearchModel, Integer> result = new Pair<SearchModel, Integer>
                (new SearchModel(), musicModelPair.second);
        if (musicModelPair.first != null) {
            result.first.setResult(putActionOnItems(musicModelPair.first.getResult()));
            result.first.setError(musicModelPair.first.getError());
        }
        return result;
    }

    /**
     * Works the same way, except that every item is given the supplied action.
     */
    protected static Pair<SearchModel, Integer> convertToSearchModel(Pair<MusicList, Integer>
                                                                             musicModelPair, String type) {
        Pair<SearchModel, Integer> result = new Pair<SearchModel, Integer>
                (new SearchModel(), musicModelPair.second);
        if (musicModelPair.first != null) {
            result.first.setResult(putActionOnItems(musicModelPair.first.getResult(), type));
            result.first.setError(musicModelPair.first.getError());
        }
        return result;
    }

    /**
     * Builds new items in a LinkedList, copying id, title, singer, image and index from each
     * model.
     */
    protected static List<ItemResultModel> putActionOnAlbumMusicModels(List<AlbumMusicModel> resultList, String actionType) {
        List<ItemResultModel> result = new LinkedList<ItemResultModel>();
        for (AlbumMusicModel item : resultList) {
            ItemResultModel temp = new ItemResultModel();
            temp.setItemId(item.getMusicID());
            temp.setTitle(item.getTitle());
            temp.setSinger(item.getSingerTitle());
            temp.setImage(item.getImage());
            temp.setFromMyMusicIndex(item.getFromMyMusicIndex());
            temp.setAction(actionType);
            result.add(temp);
        }
        return result;
    }

    /**
     * Sets each item's action to the value it already has and returns the same list object.
     */
    protected static List<ItemResultModel> putActionOnItems(List<ItemResultModel> resultList) {
        for (ItemResultModel item : resultList) {
            item.setAction(item.getAction());
        }
        return resultList;
    }

    /**
     * Changes the items in place and returns the same list.
     */
    protected static List<ItemResultModel> putActionOnItems(List<ItemResultModel> resultList, String action) {
        for (ItemResultModel item : resultList) {
            item.setAction(action);
        }
        return resultList;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @SuppressWarnings("NullableProblems")
    class SearchWithService extends AsyncTask<Void, Void, Void> {
        String searchText;
        Pair<SearchModel, Integer> searchPair;

        public SearchWithService(String serchTex) {
            this.searchText = serchTex;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {

            searchPair = Core.getInstance().getAppService().getCompletedSearchData
                    ("", searchText, type, 0, 15);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (!isAdded()) {
                return;
            }

            // On success, every item with a null or empty image gets a fixed default image address
            // before it is shown.
            if (searchPair.second == AppService.STATUS_CODE_OK && searchPair.first.getError().equals("0")) {
                searchData = new ArrayList<>();
                for (ItemResultModel item : searchPair.first.getResult()) {
                    if (item.getImage() == null || item.getImage().equals("")) {
                        item.setImage("http://storage.music-app.example/data/default.png");
                    }
                    searchData.add(item);
                }

                // The adapter shows this query's first 15 items, starting from offset 0. They become
                // data, the list LoadMoreData pages on.
                searchDataListRecyclerAdapter.setData(data = searchData);
                // Turns paging back on, since a scroll listener may have turned it off for the old
                // list.
                loading = true;
            }
        }
    }


    @SuppressWarnings("NullableProblems")
    class LoadMoreData extends AsyncTask<Void, Void, Void> {
        // The page's own reply, and the list it is a page of: a search that ends while it runs
        // replaces data, and the page still belongs to the list it was asked for.
        Pair<SearchModel, Integer> searchPair;
        List<ItemResultModel> list = data;

        public LoadMoreData(@SuppressWarnings("UnusedParameters") String q2) {


        }

        public LoadMoreData() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {

            // The page offset comes from the list shown (the initial load's or the last search's),
            // grown by earlier pages.
            searchPair = getMoreItemByCall(data.size());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A page that did not come leaves the list as it was; the next scroll asks for it again.
            loading = true;

            if (!isAdded()) {
                return;
            }

            // Every part of the reply is null-checked before it is used. The new items are
            // appended in place to the list this page was asked for.
            if (searchPair.second != null && searchPair.second == AppService.STATUS_CODE_OK
                    && searchPair.first.getError() != null && searchPair.first.getError().equals("0")) {
                list.addAll(searchPair.first.getResult());
                // The adapter is told its whole data set changed, not only the appended range.
                searchDataListRecyclerAdapter.notifyDataSetChanged();
            }
        }
    }
}
