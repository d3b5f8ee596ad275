/*
 * Sends the app's requests to its backend and turns each JSON reply into a model object. Most
 * public methods fill an insertion-ordered map with the key from Config, an action name and their
 * own fields, URL-encode it as a form body, post it through the NetConnection held by Core, and
 * parse a non-empty reply whose status equals STATUS_CODE_OK with a Gson from getGson. Each method
 * returns a Pair of the parsed model (or null) and one of STATUS_CODE_OK, STATUS_ERROR_IO or
 * STATUS_ERROR_UNKNOW. The user id is read from Core's DataHolder when each request is built, so
 * it reflects whatever user is stored at that moment. Methods returning MusicList route failures
 * through checkNodata, which turns the server's no-data replies into an empty list instead of an
 * error.
 */
package com.brilalia.navayeavval.core;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.brilalia.navayeavval.model.AboutUsModel;
import com.brilalia.navayeavval.model.AlbumModel;
import com.brilalia.navayeavval.model.ArtistListModel;
import com.brilalia.navayeavval.model.CommentListModel;
import com.brilalia.navayeavval.model.CommentModel;
import com.brilalia.navayeavval.model.CompetitionAnswerResultModel;
import com.brilalia.navayeavval.model.CompetitionListModel;
import com.brilalia.navayeavval.model.CompetitionQuestionsModel;
import com.brilalia.navayeavval.model.GetBankTransactions;
import com.brilalia.navayeavval.model.GetNonBankTransactions;
import com.brilalia.navayeavval.model.ItemResultModel;
import com.brilalia.navayeavval.model.LoginModel;
import com.brilalia.navayeavval.model.MusicList;
import com.brilalia.navayeavval.model.MusicModel;
import com.brilalia.navayeavval.model.NewsListModel;
import com.brilalia.navayeavval.model.OneSignalRegistrationModel;
import com.brilalia.navayeavval.model.ProfileModel;
import com.brilalia.navayeavval.model.RatingModel;
import com.brilalia.navayeavval.model.RegistrationStepOneModel;
import com.brilalia.navayeavval.model.RegistrationStepTwoModel;
import com.brilalia.navayeavval.model.SearchModel;
import com.brilalia.navayeavval.model.SingerProfileResultModel;
import com.brilalia.navayeavval.model.SingerResultModel;
import com.brilalia.navayeavval.model.StringResultModel;
import com.brilalia.navayeavval.model.UpdateProfileModel;
import com.brilalia.navayeavval.model.UploadImageModel;
import com.brilalia.navayeavval.model.UserLotteryCodes;
import com.brilalia.navayeavval.model.VitrinModel;
import com.brilalia.navayeavval.util.DeviceInformation;
import com.brilalia.navayeavval.util.HttpMultipartUpload;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AppService {
    /**
     * Only three of these constants are returned by this class: STATUS_CODE_OK for success,
     * STATUS_ERROR_IO for I/O failures and STATUS_ERROR_UNKNOW for the rest. Success is reported
     * as STATUS_CODE_OK (200), the same value passed to postRequest and compared with the reply's
     * second element, not as STATUS_OK (100), so callers must test against STATUS_CODE_OK.
     */
    public static final int STATUS_OK = 100;
    public static final int STATUS_ERROR_UNKNOW = -1;
    public static final int STATUS_ERROR_IO = 102;
    public static final int STATUS_ERROR_URL = 103;
    public static final int STATUS_ERROR_HTTP = 104;
    public static final int STATUS_CODE_OK = 200;
    public static final int STATUS_INTERNET_NOT_CONNECTED = 666;
    public static final int STATUS_SAME_MD5 = 105;
    public static final int STATUS_WITHIN_TIMEOUT_PERIOD = 106;

    /**
     * A new Gson is built on every call. Gson already skips static and transient fields by
     * default; listing FINAL as well means any model field declared final is neither filled from
     * JSON nor written out, and passing the modifier list replaces the default set rather than
     * adding to it.
     */
    private Gson getGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
        return gsonBuilder.create();
    }

    /**
     * Loads the home page data with action newhomepage, step list, device android and version 2,
     * plus the stored user id. Unlike the MusicList methods, a Gson parse failure here is caught
     * by the generic handler and reported as null with STATUS_ERROR_UNKNOW; there is no no-data
     * fallback.
     */
    public Pair<VitrinModel, Integer> getVitrin() {
        String body = "";
        Gson gson = getGson();
        Pair<String, Integer> result;
        DataHolder dataHolder;

        try {
            // LinkedHashMap keeps insertion order, so the encoded body lists the fields in the
            // order they are put; with user id 42 this body ends in
            // step=list&device=android&version=2&userid=42.
            Map<String, Object> bodyDic = new LinkedHashMap<String, Object>();
            bodyDic.put("key", Config.getKey());
            bodyDic.put("action", "newhomepage");
            bodyDic.put("step", "list");
            bodyDic.put("device", "android");
            bodyDic.put("version", "2");

            dataHolder = Core.getInstance().getDataHolder();
            // The id is turned into text by String.valueOf in the loop below, so a null id is sent
            // as the four letters null rather than being dropped.
            bodyDic.put("userid", dataHolder.getUserId());
            StringBuilder bodyBuilder = new StringBuilder();
            for (Map.Entry<String, Object> param : bodyDic.entrySet()) {
                // The ampersand goes in front of every pair except the first, because the builder
                // is still empty only before the first append.
                if (bodyBuilder.length() != 0) {
                    bodyBuilder.append('&');
                }
                // URLEncoder encodes spaces as plus signs and reserved characters as percent
                // escapes, so a title of Rock & Roll is sent as Rock+%26+Roll. Its checked
                // UnsupportedEncodingException is a subclass of IOException, so an encoding
                // failure would end in the STATUS_ERROR_IO branch.
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            body = bodyBuilder.toString();

            // After URL-encoding the body holds only ASCII characters, so its UTF-8 byte length
            // equals its character count.
            byte data[] = body.getBytes("UTF-8");
            NetConnection connection = Core.getInstance().getNetConnection();
            // STATUS_CODE_OK is handed to postRequest as the expected status; the returned Pair's
            // first element is the reply text that is parsed below and its second is the status
            // checked against the same constant.
            result = connection.postRequest(data, Config.getServerUrl(), STATUS_CODE_OK);
            // Logs the whole reply Pair at debug level on each home page load.
            Log.d("result123", "" + result);

            // Both conditions must hold: TextUtils.isEmpty is true for null as well as for an
            // empty string, so a missing body or any status other than 200 falls through to
            // STATUS_ERROR_UNKNOW without parsing.
            if (!TextUtils.isEmpty(result.first) && result.second == STATUS_CODE_OK) {
                // A body that is not valid JSON for VitrinModel makes Gson throw a runtime
                // exception, which is caught by the generic handler below.
                VitrinModel vitrinModel = gson.fromJson(result.first, VitrinModel.class);
                return new Pair(vitrinModel, STATUS_CODE_OK);
            }

            return new Pair(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            return new Pair(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Requests the genre list with action genre and step list. The reply Pair is declared outside
     * the try block so that the generic catch can hand the raw reply to checkNodata.
     */
    public Pair<MusicList, Integer> getGenres() {
        String body = "";
        Gson gson = getGson();
        Pair<String, Integer> result = null;

        try {
            Map<String, Object> bodyDic = new LinkedHashMap<String, Object>();
            bodyDic.put("key", Config.getKey());
            bodyDic.put("action", "genre");
            bodyDic.put("step", "list");

            StringBuilder bodyBuilder = new StringBuilder();
            for (Map.Entry<String, Object> param : bodyDic.entrySet()) {
                if (bodyBuilder.length() != 0) {
                    bodyBuilder.append('&');
                }
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            body = bodyBuilder.toString();

            byte data[] = body.getBytes("UTF-8");
            NetConnection connection = Core.getInstance().getNetConnection();
            result = connection.postRequest(data, Config.getServerUrl(), STATUS_CODE_OK);

            if (!TextUtils.isEmpty(result.first) && result.second == STATUS_CODE_OK) {
                MusicList musicList = gson.fromJson(result.first, MusicList.class);
                return new Pair(musicList, STATUS_CODE_OK);
            }
            return new Pair(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            return new Pair(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            // A parse failure lands here with the reply already stored, and checkNodata turns the
            // server's exact no-data bodies into an empty MusicList with STATUS_CODE_OK; any other
            // failure comes back as null with STATUS_ERROR_UNKNOW.
            return checkNodata(result);
        }
    }

    /**
     * Lists the items of one genre through action search with type genre, sending the stored user
     * id, the genre id and its title, and reading the reply as a MusicList. Like getGenres it
     * routes non-I/O failures through checkNodata, so an empty genre comes back as an empty list
     * rather than an error.
     */
    public Pair<MusicList, Integer> getGenreData(String itemId, String title) {
        String body = "";
        Gson gson = getGson();
        Pair<String, Integer> result = null;

        try {
            Map<String, Object> bodyDic = new LinkedHashMap<String, Object>();
            bodyDic.put("key", Config.getKey());
            bodyDic.put("action", "search");
            bodyDic.put("type", "genre");
            bodyDic.put("userid", Core.getInstance().getDataHolder().getUserId());
            bodyDic.put("id", itemId);
            bodyDic.put("title", title);

            StringBuilder bodyBuilder = new StringBuilder();
            for (Map.Entry<String, Object> param : bodyDic.entrySet()) {
                if (bodyBuilder.length() != 0) {
                    bodyBuilder.append('&');
                }
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            body = bodyBuilder.toString();

            byte data[] = body.getBytes("UTF-8");
            NetConnection connection = Core.getInstance().getNetConnection();
            result = connection.postRequest(data, Config.getServerUrl(), STATUS_CODE_OK);

            if (!TextUtils.isEmpty(result.first) && result.second == STATUS_CODE_OK) {
                MusicList searchModel = gson.fromJson(result.first, MusicList.class);
                return new Pair(searchModel, STATUS_CODE_OK);
            }

            return new Pair(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            return new Pair(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return checkNodata(result);
        }
    }

    /**
     * Fetches one page of search results for the category named by parent, always asking with end
     * fixed at 15 whatever start is; for start 30 the body carries start=30&end=15. The
     * five-argument overload below lets the caller choose end.
     */
    public Pair<SearchModel, Integer> getSearchData(String itemId, String title, String parent, int start) {
        String body = "";
        Gson gson = getGson();
        try {
            Map<String, Object> bodyDic = new LinkedHashMap<String, Object>();
            bodyDic.put("key", Config.getKey());
            bodyDic.put("action", "search");
            bodyDic.put("type", parent);

            DataHolder dataHolder = Core.getInstance().getDataHolder();
            bodyDic.put("userid", dataHolder.getUserId());
            bodyDic.put("id", itemId);
            // The int is boxed into the map and rendered by String.valueOf in the loop, so 30 is
            // sent as the text 30.
            bodyDic.put("start", start);
            bodyDic.put("end", 15);
            bodyDic.put("title", title);

            StringBuilder bodyBuilder = new StringBuilder();
            for (Map.Entry<String, Object> param : bodyDic.entrySet()) {
                if (bodyBuilder.length() != 0) {
                    bodyBuilder.append('&');
                }
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            body = bodyBuilder.toString();

            byte data[] = body.getBytes("UTF-8");
            NetConnection connection = Core.getInstance().getNetConnection();
            Pair<String, Integer> result = connection.postRequest(data, Config.getServerUrl(), STATUS_CODE_OK);

            if (!TextUtils.isEmpty(result.first) && result.second == STATUS_CODE_OK) {
                SearchModel searchModel = gson.fromJson(result.first, SearchModel.class);
                return new Pair(searchModel, STATUS_CODE_OK);
            }

            return new Pair(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            return new Pair(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Requests the singer list with action singer and step list; no user id is sent. Any non-I/O
     * failure, including a parse failure, is returned as null with STATUS_ERROR_UNKNOW.
     */
    public Pair<ArtistListModel, Integer> getArtistList() {
        String body = "";
        Gson gson = getGson();
        try {
            Map<String, Object> bodyDic = new LinkedHashMap<String, Object>();
            bodyDic.put("key", Config.getKey());
            bodyDic.put("action", "singer");
            bodyDic.put("step", "list");

            StringBuilder bodyBuilder = new StringBuilder();
            for (Map.Entry<String, Object> param : bodyDic.entrySet()) {
                if (bodyBuilder.length() != 0) {
                    bodyBuilder.append('&');
                }
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            body = bodyBuilder.toString();

            byte data[] = body.getBytes("UTF-8");
            NetConnection connection = Core.getInstance().getNetConnection();
            Pair<String, Integer> result = connection.postRequest(data, Config.getServerUrl(), STATUS_CODE_OK);

            if (!TextUtils.isEmpty(result.first) && result.second == STATUS_CODE_OK) {
                ArtistListModel artistListModel = gson.fromJson(result.first, ArtistListModel.class);
                return new Pair(artistListModel, STATUS_CODE_OK);
            }
            return new Pair(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            return new Pair(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Same request as the four-argument getSearchData except that the caller supplies end, so a
     * page of another size can be asked for with the same type, id and title fields.
     */
    public Pair<SearchModel, Integer> getSearchData(String itemId, String title, String parent, int start, int end) {
        String body = "";
        Gson gson = getGson();
        try {
            Map<String, Object> bodyDic = new LinkedHashMap<String, Object>();
            bodyDic.put("key", Config.getKey());
            bodyDic.put("action", "search");
            bodyDic.put("type", parent);

            DataHolder dataHolder = Core.getInstance().getDataHolder();
            bodyDic.put("userid", dataHolder.getUserId());
            bodyDic.put("id", itemId);
            bodyDic.put("start", start);
            bodyDic.put("end", end);
            bodyDic.put("title", title);

            StringBuilder bodyBuilder = new StringBuilder();
            for (Map.Entry<String, Object> param : bodyDic.entrySet()) {
                if (bodyBuilder.length() != 0) {
                    bodyBuilder.append('&');
                }
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            body = bodyBuilder.toString();

            byte data[] = body.getBytes("UTF-8");
            NetConnection connection = Core.getInstance().getNetConnection();
            Pair<String, Integer> result = connection.postRequest(data, Config.getServerUrl(), STATUS_CODE_OK);

            if (!TextUtils.isEmpty(result.first) && result.second == STATUS_CODE_OK) {
                SearchModel searchModel = gson.fromJson(result.first, SearchModel.class);
                return new Pair(searchModel, STATUS_CODE_OK);
            }
            return new Pair(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            return new Pair(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Runs a completed search with action completed_search, sending type, the stored user id,
     * start, end and title; unlike getSearchData it sends no id field. The reply is parsed into
     * the same SearchModel.
     */
    public Pair<SearchModel, Integer> getCompletedSearchData(String search, String title, String type, int start, int end) {
        String body = "";
        Gson gson = getGson();
        try {
            Map<String, Object> bodyDic = new LinkedHashMap<String, Object>();
            bodyDic.put("key", Config.getKey());
            bodyDic.put("action", "completed_search");
            bodyDic.put("type", type);

            DataHolder dataHolder = Core.getInstance().getDataHolder();
            bodyDic.put("userid", dataHolder.getUserId());
            bodyDic.put("start", start);
            bodyDic.put("end", end);
            bodyDic.put("title", title);

            StringBuilder bodyBuilder = new StringBuilder();
            for (Map.Entry<String, Object> param : bodyDic.entrySet()) {
                if (bodyBuilder.length() != 0) {
                    bodyBuilder.append('&');
                }
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            body = bodyBuilder.toString();

            byte data[] = body.getBytes("UTF-8");
            NetConnection connection = Core.getInstance().getNetConnection();
            Pair<String, Integer> result = connection.postRequest(data, Config.getServerUrl(), STATUS_CODE_OK);

            if (!TextUtils.isEmpty(result.first) && result.second == STATUS_CODE_OK) {
                SearchModel searchModel = gson.fromJson(result.first, SearchModel.class);
                return new Pair(searchModel, STATUS_CODE_OK);
            }
            return new Pair(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            return new Pair(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Requests the news list with action news and step list, without a user id, and parses the
     * reply into NewsListModel.
     */
    public Pair<NewsListModel, Integer> getNewsList() {
        String body = "";
        Gson gson = getGson();
        try {
            Map<String, Object> bodyDic = new LinkedHashMap<String, Object>();
            bodyDic.put("key", Config.getKey());
            bodyDic.put("action", "news");
            bodyDic.put("step", "list");

            StringBuilder bodyBuilder = new StringBuilder();
            for (Map.Entry<String, Object> param : bodyDic.entrySet()) {
                if (bodyBuilder.length() != 0) {
                    bodyBuilder.append('&');
                }
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            body = bodyBuilder.toString();

            byte data[] = body.getBytes("UTF-8");
            NetConnection connection = Core.getInstance().getNetConnection();
            Pair<String, Integer> result = connection.postRequest(data, Config.getServerUrl(), STATUS_CODE_OK);

            if (!TextUtils.isEmpty(result.first) && result.second == STATUS_CODE_OK) {
                NewsListModel newsListModel = gson.fromJson(result.first, NewsListModel.class);
                return new Pair(newsListModel, STATUS_CODE_OK);
            }
            return new Pair(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            return new Pair(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Loads one album by id with action album and version 2, then copies the album image onto each
     * track before returning.
     */
    public Pair<AlbumModel, Integer> getAlbumDetail(String albumId) {
        String body = "";
        Gson gson = getGson();

        try {
            Map<String, Object> bodyDic = new LinkedHashMap<String, Object>();
            bodyDic.put("key", Config.getKey());
            bodyDic.put("action", "album");
            bodyDic.put("version", "2");

            DataHolder dataHolder = Core.getInstance().getDataHolder();
            bodyDic.put("userid", dataHolder.getUserId());
            bodyDic.put("id", albumId);

            StringBuilder bodyBuilder = new StringBuilder();
            for (Map.Entry<String, Object> param : bodyDic.entrySet()) {
                if (bodyBuilder.length() != 0) {
                    bodyBuilder.append('&');
                }
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            body = bodyBuilder.toString();

            byte data[] = body.getBytes("UTF-8");
            NetConnection connection = Core.getInstance().getNetConnection();
            Pair<String, Integer> result = connection.postRequest(data, Config.getServerUrl(), STATUS_CODE_OK);

            if (!TextUtils.isEmpty(result.first) && result.second == STATUS_CODE_OK) {
                AlbumModel musicModel = gson.fromJson(result.first, AlbumModel.class);

                // Runs inside the try block, so if the parsed album has no result or no music list
                // the resulting exception makes the whole call return null with
                // STATUS_ERROR_UNKNOW even though parsing itself succeeded.
                setAlbumInfoInMusics(musicModel);

                return new Pair(musicModel, STATUS_CODE_OK);
            }
            return new Pair(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            return new Pair(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Passes empty album and playlist ids, so putPlaylistAndAlbumID adds neither from nor itemid
     * and the request carries only the track id.
     */
    public Pair<MusicModel, Integer> getMusicDetail(String musicId, String musicFrom) {
        return getMusicDetail(musicId, "", "", musicFrom);
    }

    /**
     * musicFrom becomes the action value itself, so the caller chooses which server action answers
     * the track request; version 2 and the stored user id go with it.
     */
    public Pair<MusicModel, Integer> getMusicDetail(String musicId, String albumId, String playlistId, String musicFrom) {
        String body = "";
        Gson gson = getGson();

        try {
            Map<String, Object> bodyDic = new LinkedHashMap<String, Object>();
            bodyDic.put("key", Config.getKey());
            bodyDic.put("action", musicFrom);
            bodyDic.put("version", "2");

            DataHolder dataHolder = Core.getInstance().getDataHolder();
            bodyDic.put("userid", dataHolder.getUserId());

            // Called before id is put, so any from and itemid fields appear in the body ahead of
            // id because of the map's insertion order.
            putPlaylistAndAlbumID(bodyDic, playlistId, albumId);

            bodyDic.put("id", musicId);

            StringBuilder bodyBuilder = new StringBuilder();
            for (Map.Entry<String, Object> param : bodyDic.entrySet()) {
                if (bodyBuilder.length() != 0) {
                    bodyBuilder.append('&');
                }
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            body = bodyBuilder.toString();

            byte data[] = body.getBytes("UTF-8");
            NetConnection connection = Core.getInstance().getNetConnection();
            Pair<String, Integer> result = connection.postRequest(data, Config.getServerUrl(), STATUS_CODE_OK);

            if (!TextUtils.isEmpty(result.first) && result.second == STATUS_CODE_OK) {
                MusicModel musicModel = gson.fromJson(result.first, MusicModel.class);
                return new Pair(musicModel, STATUS_CODE_OK);
            }
            return new Pair(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            return new Pair(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Changes the parsed model in place: every track in the album's music list gets the album's
     * image, replacing whatever image the track carried.
     */
    private void setAlbumInfoInMusics(AlbumModel albumModel) {
        for (AlbumModel.Music music : albumModel.getResult().getMusic()) {
            music.setImage(albumModel.getResult().getImage());
        }
    }

    /**
     * Loads one singer's page with action singer, step singer and the singer id, parsing the reply
     * into SingerResultModel.
     */
    public Pair<SingerResultModel, Integer> getSingerPage(String singerId) {
        String body = "";
        Gson gson = getGson();
        try {
            Map<String, Object> bodyDic = new LinkedHashMap<String, Object>();
            bodyDic.put("key", Config.getKey());
            bodyDic.put("action", "singer");
            bodyDic.put("step", "singer");
            bodyDic.put("id", singerId);

            StringBuilder bodyBuilder = new StringBuilder();
            for (Map.Entry<String, Object> param : bodyDic.entrySet()) {
                if (bodyBuilder.length() != 0) {
                    bodyBuilder.append('&');
                }
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            body = bodyBuilder.toString();

            byte data[] = body.getBytes("UTF-8");
            NetConnection connection = Core.getInstance().getNetConnection();
            Pair<String, Integer> result = connection.postRequest(data, Config.getServerUrl(), STATUS_CODE_OK);

            if (!TextUtils.isEmpty(result.first) && result.second == STATUS_CODE_OK) {
                SingerResultModel singerResultModel = gson.fromJson(result.first, SingerResultModel.class);
                return new Pair(singerResultModel, STATUS_CODE_OK);
            }
            return new Pair(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            return new Pair(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Loads a singer profile with action singerstep and step singer; apart from the action name
     * the request matches getSingerPage, but the reply is read as SingerProfileResultModel.
     */
    public Pair<SingerProfileResultModel, Integer> getSingerProfile(String singerId) {
        String body = "";
        Gson gson = getGson();
        try {
            Map<String, Object> bodyDic = new LinkedHashMap<String, Object>();
            bodyDic.put("key", Config.getKey());
            bodyDic.put("action", "singerstep");
            bodyDic.put("step", "singer");
            bodyDic.put("id", singerId);

            StringBuilder bodyBuilder = new StringBuilder();
            for (Map.Entry<String, Object> param : bodyDic.entrySet()) {
                if (bodyBuilder.length() != 0) {
                    bodyBuilder.append('&');
                }
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            body = bodyBuilder.toString();

            byte data[] = body.getBytes("UTF-8");
            NetConnection connection = Core.getInstance().getNetConnection();
            Pair<String, Integer> result = connection.postRequest(data, Config.getServerUrl(), STATUS_CODE_OK);

            if (!TextUtils.isEmpty(result.first) && result.second == STATUS_CODE_OK) {
                SingerProfileResultModel singerProfileResultModel = gson.fromJson(result.first, SingerProfileResultModel.class);
                return new Pair(singerProfileResultModel, STATUS_CODE_OK);
            }
            return new Pair(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            return new Pair(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * First registration request: sends the mobile number with step 1, version 2 and device
     * android; of the three registration steps here only this one sends the device field.
     */
    public Pair<RegistrationStepOneModel, Integer> registerStepOne(String enumPhoneNumber) {
        String body = "";
        Gson gson = getGson();

        try {
            Map<String, Object> bodyDic = new LinkedHashMap<String, Object>();
            bodyDic.put("key", Config.getKey());
            bodyDic.put("action", "register");
            bodyDic.put("version", "2");
            bodyDic.put("device", "android");
            bodyDic.put("step", "1");
            bodyDic.put("mobile", enumPhoneNumber);

            StringBuilder bodyBuilder = new StringBuilder();
            for (Map.Entry<String, Object> param : bodyDic.entrySet()) {
                if (bodyBuilder.length() != 0) {
                    bodyBuilder.append('&');
                }
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            body = bodyBuilder.toString();

            byte data[] = body.getBytes("UTF-8");
            NetConnection connection = Core.getInstance().getNetConnection();
            Pair<String, Integer> result = connection.postRequest(data, Config.getServerUrl(), STATUS_CODE_OK);

            if (!TextUtils.isEmpty(result.first) && result.second == STATUS_CODE_OK) {
                RegistrationStepOneModel registrationStepOneModel = gson.fromJson(result.first, RegistrationStepOneModel.class);
                return new Pair(registrationStepOneModel, STATUS_CODE_OK);
            }
            return new Pair(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            return new Pair(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Second registration request: sends the same mobile field with step 2 together with the code
     * argument, and reads the reply as RegistrationStepTwoModel.
     */
    public Pair<RegistrationStepTwoModel, Integer> registerStepTwo(String enumPhoneNumber, String code) {
        String body = "";
        Gson gson = getGson();
        try {
            Map<String, Object> bodyDic = new LinkedHashMap<String, Object>();
            bodyDic.put("key", Config.getKey());
            bodyDic.put("action", "register");
            bodyDic.put("version", "2");
            bodyDic.put("step", "2");
            bodyDic.put("mobile", enumPhoneNumber);
            bodyDic.put("code", code);

            StringBuilder bodyBuilder = new StringBuilder();
            for (Map.Entry<String, Object> param : bodyDic.entrySet()) {
                if (bodyBuilder.length() != 0) {
                    bodyBuilder.append('&');
                }
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            body = bodyBuilder.toString();

            byte data[] = body.getBytes("UTF-8");
            NetConnection connection = Core.getInstance().getNetConnection();
            Pair<String, Integer> result = connection.postRequest(data, Config.getServerUrl(), STATUS_CODE_OK);

            if (!TextUtils.isEmpty(result.first) && result.second == STATUS_CODE_OK) {
                RegistrationStepTwoModel registrationStepTwoModel = gson.fromJson(result.first, RegistrationStepTwoModel.class);
                return new Pair(registrationStepTwoModel, STATUS_CODE_OK);
            }
            return new Pair(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            return new Pair(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Registration request with step 4 and the mobile number; its reply is parsed into
     * RegistrationStepOneModel, the same model as step one.
     */
    public Pair<RegistrationStepOneModel, Integer> registerStepFour(String enumPhoneNumber) {
        String body = "";
        Gson gson = getGson();

        try {
            Map<String, Object> bodyDic = new LinkedHashMap<String, Object>();
            bodyDic.put("key", Config.getKey());
            bodyDic.put("action", "register");
            bodyDic.put("version", "2");
            bodyDic.put("step", "4");
            bodyDic.put("mobile", enumPhoneNumber);


            StringBuilder bodyBuilder = new StringBuilder();
            for (Map.Entry<String, Object> param : bodyDic.entrySet()) {
                if (bodyBuilder.length() != 0) {
                    bodyBuilder.append('&');
                }
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            body = bodyBuilder.toString();

            byte data[] = body.getBytes("UTF-8");
            NetConnection connection = Core.getInstance().getNetConnection();
            Pair<String, Integer> result = connection.postRequest(data, Config.getServerUrl(), STATUS_CODE_OK);

            if (!TextUtils.isEmpty(result.first) && result.second == STATUS_CODE_OK) {
                RegistrationStepOneModel registrationStepFourModel = gson.fromJson(result.first, RegistrationStepOneModel.class);
                return new Pair(registrationStepFourModel, STATUS_CODE_OK);
            }

            return new Pair(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            return new Pair(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Posts a comment on an item. The user id comes from the argument rather than from the
     * DataHolder, musicId is sent as itemid and typeArg as type, so the same call serves any item
     * type the server accepts.
     */
    public Pair<CommentModel, Integer> sendComment(String userId, String comment, String musicId, String typeArg) {
        String body = "";
        Gson gson = getGson();
        try {
            Map<String, Object> bodyDic = new LinkedHashMap<String, Object>();
            bodyDic.put("key", Config.getKey());
            bodyDic.put("action", "comment");
            bodyDic.put("userid", userId);
            bodyDic.put("comment", comment);
            bodyDic.put("itemid", musicId);
            bodyDic.put("type", typeArg);


            StringBuilder bodyBuilder = new StringBuilder();
            for (Map.Entry<String, Object> param : bodyDic.entrySet()) {
                if (bodyBuilder.length() != 0) {
                    bodyBuilder.append('&');
                }
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            body = bodyBuilder.toString();

            byte data[] = body.getBytes("UTF-8");
            NetConnection connection = Core.getInstance().getNetConnection();
            Pair<String, Integer> result = connection.postRequest(data, Config.getServerUrl(), STATUS_CODE_OK);

            if (!TextUtils.isEmpty(result.first) && result.second == STATUS_CODE_OK) {
                CommentModel commentModel = gson.fromJson(result.first, CommentModel.class);
                return new Pair(commentModel, STATUS_CODE_OK);
            }

            return new Pair(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            return new Pair(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Fetches the comments of one item with action commentlist, sending the caller's user id, the
     * item id as itemid and typeArg as type.
     */
    public Pair<CommentListModel, Integer> getCommentList(String userId, String musicId, String typeArg) {
        String body = "";
        Gson gson = getGson();

        try {
            Map<String, Object> bodyDic = new LinkedHashMap<String, Object>();
            bodyDic.put("key", Config.getKey());
            bodyDic.put("action", "commentlist");
            bodyDic.put("userid", userId);
            bodyDic.put("itemid", musicId);
            bodyDic.put("type", typeArg);

            StringBuilder bodyBuilder = new StringBuilder();
            for (Map.Entry<String, Object> param : bodyDic.entrySet()) {
                if (bodyBuilder.length() != 0) {
                    bodyBuilder.append('&');
                }
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            body = bodyBuilder.toString();
            byte data[] = body.getBytes("UTF-8");
            NetConnection connection = Core.getInstance().getNetConnection();
            Pair<String, Integer> result = connection.postRequest(data, Config.getServerUrl(), STATUS_CODE_OK);
            if (!TextUtils.isEmpty(result.first) && result.second == STATUS_CODE_OK) {
                CommentListModel commentListModel = gson.fromJson(result.first, CommentListModel.class);
                return new Pair(commentListModel, STATUS_CODE_OK);
            }
            return new Pair(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            return new Pair(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Sends a rating for an item. The Float is rendered by String.valueOf, so 4.5f is sent as 4.5
     * and 3f as 3.0, and a null rate is sent as the text null.
     */
    public Pair<RatingModel, Integer> sendRating(String userId, Float rate, String musicId, String typeArg) {
        String body = "";
        Gson gson = getGson();

        try {
            Map<String, Object> bodyDic = new LinkedHashMap<String, Object>();
            bodyDic.put("key", Config.getKey());
            bodyDic.put("action", "rate");
            bodyDic.put("userid", userId);
            bodyDic.put("rate", rate);
            bodyDic.put("itemid", musicId);
            bodyDic.put("type", typeArg);


            StringBuilder bodyBuilder = new StringBuilder();
            for (Map.Entry<String, Object> param : bodyDic.entrySet()) {
                if (bodyBuilder.length() != 0) {
                    bodyBuilder.append('&');
                }
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            body = bodyBuilder.toString();
            byte data[] = body.getBytes("UTF-8");
            NetConnection connection = Core.getInstance().getNetConnection();
            Pair<String, Integer> result = connection.postRequest(data, Config.getServerUrl(), STATUS_CODE_OK);
            if (!TextUtils.isEmpty(result.first) && result.second == STATUS_CODE_OK) {
                RatingModel ratingModel = gson.fromJson(result.first, RatingModel.class);
                return new Pair(ratingModel, STATUS_CODE_OK);
            }
            return new Pair(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            return new Pair(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Sends the user name and password as plain form fields with action login and parses the reply
     * into LoginModel; no user id is read from the DataHolder.
     */
    public Pair<LoginModel, Integer> getLogin(String userName, String password) {
        String body = "";
        Gson gson = getGson();

        try {
            Map<String, Object> bodyDic = new LinkedHashMap<String, Object>();
            bodyDic.put("key", Config.getKey());
            bodyDic.put("action", "login");
            bodyDic.put("username", userName);
            bodyDic.put("password", password);


            StringBuilder bodyBuilder = new StringBuilder();
            for (Map.Entry<String, Object> param : bodyDic.entrySet()) {
                if (bodyBuilder.length() != 0) {
                    bodyBuilder.append('&');
                }
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            body = bodyBuilder.toString();
            byte data[] = body.getBytes("UTF-8");
            NetConnection connection = Core.getInstance().getNetConnection();
            Pair<String, Integer> result = connection.postRequest(data, Config.getServerUrl(), STATUS_CODE_OK);
            if (!TextUtils.isEmpty(result.first) && result.second == STATUS_CODE_OK) {
                LoginModel loginModel = gson.fromJson(result.first, LoginModel.class);
                return new Pair(loginModel, STATUS_CODE_OK);
            }
            return new Pair(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            return new Pair(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Requests the competition list with action competition and step list, without a user id.
     */
    public Pair<CompetitionListModel, Integer> getCompetitionList() {
        String body = "";
        Gson gson = getGson();

        try {
            Map<String, Object> bodyDic = new LinkedHashMap<String, Object>();
            bodyDic.put("key", Config.getKey());
            bodyDic.put("action", "competition");
            bodyDic.put("step", "list");

            StringBuilder bodyBuilder = new StringBuilder();
            for (Map.Entry<String, Object> param : bodyDic.entrySet()) {
                if (bodyBuilder.length() != 0) {
                    bodyBuilder.append('&');
                }
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            body = bodyBuilder.toString();
            byte data[] = body.getBytes("UTF-8");
            NetConnection connection = Core.getInstance().getNetConnection();
            Pair<String, Integer> result = connection.postRequest(data, Config.getServerUrl(), STATUS_CODE_OK);
            if (!TextUtils.isEmpty(result.first) && result.second == STATUS_CODE_OK) {
                CompetitionListModel competitionListModel = gson.fromJson(result.first, CompetitionListModel.class);
                return new Pair(competitionListModel, STATUS_CODE_OK);
            }
            return new Pair(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            return new Pair(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Loads the questions of one competition with step competition, sending its id and the stored
     * user id.
     */
    public Pair<CompetitionQuestionsModel, Integer> getQuestions(String competitionId) {
        String body = "";
        Gson gson = getGson();

        try {
            Map<String, Object> bodyDic = new LinkedHashMap<String, Object>();
            bodyDic.put("key", Config.getKey());
            bodyDic.put("action", "competition");
            bodyDic.put("step", "competition");
            bodyDic.put("id", competitionId);
            bodyDic.put("userid", Core.getInstance().getDataHolder().getUserId());


            StringBuilder bodyBuilder = new StringBuilder();
            for (Map.Entry<String, Object> param : bodyDic.entrySet()) {
                if (bodyBuilder.length() != 0) {
                    bodyBuilder.append('&');
                }
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            body = bodyBuilder.toString();

            byte data[] = body.getBytes("UTF-8");
            NetConnection connection = Core.getInstance().getNetConnection();
            Pair<String, Integer> result = connection.postRequest(data, Config.getServerUrl(), STATUS_CODE_OK);

            if (!TextUtils.isEmpty(result.first) && result.second == STATUS_CODE_OK) {
                CompetitionQuestionsModel competitionQuestionsModel = gson.fromJson(result.first, CompetitionQuestionsModel.class);
                return new Pair(competitionQuestionsModel, STATUS_CODE_OK);
            }

            return new Pair(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            return new Pair(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Submits a user's answers to one competition. The answers are first written as a JSON array
     * text and then sent as one URL-encoded form field named useranswers.
     */
    public Pair<CompetitionAnswerResultModel, Integer> postQuestionResult(String competitionId, Map<String, Integer> userAnswers) {
        String body = "";
        Gson gson = getGson();

        try {
            // Copies the keys into a list so that the loop can pair index i with its key and look
            // up that key's answer; with answers 3 to 1 and 5 to 2 the text becomes
            // [{"qid":"3","switch":"1"},{"qid":"5","switch":"2"}], in the map's own key order.
            List<String> keys = new ArrayList<String>(userAnswers.keySet());

            // Answers are sent as a JSON array of {"qid": ..., "switch": ...} objects
            StringBuilder userAnswersJsonBuilder = new StringBuilder();
            userAnswersJsonBuilder.append("[");
            // The bound i <= size - 1 is the same as i < size; an empty map skips the loop and
            // sends the text [].
            for (int i = 0; i <= userAnswers.size() - 1; i++) {
                if (i != 0) {
                    userAnswersJsonBuilder.append(",");
                }
                userAnswersJsonBuilder.append("{");
                userAnswersJsonBuilder.append("\"qid\":\"" + keys.get(i) + "\"");
                userAnswersJsonBuilder.append(",");
                // The Integer answer is joined into the string and wrapped in quotes, so answers
                // go out as JSON strings, and a null answer becomes the quoted text null.
                userAnswersJsonBuilder.append("\"switch\":\"" + userAnswers.get(keys.get(i)) + "\"");
                userAnswersJsonBuilder.append("}");
            }
            String userAnswersJson = userAnswersJsonBuilder.append("]").toString();

            Map<String, Object> bodyDic = new LinkedHashMap<String, Object>();
            bodyDic.put("key", Config.getKey());
            bodyDic.put("action", "competition");
            bodyDic.put("step", "answers");
            bodyDic.put("id", competitionId);
            // This request sends device as the integer 1, where the registration and transaction
            // requests send the text android.
            bodyDic.put("device", 1);
            bodyDic.put("userid", Core.getInstance().getDataHolder().getUserId());
            // The JSON text is URL-encoded like every other value in the loop below, so its
            // brackets, braces and quotes travel as percent escapes such as %5B, %7B and %22.
            bodyDic.put("useranswers", userAnswersJson);


            StringBuilder bodyBuilder = new StringBuilder();
            for (Map.Entry<String, Object> param : bodyDic.entrySet()) {
                if (bodyBuilder.length() != 0) {
                    bodyBuilder.append('&');
                }
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            body = bodyBuilder.toString();

            byte data[] = body.getBytes("UTF-8");
            NetConnection connection = Core.getInstance().getNetConnection();
            Pair<String, Integer> result = connection.postRequest(data, Config.getServerUrl(), STATUS_CODE_OK);

            if (!TextUtils.isEmpty(result.first) && result.second == STATUS_CODE_OK) {
                CompetitionAnswerResultModel competitionAnswerResultModel = gson.fromJson(result.first, CompetitionAnswerResultModel.class);
                return new Pair(competitionAnswerResultModel, STATUS_CODE_OK);
            }

            return new Pair(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            return new Pair(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Fetches the stored user's profile with action profile and step list.
     */
    public Pair<ProfileModel, Integer> getProfileData() {
        String body = "";
        Gson gson = getGson();

        try {
            Map<String, Object> bodyDic = new LinkedHashMap<String, Object>();
            bodyDic.put("key", Config.getKey());
            bodyDic.put("action", "profile");
            bodyDic.put("step", "list");
            bodyDic.put("userid", Core.getInstance().getDataHolder().getUserId());


            StringBuilder bodyBuilder = new StringBuilder();
            for (Map.Entry<String, Object> param : bodyDic.entrySet()) {
                if (bodyBuilder.length() != 0) {
                    bodyBuilder.append('&');
                }
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            body = bodyBuilder.toString();

            byte data[] = body.getBytes("UTF-8");
            NetConnection connection = Core.getInstance().getNetConnection();
            Pair<String, Integer> result = connection.postRequest(data, Config.getServerUrl(), STATUS_CODE_OK);

            if (!TextUtils.isEmpty(result.first) && result.second == STATUS_CODE_OK) {
                ProfileModel profileModel = gson.fromJson(result.first, ProfileModel.class);
                return new Pair(profileModel, STATUS_CODE_OK);
            }

            return new Pair(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            return new Pair(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Updates the profile with action profile and step update, sending sex, name, email and
     * birthDate in that order, and password only when one was given.
     */
    public Pair<UpdateProfileModel, Integer> updateProfile(String userName, String sex, String email, String password, String birthday) {
        String body = "";
        Gson gson = getGson();

        try {
            Map<String, Object> bodyDic = new LinkedHashMap<String, Object>();
            bodyDic.put("key", Config.getKey());
            bodyDic.put("action", "profile");
            bodyDic.put("step", "update");
            bodyDic.put("sex", sex);
            bodyDic.put("name", userName);
            bodyDic.put("email", email);
            bodyDic.put("birthDate", birthday);
            // An empty password leaves the field out of the body, so the stored password is not
            // sent for change; a null password throws here and the call returns null with
            // STATUS_ERROR_UNKNOW.
            if (!password.equals("")) {
                bodyDic.put("password", password);
            }
            // Put after the optional password, so userid is the last field in both forms of the
            // body.
            bodyDic.put("userid", Core.getInstance().getDataHolder().getUserId());

            StringBuilder bodyBuilder = new StringBuilder();
            for (Map.Entry<String, Object> param : bodyDic.entrySet()) {
                if (bodyBuilder.length() != 0) {
                    bodyBuilder.append('&');
                }
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            body = bodyBuilder.toString();

            byte data[] = body.getBytes("UTF-8");
            NetConnection connection = Core.getInstance().getNetConnection();
            Pair<String, Integer> result = connection.postRequest(data, Config.getServerUrl(), STATUS_CODE_OK);

            if (!TextUtils.isEmpty(result.first) && result.second == STATUS_CODE_OK) {
                UpdateProfileModel updateProfileModel = gson.fromJson(result.first, UpdateProfileModel.class);
                return new Pair(updateProfileModel, STATUS_CODE_OK);
            }
            return new Pair(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            return new Pair(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Uploads a profile image through HttpMultipartUpload instead of NetConnection, sending the
     * file along with key, action profile, step image and the user id. There is no status code to
     * check here, so any non-empty reply text is parsed into UploadImageModel.
     */
    public Pair<UploadImageModel, Integer> postImage(File file) {
        Gson gson = getGson();

        try {
            // Declared as HashMap but built as a LinkedHashMap, so iterating it still gives the
            // fields in the order they are put.
            HashMap<String, String> bodyDic = new LinkedHashMap<>();
            bodyDic.put("key", Config.getKey());
            bodyDic.put("action", "profile");
            bodyDic.put("step", "image");
            bodyDic.put("userid", Core.getInstance().getDataHolder().getUserId());

            String result = HttpMultipartUpload.doFileUpload(file, bodyDic);
            if (!TextUtils.isEmpty(result)) {
                UploadImageModel uploadImageModel = gson.fromJson(result, UploadImageModel.class);
                return new Pair(uploadImageModel, STATUS_CODE_OK);
            }
            return new Pair(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            return new Pair(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Fetches the about page with action about and the stored user id.
     */
    public Pair<AboutUsModel, Integer> getAboutUs() {
        String body = "";
        Gson gson = getGson();
        try {
            Map<String, Object> bodyDic = new LinkedHashMap<String, Object>();
            bodyDic.put("key", Config.getKey());
            bodyDic.put("action", "about");
            bodyDic.put("userid", Core.getInstance().getDataHolder().getUserId());

            StringBuilder bodyBuilder = new StringBuilder();
            for (Map.Entry<String, Object> param : bodyDic.entrySet()) {
                if (bodyBuilder.length() != 0) {
                    bodyBuilder.append('&');
                }
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            body = bodyBuilder.toString();

            byte data[] = body.getBytes("UTF-8");
            NetConnection connection = Core.getInstance().getNetConnection();
            Pair<String, Integer> result = connection.postRequest(data, Config.getServerUrl(), STATUS_CODE_OK);

            if (!TextUtils.isEmpty(result.first) && result.second == STATUS_CODE_OK) {
                AboutUsModel aboutUsModel = gson.fromJson(result.first, AboutUsModel.class);
                return new Pair(aboutUsModel, STATUS_CODE_OK);
            }
            return new Pair(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            return new Pair(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Fetches intro content with action intro; the reply has the same shape as the about page and
     * is parsed into AboutUsModel.
     */
    public Pair<AboutUsModel, Integer> getIntro() {
        String body = "";
        Gson gson = getGson();

        try {
            Map<String, Object> bodyDic = new LinkedHashMap<String, Object>();
            bodyDic.put("key", Config.getKey());
            bodyDic.put("action", "intro");
            bodyDic.put("userid", Core.getInstance().getDataHolder().getUserId());

            StringBuilder bodyBuilder = new StringBuilder();
            for (Map.Entry<String, Object> param : bodyDic.entrySet()) {
                if (bodyBuilder.length() != 0) {
                    bodyBuilder.append('&');
                }
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            body = bodyBuilder.toString();

            byte data[] = body.getBytes("UTF-8");
            NetConnection connection = Core.getInstance().getNetConnection();
            Pair<String, Integer> result = connection.postRequest(data, Config.getServerUrl(), STATUS_CODE_OK);


            if (!TextUtils.isEmpty(result.first) && result.second == STATUS_CODE_OK) {
                AboutUsModel aboutUsModel = gson.fromJson(result.first, AboutUsModel.class);
                return new Pair(aboutUsModel, STATUS_CODE_OK);
            }
            return new Pair(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            return new Pair(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Asks the server for the track after id, within the given album or playlist when either is
     * set.
     */
    public Pair<StringResultModel, Integer> getNextMusic(String id, String albumId, String playlistId) {
        return getNextMusic(id, "next", albumId, playlistId);
    }

    /**
     * Same request with step back, for the track before id.
     */
    public Pair<StringResultModel, Integer> getPreviousMusic(String id, String albumId, String playlistId) {
        return getNextMusic(id, "back", albumId, playlistId);
    }

    /**
     * Same request with step random, for a randomly chosen track.
     */
    public Pair<StringResultModel, Integer> getRandomMusic(String id, String albumId, String playlistId) {
        return getNextMusic(id, "random", albumId, playlistId);
    }

    /**
     * Shared body of the next, previous and random requests: action player, the given step,
     * version 2, the source album or playlist, the user id and the current track id, with the
     * reply read as StringResultModel.
     */
    private Pair<StringResultModel, Integer> getNextMusic(String id, String step, String albumId, String playlistId) {
        String body = "";
        Gson gson = getGson();

        try {
            Map<String, Object> bodyDic = new LinkedHashMap<String, Object>();
            bodyDic.put("key", Config.getKey());
            bodyDic.put("action", "player");
            bodyDic.put("step", step);
            bodyDic.put("version", "2");
            // Placed after version and before userid, so from and itemid, when present, sit in the
            // middle of the body.
            putPlaylistAndAlbumID(bodyDic, playlistId, albumId);
            bodyDic.put("userid", Core.getInstance().getDataHolder().getUserId());
            bodyDic.put("id", id);

            StringBuilder bodyBuilder = new StringBuilder();
            for (Map.Entry<String, Object> param : bodyDic.entrySet()) {
                if (bodyBuilder.length() != 0) {
                    bodyBuilder.append('&');
                }
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            body = bodyBuilder.toString();

            byte data[] = body.getBytes("UTF-8");
            NetConnection connection = Core.getInstance().getNetConnection();
            Pair<String, Integer> result = connection.postRequest(data, Config.getServerUrl(), STATUS_CODE_OK);

            if (!TextUtils.isEmpty(result.first) && result.second == STATUS_CODE_OK) {
                StringResultModel stringResultModel = gson.fromJson(result.first, StringResultModel.class);
                return new Pair(stringResultModel, STATUS_CODE_OK);
            }
            return new Pair(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            return new Pair(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair(null, STATUS_ERROR_UNKNOW);
        }
    }

    // A playlist, when given, overrides the album as the source of the music
    private void putPlaylistAndAlbumID(Map<String, Object> bodyDic, String playlistId, String albumId) {
        // Re-putting a key keeps its first position in the LinkedHashMap; with album 7 and
        // playlist 9 the map ends as from=playlist and itemid=9, in that order. Null and empty ids
        // are both treated as absent.
        if (albumId != null && !albumId.equals("")) {
            bodyDic.put("from", "album");
            bodyDic.put("itemid", albumId);
        }
        if (playlistId != null && !playlistId.equals("")) {
            bodyDic.put("itemid", playlistId);
            bodyDic.put("from", "playlist");
        }
    }

    /**
     * Requests share data for one track with action player and step share, reading the reply as
     * StringResultModel.
     */
    public Pair<StringResultModel, Integer> getShareForMusic(String musicId) {
        String body = "";
        Gson gson = getGson();

        try {
            Map<String, Object> bodyDic = new LinkedHashMap<String, Object>();
            bodyDic.put("key", Config.getKey());
            bodyDic.put("action", "player");
            bodyDic.put("step", "share");
            bodyDic.put("version", "2");
            bodyDic.put("userid", Core.getInstance().getDataHolder().getUserId());
            bodyDic.put("id", musicId);


            StringBuilder bodyBuilder = new StringBuilder();
            for (Map.Entry<String, Object> param : bodyDic.entrySet()) {
                if (bodyBuilder.length() != 0) {
                    bodyBuilder.append('&');
                }
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            body = bodyBuilder.toString();

            byte data[] = body.getBytes("UTF-8");
            NetConnection connection = Core.getInstance().getNetConnection();
            Pair<String, Integer> result = connection.postRequest(data, Config.getServerUrl(), STATUS_CODE_OK);

            if (!TextUtils.isEmpty(result.first) && result.second == STATUS_CODE_OK) {
                StringResultModel stringResultModel = gson.fromJson(result.first, StringResultModel.class);
                return new Pair(stringResultModel, STATUS_CODE_OK);
            }


            return new Pair(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            return new Pair(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * The four track wrappers differ only in the step they pass: like, remove_like, dlike or
     * remove_dlike, all under action player.
     */
    public Pair<MusicModel, Integer> likeMusic(String musicId) {
        return likeOrDlikeMusic(musicId, "like");
    }

    public Pair<MusicModel, Integer> removeLikeMusic(String musicId) {
        return likeOrDlikeMusic(musicId, "remove_like");
    }

    public Pair<MusicModel, Integer> disLikeMusic(String musicId) {
        return likeOrDlikeMusic(musicId, "dlike");
    }

    public Pair<MusicModel, Integer> removeDisLikeMusic(String musicId) {
        return likeOrDlikeMusic(musicId, "remove_dlike");
    }

    /**
     * Shared body of the like and dislike calls for tracks and music videos: action player, the
     * given step, version 2, user id and item id, with the reply read as MusicModel.
     */
    private Pair<MusicModel, Integer> likeOrDlikeMusic(String musicId, String step) {
        String body = "";
        Gson gson = getGson();

        try {
            Map<String, Object> bodyDic = new LinkedHashMap<String, Object>();
            bodyDic.put("key", Config.getKey());
            bodyDic.put("action", "player");
            bodyDic.put("step", step);
            bodyDic.put("version", "2");
            bodyDic.put("userid", Core.getInstance().getDataHolder().getUserId());
            bodyDic.put("id", musicId);


            StringBuilder bodyBuilder = new StringBuilder();
            for (Map.Entry<String, Object> param : bodyDic.entrySet()) {
                if (bodyBuilder.length() != 0) {
                    bodyBuilder.append('&');
                }
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            body = bodyBuilder.toString();

            byte data[] = body.getBytes("UTF-8");
            NetConnection connection = Core.getInstance().getNetConnection();
            Pair<String, Integer> result = connection.postRequest(data, Config.getServerUrl(), STATUS_CODE_OK);


            if (!TextUtils.isEmpty(result.first) && result.second == STATUS_CODE_OK) {
                MusicModel musicModel = gson.fromJson(result.first, MusicModel.class);
                return new Pair(musicModel, STATUS_CODE_OK);
            }
            return new Pair(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            return new Pair(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Reports a play of one track with action player and step play; the reply is read as
     * StringResultModel.
     */
    public Pair<StringResultModel, Integer> updatePlayMusic(String musicId) {
        String body = "";
        Gson gson = getGson();

        try {
            Map<String, Object> bodyDic = new LinkedHashMap<String, Object>();
            bodyDic.put("key", Config.getKey());
            bodyDic.put("action", "player");
            bodyDic.put("step", "play");
            bodyDic.put("version", "2");
            bodyDic.put("userid", Core.getInstance().getDataHolder().getUserId());
            bodyDic.put("id", musicId);


            StringBuilder bodyBuilder = new StringBuilder();
            for (Map.Entry<String, Object> param : bodyDic.entrySet()) {
                if (bodyBuilder.length() != 0) {
                    bodyBuilder.append('&');
                }
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            body = bodyBuilder.toString();

            byte data[] = body.getBytes("UTF-8");
            NetConnection connection = Core.getInstance().getNetConnection();
            Pair<String, Integer> result = connection.postRequest(data, Config.getServerUrl(), STATUS_CODE_OK);


            if (!TextUtils.isEmpty(result.first) && result.second == STATUS_CODE_OK) {
                StringResultModel stringResultModel = gson.fromJson(result.first, StringResultModel.class);
                return new Pair(stringResultModel, STATUS_CODE_OK);
            }
            return new Pair(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            return new Pair(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Requests the categories of system playlists with action playlist and step playlistCategory,
     * parsing the reply into SearchModel.
     */
    public Pair<SearchModel, Integer> getAdminCategories() {
        String body = "";
        Gson gson = getGson();

        try {
            Map<String, Object> bodyDic = new LinkedHashMap<String, Object>();
            bodyDic.put("key", Config.getKey());
            bodyDic.put("version", "2");
            bodyDic.put("action", "playlist");
            bodyDic.put("step", "playlistCategory");
            bodyDic.put("userid", Core.getInstance().getDataHolder().getUserId());


            StringBuilder bodyBuilder = new StringBuilder();
            for (Map.Entry<String, Object> param : bodyDic.entrySet()) {
                if (bodyBuilder.length() != 0) {
                    bodyBuilder.append('&');
                }
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            body = bodyBuilder.toString();

            byte data[] = body.getBytes("UTF-8");
            NetConnection connection = Core.getInstance().getNetConnection();
            Pair<String, Integer> result = connection.postRequest(data, Config.getServerUrl(), STATUS_CODE_OK);


            if (!TextUtils.isEmpty(result.first) && result.second == STATUS_CODE_OK) {
                SearchModel searchModel = gson.fromJson(result.first, SearchModel.class);
                return new Pair(searchModel, STATUS_CODE_OK);
            }
            return new Pair(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            return new Pair(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Lists the system playlists of one category with step systemfolderList. Non-I/O failures pass
     * through checkNodata, so a category without playlists returns an empty list with
     * STATUS_CODE_OK.
     */
    public Pair<MusicList, Integer> getAdminCategoryPlayList(String category) {
        String body = "";
        Gson gson = getGson();
        Pair<String, Integer> result = null;

        try {
            Map<String, Object> bodyDic = new LinkedHashMap<String, Object>();
            bodyDic.put("key", Config.getKey());
            bodyDic.put("version", "2");
            bodyDic.put("action", "playlist");
            bodyDic.put("step", "systemfolderList");
            bodyDic.put("userid", Core.getInstance().getDataHolder().getUserId());
            bodyDic.put("category", category);

            StringBuilder bodyBuilder = new StringBuilder();
            for (Map.Entry<String, Object> param : bodyDic.entrySet()) {
                if (bodyBuilder.length() != 0) {
                    bodyBuilder.append('&');
                }
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            body = bodyBuilder.toString();

            byte data[] = body.getBytes("UTF-8");
            NetConnection connection = Core.getInstance().getNetConnection();
            result = connection.postRequest(data, Config.getServerUrl(), STATUS_CODE_OK);


            if (!TextUtils.isEmpty(result.first) && result.second == STATUS_CODE_OK) {
                MusicList musicList = gson.fromJson(result.first, MusicList.class);
                return new Pair(musicList, STATUS_CODE_OK);
            }
            return new Pair(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            return new Pair(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return checkNodata(result);
        }
    }

    /**
     * Lists the tracks of one system playlist with step systemMusicList and the playlist id as
     * itemid, then stamps that id onto each item.
     */
    public Pair<MusicList, Integer> getAdminPlayListMusics(String playListID) {
        String body = "";
        Gson gson = getGson();
        Pair<String, Integer> result = null;
        try {
            Map<String, Object> bodyDic = new LinkedHashMap<String, Object>();
            bodyDic.put("key", Config.getKey());
            bodyDic.put("version", "2");
            bodyDic.put("action", "playlist");
            bodyDic.put("step", "systemMusicList");
            bodyDic.put("userid", Core.getInstance().getDataHolder().getUserId());
            bodyDic.put("itemid", playListID);

            StringBuilder bodyBuilder = new StringBuilder();
            for (Map.Entry<String, Object> param : bodyDic.entrySet()) {
                if (bodyBuilder.length() != 0) {
                    bodyBuilder.append('&');
                }
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            body = bodyBuilder.toString();

            byte data[] = body.getBytes("UTF-8");
            NetConnection connection = Core.getInstance().getNetConnection();
            result = connection.postRequest(data, Config.getServerUrl(), STATUS_CODE_OK);


            if (!TextUtils.isEmpty(result.first) && result.second == STATUS_CODE_OK) {
                MusicList musicList = gson.fromJson(result.first, MusicList.class);
                // If the parsed list has no result, this call throws and the catch passes the raw
                // reply to checkNodata, which returns an empty list only for its exact no-data
                // bodies.
                stePlayLists(musicList, playListID);
                return new Pair(musicList, STATUS_CODE_OK);
            }
            return new Pair(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            return new Pair(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return checkNodata(result);
        }
    }

    /**
     * Requests the image of one system playlist with step playListImage and reads it as
     * StringResultModel.
     */
    public Pair<StringResultModel, Integer> getAdminPlayListImage(String playListID) {
        String body = "";
        Gson gson = getGson();

        try {
            Map<String, Object> bodyDic = new LinkedHashMap<String, Object>();
            bodyDic.put("key", Config.getKey());
            bodyDic.put("version", "2");
            bodyDic.put("action", "playlist");
            bodyDic.put("step", "playListImage");
            bodyDic.put("userid", Core.getInstance().getDataHolder().getUserId());
            bodyDic.put("itemid", playListID);

            StringBuilder bodyBuilder = new StringBuilder();
            for (Map.Entry<String, Object> param : bodyDic.entrySet()) {
                if (bodyBuilder.length() != 0) {
                    bodyBuilder.append('&');
                }
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            body = bodyBuilder.toString();

            byte data[] = body.getBytes("UTF-8");
            NetConnection connection = Core.getInstance().getNetConnection();
            Pair<String, Integer> result = connection.postRequest(data, Config.getServerUrl(), STATUS_CODE_OK);


            if (!TextUtils.isEmpty(result.first) && result.second == STATUS_CODE_OK) {
                StringResultModel stringResultModel = gson.fromJson(result.first, StringResultModel.class);
                return new Pair(stringResultModel, STATUS_CODE_OK);
            }
            return new Pair(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            return new Pair(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Lists the tracks of one of the user's own playlists with step musicList, in the same way as
     * getAdminPlayListMusics, including the id stamping and the no-data fallback.
     */
    public Pair<MusicList, Integer> getUserPlayListMusics(String playListID) {
        String body = "";
        Gson gson = getGson();
        Pair<String, Integer> result = null;

        try {
            Map<String, Object> bodyDic = new LinkedHashMap<String, Object>();
            bodyDic.put("key", Config.getKey());
            bodyDic.put("version", "2");
            bodyDic.put("action", "playlist");
            bodyDic.put("step", "musicList");
            bodyDic.put("userid", Core.getInstance().getDataHolder().getUserId());
            bodyDic.put("itemid", playListID);

            StringBuilder bodyBuilder = new StringBuilder();
            for (Map.Entry<String, Object> param : bodyDic.entrySet()) {
                if (bodyBuilder.length() != 0) {
                    bodyBuilder.append('&');
                }
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            body = bodyBuilder.toString();

            byte data[] = body.getBytes("UTF-8");

            NetConnection connection = Core.getInstance().getNetConnection();
            result = connection.postRequest(data, Config.getServerUrl(), STATUS_CODE_OK);

            if (!TextUtils.isEmpty(result.first) && result.second == STATUS_CODE_OK) {
                MusicList musicList = gson.fromJson(result.first, MusicList.class);
                stePlayLists(musicList, playListID);
                return new Pair(musicList, STATUS_CODE_OK);
            }
            return new Pair(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            return new Pair(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return checkNodata(result);
        }
    }

    /**
     * Sets the playlist id on each item of the fetched list, so every item carries the id of the
     * list it came from; it changes the parsed model in place.
     */
    private void stePlayLists(MusicList musicList, String playlistID) {
        for (ItemResultModel item : musicList.getResult()) {
            item.setPlayListID(playlistID);
        }
    }

    /**
     * Lists the user's own playlists with step folderList; a user with no playlists gets an empty
     * list through checkNodata.
     */
    public Pair<MusicList, Integer> getUserPlayLists() {
        String body = "";
        Gson gson = getGson();
        Pair<String, Integer> result = null;

        try {
            Map<String, Object> bodyDic = new LinkedHashMap<String, Object>();
            bodyDic.put("key", Config.getKey());
            bodyDic.put("version", "2");
            bodyDic.put("action", "playlist");
            bodyDic.put("step", "folderList");
            bodyDic.put("userid", Core.getInstance().getDataHolder().getUserId());

            StringBuilder bodyBuilder = new StringBuilder();
            for (Map.Entry<String, Object> param : bodyDic.entrySet()) {
                if (bodyBuilder.length() != 0) {
                    bodyBuilder.append('&');
                }
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            body = bodyBuilder.toString();

            byte data[] = body.getBytes("UTF-8");
            NetConnection connection = Core.getInstance().getNetConnection();
            result = connection.postRequest(data, Config.getServerUrl(), STATUS_CODE_OK);


            if (!TextUtils.isEmpty(result.first) && result.second == STATUS_CODE_OK) {
                MusicList musicList = gson.fromJson(result.first, MusicList.class);
                return new Pair(musicList, STATUS_CODE_OK);
            }
            return new Pair(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            return new Pair(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return checkNodata(result);
        }
    }

    // The server answers an empty list with an error body; turn that into an empty result
    private Pair<MusicList, Integer> checkNodata(Pair<String, Integer> result) {
        // The trimmed reply must equal one of these two texts exactly, so leading or trailing
        // spaces are ignored but any other difference, such as a space after a colon inside the
        // body, makes the call return null with STATUS_ERROR_UNKNOW.
        if (result.first.trim().equals("{\"error\":\"error_nodata\",\"result\":0}") || result.first.trim().equals("{\"error\":\"\",\"result\":0}")) {
            MusicList musicList = new MusicList();
            // An empty LinkedList is set in place of a missing one, so callers can iterate the
            // result without a null check.
            musicList.setResult(new LinkedList<ItemResultModel>());
            // The error field is set to the text 0 on this synthesized result.
            musicList.setError("0");
            return new Pair(musicList, STATUS_CODE_OK);
        } else {
            return new Pair(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Creates a playlist for the stored user with step addFolder, sending the name as title.
     */
    public Pair<StringResultModel, Integer> addPlayList(String playListName) {
        String body = "";
        Gson gson = getGson();

        try {
            Map<String, Object> bodyDic = new LinkedHashMap<String, Object>();
            bodyDic.put("key", Config.getKey());
            bodyDic.put("action", "playlist");
            bodyDic.put("step", "addFolder");
            bodyDic.put("version", "2");
            bodyDic.put("userid", Core.getInstance().getDataHolder().getUserId());
            bodyDic.put("title", playListName);


            StringBuilder bodyBuilder = new StringBuilder();
            for (Map.Entry<String, Object> param : bodyDic.entrySet()) {
                if (bodyBuilder.length() != 0) {
                    bodyBuilder.append('&');
                }
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            body = bodyBuilder.toString();

            byte data[] = body.getBytes("UTF-8");
            NetConnection connection = Core.getInstance().getNetConnection();
            Pair<String, Integer> result = connection.postRequest(data, Config.getServerUrl(), STATUS_CODE_OK);

            if (!TextUtils.isEmpty(result.first) && result.second == STATUS_CODE_OK) {
                StringResultModel stringResultModel = gson.fromJson(result.first, StringResultModel.class);
                return new Pair(stringResultModel, STATUS_CODE_OK);
            }
            return new Pair(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            return new Pair(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Deletes one of the user's playlists with step removeFolder and the playlist id as itemid.
     */
    public Pair<StringResultModel, Integer> removePlayList(String playListID) {
        String body = "";
        Gson gson = getGson();

        try {
            Map<String, Object> bodyDic = new LinkedHashMap<String, Object>();
            bodyDic.put("key", Config.getKey());
            bodyDic.put("action", "playlist");
            bodyDic.put("step", "removeFolder");
            bodyDic.put("version", "2");
            bodyDic.put("userid", Core.getInstance().getDataHolder().getUserId());
            bodyDic.put("itemid", playListID);


            StringBuilder bodyBuilder = new StringBuilder();
            for (Map.Entry<String, Object> param : bodyDic.entrySet()) {
                if (bodyBuilder.length() != 0) {
                    bodyBuilder.append('&');
                }
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            body = bodyBuilder.toString();

            byte data[] = body.getBytes("UTF-8");
            NetConnection connection = Core.getInstance().getNetConnection();
            Pair<String, Integer> result = connection.postRequest(data, Config.getServerUrl(), STATUS_CODE_OK);


            if (!TextUtils.isEmpty(result.first) && result.second == STATUS_CODE_OK) {
                StringResultModel stringResultModel = gson.fromJson(result.first, StringResultModel.class);
                return new Pair(stringResultModel, STATUS_CODE_OK);
            }
            return new Pair(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            return new Pair(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Adds a track to a playlist, sending the playlist as folderId and the track as musicId.
     * forceAdd is sent as 1 or 0 in every request, so the server always receives an explicit
     * choice.
     */
    public Pair<StringResultModel, Integer> addMusicToPlayList(String playListID, String musicID, boolean forceAdd) {
        String body = "";
        Gson gson = getGson();

        try {
            Map<String, Object> bodyDic = new LinkedHashMap<String, Object>();
            bodyDic.put("key", Config.getKey());
            bodyDic.put("action", "playlist");
            bodyDic.put("step", "addMusic");
            bodyDic.put("version", "2");
            bodyDic.put("userid", Core.getInstance().getDataHolder().getUserId());
            bodyDic.put("folderId", playListID);
            bodyDic.put("musicId", musicID);
            if (forceAdd) {
                bodyDic.put("forceAdd", "1");
            } else {
                bodyDic.put("forceAdd", "0");
            }


            StringBuilder bodyBuilder = new StringBuilder();
            for (Map.Entry<String, Object> param : bodyDic.entrySet()) {
                if (bodyBuilder.length() != 0) {
                    bodyBuilder.append('&');
                }
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            body = bodyBuilder.toString();

            byte data[] = body.getBytes("UTF-8");
            NetConnection connection = Core.getInstance().getNetConnection();
            Pair<String, Integer> result = connection.postRequest(data, Config.getServerUrl(), STATUS_CODE_OK);


            if (!TextUtils.isEmpty(result.first) && result.second == STATUS_CODE_OK) {
                StringResultModel stringResultModel = gson.fromJson(result.first, StringResultModel.class);
                return new Pair(stringResultModel, STATUS_CODE_OK);
            }
            return new Pair(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            return new Pair(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Removes a track from a playlist. The arguments come in the order track then playlist, but
     * the body sends folderId first and the track as itemId.
     */
    public Pair<StringResultModel, Integer> removeFromPlayList(String musicID, String playListID) {
        String body = "";
        Gson gson = getGson();

        try {
            Map<String, Object> bodyDic = new LinkedHashMap<String, Object>();
            bodyDic.put("key", Config.getKey());
            bodyDic.put("action", "playlist");
            bodyDic.put("step", "removeMusic");
            bodyDic.put("version", "2");
            bodyDic.put("userid", Core.getInstance().getDataHolder().getUserId());
            bodyDic.put("folderId", playListID);
            bodyDic.put("itemId", musicID);


            StringBuilder bodyBuilder = new StringBuilder();
            for (Map.Entry<String, Object> param : bodyDic.entrySet()) {
                if (bodyBuilder.length() != 0) {
                    bodyBuilder.append('&');
                }
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            body = bodyBuilder.toString();

            byte data[] = body.getBytes("UTF-8");
            NetConnection connection = Core.getInstance().getNetConnection();
            Pair<String, Integer> result = connection.postRequest(data, Config.getServerUrl(), STATUS_CODE_OK);


            if (!TextUtils.isEmpty(result.first) && result.second == STATUS_CODE_OK) {
                StringResultModel stringResultModel = gson.fromJson(result.first, StringResultModel.class);
                return new Pair(stringResultModel, STATUS_CODE_OK);
            }
            return new Pair(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            return new Pair(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Fetches the user's play history with action musichistory, asking from start with end fixed
     * at 50; an empty history passes through checkNodata and comes back as an empty list.
     */
    public Pair<MusicList, Integer> getRecentlyPlayedMusics(int start) {
        String body = "";
        Gson gson = getGson();
        Pair<String, Integer> result = null;

        try {
            Map<String, Object> bodyDic = new LinkedHashMap<String, Object>();
            bodyDic.put("key", Config.getKey());
            bodyDic.put("version", "2");
            bodyDic.put("action", "musichistory");
            bodyDic.put("start", start);
            bodyDic.put("end", 50);
            bodyDic.put("userid", Core.getInstance().getDataHolder().getUserId());

            StringBuilder bodyBuilder = new StringBuilder();
            for (Map.Entry<String, Object> param : bodyDic.entrySet()) {
                if (bodyBuilder.length() != 0) {
                    bodyBuilder.append('&');
                }
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            body = bodyBuilder.toString();

            byte data[] = body.getBytes("UTF-8");
            NetConnection connection = Core.getInstance().getNetConnection();
            result = connection.postRequest(data, Config.getServerUrl(), STATUS_CODE_OK);


            if (!TextUtils.isEmpty(result.first) && result.second == STATUS_CODE_OK) {
                MusicList musicList = gson.fromJson(result.first, MusicList.class);
                return new Pair(musicList, STATUS_CODE_OK);
            }
            return new Pair(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            return new Pair(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return checkNodata(result);
        }
    }

    /**
     * Reads the latest app version number with a GET to version.php on the server address rather
     * than a form post; a reply of 37 is parsed by Gson into the Integer 37.
     */
    public Pair<Integer, Integer> checkVersionUpdate() {
        Gson gson = getGson();
        try {
            String url = Config.getServerAddress() + "/version.php?platform=android";
            // getRequest takes the expected status the same way postRequest does, and its reply is
            // checked the same way below.
            Pair<String, Integer> result = Core.getInstance().getNetConnection().getRequest(url, STATUS_CODE_OK);
            if (!TextUtils.isEmpty(result.first) && result.second == STATUS_CODE_OK) {
                Integer version = gson.fromJson(result.first, Integer.class);
                return new Pair(version, STATUS_CODE_OK);
            }
            return new Pair(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            Log.d("versionnnn1", "" + e.toString());
            return new Pair(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            Log.d("versionnnn2", "" + e.toString());
            return new Pair(null, STATUS_ERROR_IO);
        }
    }

    /**
     * Registers the device with the push-notification endpoint: the body carries a fixed
     * application id, device type 1, the given device id, language en, the given time zone offset,
     * the device model from DeviceInformation, the OS release string and the given game version.
     * It sends no key field and posts to the server address plus /players instead of the usual
     * server URL.
     */
    public Pair<OneSignalRegistrationModel, Integer> registerDeviceToOneSignal(String deviceId, int timeZone, String gameVersion) {
        String body = "";
        Gson gson = getGson();
        try {
            Map<String, Object> bodyDic = new LinkedHashMap<String, Object>();
            bodyDic.put("app_id", "YOUR_ONESIGNAL_APP_ID");
            bodyDic.put("device_type", "1");
            bodyDic.put("identifier", deviceId);
            bodyDic.put("language", "en");
            bodyDic.put("timezone", timeZone);
            bodyDic.put("device_model", DeviceInformation.getDeviceName());
            // Build.VERSION.RELEASE is the user-visible Android version string, such as 13.
            bodyDic.put("device_os", Build.VERSION.RELEASE);
            bodyDic.put("game_version", gameVersion);

            StringBuilder bodyBuilder = new StringBuilder();
            for (Map.Entry<String, Object> param : bodyDic.entrySet()) {
                if (bodyBuilder.length() != 0) {
                    bodyBuilder.append('&');
                }
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            body = bodyBuilder.toString();
            byte data[] = body.getBytes("UTF-8");
            NetConnection connection = Core.getInstance().getNetConnection();
            Pair<String, Integer> result = connection.postRequest(data, Config.getServerAddress() + "/players", STATUS_CODE_OK);
            Log.d("registerToOneSignal1111", "" + result);

            if (!TextUtils.isEmpty(result.first) && result.second == STATUS_CODE_OK) {
                OneSignalRegistrationModel oneSignalModel = gson.fromJson(result.first, OneSignalRegistrationModel.class);
                // If the reply parses to null, reading its id throws, and the call ends in the
                // generic catch with STATUS_ERROR_UNKNOW.
                Log.d("registerToOneSignal2222", "" + oneSignalModel.getId());
                return new Pair(oneSignalModel, STATUS_CODE_OK);
            }
            Log.d("registerToOneSignal", "STATUS_ERROR_UNKNOW");
            return new Pair(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            Log.d("registerToOneSignal", "" + e.toString());

            return new Pair(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            Log.d("registerToOneSignal", "" + e.toString());

            return new Pair(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * The music video wrappers reuse likeOrDlikeMusic with the musicvideo step names, so they send
     * action player and read the reply as MusicModel like the track calls.
     */
    public Pair<MusicModel, Integer> likeMusicVideo(String musicId) {
        return likeOrDlikeMusic(musicId, "likemusicvideo");
    }

    public Pair<MusicModel, Integer> removeLikeMusicVideo(String musicId) {
        return likeOrDlikeMusic(musicId, "remove_likemusicvideo");
    }

    public Pair<MusicModel, Integer> disLikeMusicVideo(String musicId) {
        return likeOrDlikeMusic(musicId, "dlikemusicvideo");
    }

    public Pair<MusicModel, Integer> removeDisLikeMusicVideo(String musicId) {
        return likeOrDlikeMusic(musicId, "remove_dlikemusicvideo");
    }


    /**
     * Records a download of one track with action musicdownload, sending the track as musicid; no
     * step field is sent, which is what separates this request from removeDownload.
     */
    public Pair<StringResultModel, Integer> downloadSubmit(String musicId) {
        String body = "";
        Gson gson = getGson();

        try {
            Map<String, Object> bodyDic = new LinkedHashMap<String, Object>();
            bodyDic.put("key", Config.getKey());
            bodyDic.put("version", "2");
            bodyDic.put("action", "musicdownload");
            bodyDic.put("musicid", musicId);
            bodyDic.put("userid", Core.getInstance().getDataHolder().getUserId());


            StringBuilder bodyBuilder = new StringBuilder();
            for (Map.Entry<String, Object> param : bodyDic.entrySet()) {
                if (bodyBuilder.length() != 0) {
                    bodyBuilder.append('&');
                }
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            body = bodyBuilder.toString();

            byte data[] = body.getBytes("UTF-8");
            NetConnection connection = Core.getInstance().getNetConnection();
            Pair<String, Integer> result = connection.postRequest(data, Config.getServerUrl(), STATUS_CODE_OK);


            if (!TextUtils.isEmpty(result.first) && result.second == STATUS_CODE_OK) {
                StringResultModel stringResultModel = gson.fromJson(result.first, StringResultModel.class);
                return new Pair(stringResultModel, STATUS_CODE_OK);
            }
            return new Pair(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            return new Pair(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Same request as downloadSubmit plus step removesync, which the server receives between
     * musicid and userid.
     */
    public Pair<StringResultModel, Integer> removeDownload(String musicId) {
        String body = "";
        Gson gson = getGson();

        try {
            Map<String, Object> bodyDic = new LinkedHashMap<String, Object>();
            bodyDic.put("key", Config.getKey());
            bodyDic.put("version", "2");
            bodyDic.put("action", "musicdownload");
            bodyDic.put("musicid", musicId);
            bodyDic.put("step", "removesync");
            bodyDic.put("userid", Core.getInstance().getDataHolder().getUserId());


            StringBuilder bodyBuilder = new StringBuilder();
            for (Map.Entry<String, Object> param : bodyDic.entrySet()) {
                if (bodyBuilder.length() != 0) {
                    bodyBuilder.append('&');
                }
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            body = bodyBuilder.toString();

            byte data[] = body.getBytes("UTF-8");
            NetConnection connection = Core.getInstance().getNetConnection();
            Pair<String, Integer> result = connection.postRequest(data, Config.getServerUrl(), STATUS_CODE_OK);


            if (!TextUtils.isEmpty(result.first) && result.second == STATUS_CODE_OK) {
                StringResultModel stringResultModel = gson.fromJson(result.first, StringResultModel.class);
                return new Pair(stringResultModel, STATUS_CODE_OK);
            }
            return new Pair(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            return new Pair(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Fetches one page of lottery codes by mobile number rather than user id, asking from start
     * with end fixed at 15 and device android.
     */
    public Pair<UserLotteryCodes, Integer> getLotteryCode(String mobile, int start) {
        String body = "";
        Gson gson = getGson();

        try {
            Map<String, Object> bodyDic = new LinkedHashMap<String, Object>();
            bodyDic.put("key", Config.getKey());
            bodyDic.put("version", "2");
            bodyDic.put("action", "ticket");
            bodyDic.put("device", "android");
            bodyDic.put("mobile", mobile);
            bodyDic.put("start", start);
            bodyDic.put("end", 15);

            StringBuilder bodyBuilder = new StringBuilder();
            for (Map.Entry<String, Object> param : bodyDic.entrySet()) {
                if (bodyBuilder.length() != 0) {
                    bodyBuilder.append('&');
                }
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            body = bodyBuilder.toString();

            byte data[] = body.getBytes("UTF-8");
            NetConnection connection = Core.getInstance().getNetConnection();
            Pair<String, Integer> result = connection.postRequest(data, Config.getServerUrl(), STATUS_CODE_OK);


            if (!TextUtils.isEmpty(result.first) && result.second == STATUS_CODE_OK) {
                UserLotteryCodes userLotteryCodes = gson.fromJson(result.first, UserLotteryCodes.class);
                return new Pair(userLotteryCodes, STATUS_CODE_OK);
            }
            return new Pair(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            return new Pair(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Fetches one page of non-bank transactions by mobile number with action nonbanktransaction,
     * start and end fixed at 15.
     */
    public Pair<GetNonBankTransactions, Integer> getNonBankTransaction(String mobile, int start) {
        String body = "";
        Gson gson = getGson();

        try {
            Map<String, Object> bodyDic = new LinkedHashMap<String, Object>();
            bodyDic.put("key", Config.getKey());
            bodyDic.put("version", "2");
            bodyDic.put("action", "nonbanktransaction");
            bodyDic.put("device", "android");
            bodyDic.put("mobile", mobile);
            bodyDic.put("start", start);
            bodyDic.put("end", 15);

            StringBuilder bodyBuilder = new StringBuilder();
            for (Map.Entry<String, Object> param : bodyDic.entrySet()) {
                if (bodyBuilder.length() != 0) {
                    bodyBuilder.append('&');
                }
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            body = bodyBuilder.toString();

            byte data[] = body.getBytes("UTF-8");
            NetConnection connection = Core.getInstance().getNetConnection();
            Pair<String, Integer> result = connection.postRequest(data, Config.getServerUrl(), STATUS_CODE_OK);


            if (!TextUtils.isEmpty(result.first) && result.second == STATUS_CODE_OK) {
                GetNonBankTransactions getNonBankTransactions = gson.fromJson(result.first, GetNonBankTransactions.class);
                return new Pair(getNonBankTransactions, STATUS_CODE_OK);
            }
            return new Pair(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            return new Pair(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Fetches one page of bank transactions with action banktransaction; this request identifies
     * the user by the stored user id and sends no mobile field.
     */
    public Pair<GetBankTransactions, Integer> getBankTransaction(String mobile, int start) {
        String body = "";
        Gson gson = getGson();

        try {
            Map<String, Object> bodyDic = new LinkedHashMap<String, Object>();
            bodyDic.put("key", Config.getKey());
            bodyDic.put("version", "2");
            bodyDic.put("action", "banktransaction");
            bodyDic.put("device", "android");
            bodyDic.put("userid", Core.getInstance().getDataHolder().getUserId());
            bodyDic.put("start", start);
            bodyDic.put("end", 15);

            StringBuilder bodyBuilder = new StringBuilder();
            for (Map.Entry<String, Object> param : bodyDic.entrySet()) {
                if (bodyBuilder.length() != 0) {
                    bodyBuilder.append('&');
                }
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            body = bodyBuilder.toString();

            byte data[] = body.getBytes("UTF-8");
            NetConnection connection = Core.getInstance().getNetConnection();
            Pair<String, Integer> result = connection.postRequest(data, Config.getServerUrl(), STATUS_CODE_OK);


            if (!TextUtils.isEmpty(result.first) && result.second == STATUS_CODE_OK) {
                GetBankTransactions getBankTransactions = gson.fromJson(result.first, GetBankTransactions.class);
                return new Pair(getBankTransactions, STATUS_CODE_OK);
            }
            return new Pair(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            return new Pair(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Requests payment data for the stored user with action payment and reads it as
     * StringResultModel.
     */
    public Pair<StringResultModel, Integer> getBuyLink() {
        String body = "";
        Gson gson = getGson();

        try {
            Map<String, Object> bodyDic = new LinkedHashMap<String, Object>();
            bodyDic.put("key", Config.getKey());
            bodyDic.put("version", "2");
            bodyDic.put("action", "payment");
            bodyDic.put("userid", Core.getInstance().getDataHolder().getUserId());


            StringBuilder bodyBuilder = new StringBuilder();
            for (Map.Entry<String, Object> param : bodyDic.entrySet()) {
                if (bodyBuilder.length() != 0) {
                    bodyBuilder.append('&');
                }
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            body = bodyBuilder.toString();

            byte data[] = body.getBytes("UTF-8");
            NetConnection connection = Core.getInstance().getNetConnection();
            Pair<String, Integer> result = connection.postRequest(data, Config.getServerUrl(), STATUS_CODE_OK);


            if (!TextUtils.isEmpty(result.first) && result.second == STATUS_CODE_OK) {
                StringResultModel stringResultModel = gson.fromJson(result.first, StringResultModel.class);
                return new Pair(stringResultModel, STATUS_CODE_OK);
            }
            return new Pair(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            return new Pair(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair(null, STATUS_ERROR_UNKNOW);
        }
    }
}
