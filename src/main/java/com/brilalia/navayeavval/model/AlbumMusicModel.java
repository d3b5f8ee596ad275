/*
 * Stores one downloaded track as an ActiveAndroid row keyed by a unique musicID, and steps through
 * the stored tracks for playback. getAlbumMusicModel copies a MusicModel.MusicResult into a new
 * unsaved row, and updateInDB refreshes a loaded row from another copy and saves it. getAllFromDB
 * loads every row and stamps each with its position in that full list. The next, previous and
 * shuffle lookups pass that list through validatePath, which leaves out podcasts and deletes rows
 * whose local file is missing, so these lookups can remove rows as a side effect.
 */
package com.brilalia.navayeavval.model;

import android.util.Log;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.query.Select;
import com.brilalia.navayeavval.util.DownloadHelperAsync;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class AlbumMusicModel extends Model {
    @Column
    private String title;
    @Column
    private String preview_file;
    @Column
    private String main_file;
    @Column
    private String lyric;
    @Column
    private String download;
    @Column
    private long downloadRefrence;
    @Column
    private String image;
    @Column
    private String singerTitle;
    @Column
    private String play;
    /**
     * userlikestatus and userdlikestatus are stored as strings where only "1" counts as set; the
     * getters turn them into booleans.
     */
    @Column
    private String userlikestatus;
    @Column
    private String like;
    @Column
    private String userdlikestatus;
    @Column
    private String dlike;

    /**
     * Saving a row whose musicID matches an existing row replaces that row instead of adding a
     * second one.
     */
    @Column(unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private String musicID;

    private String albumID;

    private boolean playing;

    List<VitrinModel.VitrinResult> vitrin;

    /**
     * Defaults to "0", the only value decideToBeAdded accepts for navigation.
     */
    @Column()
    private String isPodcast="0";

    public List<VitrinModel.VitrinResult> getVitrin() {
        return vitrin;
    }

    public void setVitrin(List<VitrinModel.VitrinResult> vitrin) {
        this.vitrin = vitrin;
    }

    private long fromMyMusicIndex=-1; //not copy in update methods

    public String getTitle() {
        return title;
    }

    /**
     * Price and purchase state are not stored: getPrice always returns "", isPurchased always
     * returns true, and both setters ignore their argument, so copying them in updateInDB or
     * getAlbumMusicModel has no effect.
     */
    public String getPrice() {
        return "";
    }

    public boolean isPurchased() {
        return true;
    }

    public void setPrice(String price) {
    }

    public void setPurchased(boolean purchased) {
    }

    public String getPreview_file() {
        return preview_file;
    }

    public String getMain_file() {
        return main_file;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPreview_file(String preview_file) {
        this.preview_file = preview_file;
    }

    public void setMain_file(String main_file) {
        this.main_file = main_file;
    }

    public String getLyric() {
        return lyric;
    }

    public void setLyric(String lyric) {
        this.lyric = lyric;
    }

    public String getDownload() {
        return download;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public long getDownloadRefrence() {
        return downloadRefrence;
    }

    public void setDownloadRefrence(long downloadRefrence) {
        this.downloadRefrence = downloadRefrence;
    }

    public String getMusicID() {
        return musicID;
    }

    public void setMusicID(String musicID) {
        this.musicID = musicID;
    }

    public String getAlbumID() {
        return albumID;
    }

    public void setAlbumID(String albumID) {
        this.albumID = albumID;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    public void setSingerTitle(String singerTitle) {
        this.singerTitle = singerTitle;
    }

    public String getSingerTitle() {
        return singerTitle;
    }

    public String getLike() {
        return like;
    }

    public void setLike(String like) {
        this.like = like;
    }

    public String getPlay() {
        return play;
    }

    public void setPlay(String play) {
        this.play = play;
    }

    public String getDlike() {
        return dlike;
    }

    public void setDlike(String dlike) {
        this.dlike = dlike;
    }

    /**
     * True only for the exact string "1"; null or any other value gives false.
     */
    public boolean getUserlikestatus() {
        return userlikestatus!=null&&userlikestatus.equals("1");
    }

    public void setUserlikestatus(String userlikestatus) {
        this.userlikestatus = userlikestatus;

    }

    public boolean getUserdlikestatus() {
        return userdlikestatus!=null&&userdlikestatus.equals("1");
    }

    public void setUserdlikestatus(String userdlikestatus) {
        this.userdlikestatus = userdlikestatus;
    }

    /**
     * Returns true only when isPodcast equals "0"; isPodcast must be non-null here, which the
     * default "0" satisfies.
     */
    protected static boolean decideToBeAdded(AlbumMusicModel m){
        boolean flag=true;
        if(!m.getIsPodcast().equals("0")){
            flag=false;
        }
        return flag;
    }

    public String getIsPodcast() {
        return isPodcast;
    }

    public long getFromMyMusicIndex() {
        return fromMyMusicIndex;
    }

    public void setFromMyMusicIndex(long fromMyMusicIndex) {
        this.fromMyMusicIndex = fromMyMusicIndex;
    }

    public void setIsPodcast(String isPodcast) {
        this.isPodcast = isPodcast;
    }

    /**
     * Does nothing unless m is non-null and has the same musicID as this row; m's musicID must be
     * non-null for the comparison. Copies the stored fields except musicID and downloadRefrence,
     * then saves this row.
     */
    public void updateInDB(AlbumMusicModel m){
        if(m!=null&&m.getMusicID().equals(getMusicID())){
            setMain_file(m.getMain_file());
            setPreview_file(m.getPreview_file());
            setPrice(m.getPrice());
            setTitle(m.getTitle());
            setLyric(m.getLyric());
            setDownload(m.getDownload());
            setPurchased(m.isPurchased());
            setImage(m.getImage());
            setSingerTitle(m.getSingerTitle());
            setPlay(m.getPlay());
            setLike(m.getLike());
            setDlike(m.getDlike());
            // Boolean like flags are written back as "1" or "", so a source value of "1" stays "1"
            // and anything else becomes "".
            setUserlikestatus(m.getUserlikestatus() ? "1" : "");
            setUserdlikestatus(m.getUserdlikestatus() ? "1" : "");
            setIsPodcast(m.getIsPodcast());
            save();
        }
    }

    /**
     * Builds an unsaved row, so the caller must call save() to persist it. preview_file comes from
     * MusicResult.getPreview_file, which returns "", so it is always empty here.
     */
    public static AlbumMusicModel getAlbumMusicModel(MusicModel.MusicResult musicResult){

        AlbumMusicModel albumMusicModel = new AlbumMusicModel();
        albumMusicModel.setMusicID(musicResult.getItemId());
        albumMusicModel.setMain_file(musicResult.getMain_file());
        albumMusicModel.setPreview_file(musicResult.getPreview_file());
        albumMusicModel.setPrice(musicResult.getPrice());
        albumMusicModel.setTitle(musicResult.getTitle());
        albumMusicModel.setLyric(musicResult.getLyric());
        albumMusicModel.setDownload(musicResult.getDownload());
        albumMusicModel.setPurchased(musicResult.isPurchased());
        albumMusicModel.setImage(musicResult.getImage());
        albumMusicModel.setSingerTitle(musicResult.getSinger_title());
        albumMusicModel.setPlay(musicResult.getPlay());
        albumMusicModel.setLike(musicResult.getLike());
        albumMusicModel.setDlike(musicResult.getDlike());
        albumMusicModel.setUserlikestatus(musicResult.getUserlikestatus());
        albumMusicModel.setUserdlikestatus(musicResult.getUserdlikestatus());
        albumMusicModel.setVitrin(musicResult.getVitrin());
        albumMusicModel.setIsPodcast(musicResult.getIsPodcast());

        return albumMusicModel;
    }

    /**
     * Turns tracks into one vitrin section of the given type, with one item per track in list
     * order and the same action on every item; the section's title and id stay unset, and an empty
     * list gives an empty item list.
     */
    public static VitrinModel.VitrinResult convertToVitrinResultList(List<AlbumMusicModel> list,Integer appendingType,String action){
        VitrinModel.VitrinResult vitrinResult=new VitrinModel.VitrinResult();
        vitrinResult.setType(appendingType);

        List<VitrinModel.VitrinResultItem> items=new LinkedList<>();
        for (AlbumMusicModel m:list){
            VitrinModel.VitrinResultItem i=new VitrinModel.VitrinResultItem();
            i.setId(m.getMusicID());
            i.setTitle(m.getTitle());
            i.setAction(action);
            i.setImage(m.getImage());
            i.setSinger_title(m.getSingerTitle());
            items.add(i);
        }
        vitrinResult.setItems(items);

        return vitrinResult;

    }


    /**
     * Scans every row and returns the first whose musicID equals id, or null when none matches;
     * the title of each row visited is logged.
     */
    public static AlbumMusicModel getAlbumMusicModelFromDB(String id) {
        List<AlbumMusicModel> allItems=getAllFromDB();
        for (int i=0;i<allItems.size();i++) {
            AlbumMusicModel albummusic = allItems.get(i);
            Log.i("albumMusicModel111", albummusic.getTitle());
            if (albummusic.getMusicID() != null&&albummusic.getMusicID().equals(id)) {
                Log.i("albumMusicModel111", albummusic.getMusicID());
                // Repeats the index getAllFromDB already assigned, since i is the position in the
                // same list.
                albummusic.setFromMyMusicIndex(i);
                return albummusic;
            }
        }
        return null;
    }

    /**
     * Rows come back in query order, with no sort. Each row's fromMyMusicIndex is its position in
     * this unfiltered list, and the next and previous lookups search by that number.
     */
    public static List<AlbumMusicModel> getAllFromDB() {
        List<AlbumMusicModel> allItems= new Select().
                from(AlbumMusicModel.class).execute();
        for (int i=0;i<allItems.size();i++){
            allItems.get(i).setFromMyMusicIndex(i);
        }
        return allItems;
    }

    /**
     * id is a fromMyMusicIndex from the unfiltered list, but stepping happens in the filtered
     * list. Example: rows 0 to 4 where row 2 is a podcast give the valid list [0,1,3,4]; id 1
     * returns row 3, and id 4 wraps to row 0. An id that matches no valid row, including a
     * filtered-out one, returns null.
     */
    public static AlbumMusicModel getNextAlbumMusicModelFromDB(long id) {

        List<AlbumMusicModel> allItems=validatePath(getAllFromDB());
        Log.d("getFromMyMusicsallItems",""+allItems.size());
        Log.d("getFromMyMusicsplayinde",""+(int)(id+1));
        if(allItems.size()>0){
            for (AlbumMusicModel nextMusic:allItems){
                if(id==nextMusic.getFromMyMusicIndex()){
                    if(allItems.indexOf(nextMusic)+1<allItems.size()){
                        return allItems.get(allItems.indexOf(nextMusic)+1);
                    }
                    else {
                        return allItems.get(0);
                    }

                }
            }
        }

        return null;
    }

    /**
     * Mirrors the next lookup: it steps back one place in the filtered list and wraps from the
     * first item to the last. With the valid list [0,1,3,4], id 3 returns row 1 and id 0 returns
     * row 4.
     */
    public static AlbumMusicModel getPreviousAlbumMusicModelFromDB(long id) {

        List<AlbumMusicModel> allItems=validatePath(getAllFromDB());
        for (AlbumMusicModel nextMusic:allItems){
            if(id==nextMusic.getFromMyMusicIndex()){
                if(allItems.indexOf(nextMusic)-1>=0){
                    return allItems.get(allItems.indexOf(nextMusic)-1);
                }else {
                    return allItems.get(allItems.size()-1);
                }
            }
        }
        return null;
    }

    /**
     * Picks among valid rows with a new Random each call, so the current track can come up again;
     * returns null when no row is valid. Because it runs validatePath, it may delete rows.
     */
    public static AlbumMusicModel getShuffleAlbumMusicModelFromDB() {

        List<AlbumMusicModel> allItems=validatePath(getAllFromDB());
        if(allItems.size()>0){
            Random r = new Random();
            int i = r.nextInt(allItems.size());
            return allItems.get(i);
        }
        return null;
    }


    // keeps downloaded non-podcast items and deletes records whose file is gone
    public static List<AlbumMusicModel> validatePath(List<AlbumMusicModel> allItems) {
        List<AlbumMusicModel> validItems=new LinkedList<>();
        for (AlbumMusicModel m:allItems){
            // The file check comes before the podcast rule, so a podcast row whose file exists
            // stays in the database but is left out of the result, while any row whose file is
            // missing is deleted.
            if(DownloadHelperAsync.getLocalFile(m).exists()){
                if(decideToBeAdded(m))
                validItems.add(m);
            }else {
                m.delete();
            }
        }
        return validItems;
    }



}
