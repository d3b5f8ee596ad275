/*
 * Downloads one AlbumMusicModel's main file into external storage through the system
 * DownloadManager on a background thread, then polls that download's row every 100 ms for progress
 * and final status. On success it saves the model to the database and sends a downloaded event.
 * The Boolean result reaches onPostExecute on the main thread, which runs doAfterSuccess or
 * doAfterFail. Static helpers build the target path, which also clears an older folder and every
 * stored model when that folder exists, and list the file names in the download directory once
 * read permission is held.
 */
package com.brilalia.navayeavval.util;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.brilalia.navayeavval.activity.CoreActivity;
import com.brilalia.navayeavval.model.AlbumMusicModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The raw AsyncTask type means doInBackground returns Object; it always returns a Boolean, which
 * onPostExecute casts back. A set ProgressListener is called from the background thread, not the
 * UI thread.
 */
public class DownloadHelperAsync extends AsyncTask {
    private AlbumMusicModel albumMusicModel;
    private Runnable doAfterSuccess;
    private Runnable doAfterFail;
    private Context context;
    private ProgressListener progressListener;

    public DownloadHelperAsync(AlbumMusicModel albumMusicModel, Context context, Runnable doAfterSuccess, Runnable doAfterFail) {
        this.albumMusicModel = albumMusicModel;
        this.context = context;
        this.doAfterSuccess = doAfterSuccess;
        this.doAfterFail = doAfterFail;
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        try {
            // Getting the path can delete the older folder and every stored AlbumMusicModel before
            // the download is even queued.
            final File destinationFile = getLocalFile(albumMusicModel);
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(albumMusicModel.getMain_file());
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setDescription("Awadio")
                    .setTitle(albumMusicModel.getTitle());
            request.setDestinationUri(Uri.fromFile(destinationFile));
            // The id returned by enqueue is kept on the model, so it is stored with the model when
            // the download succeeds.
            long downloadReference = downloadManager.enqueue(request);
            albumMusicModel.setDownloadRefrence(downloadReference);
            DownloadManager.Query q = new DownloadManager.Query();
            q.setFilterById(downloadReference);
            // Listing all five states lets the query return the row whatever its current state, so
            // only the id really filters it.
            q.setFilterByStatus(DownloadManager.STATUS_PAUSED | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PENDING | DownloadManager.STATUS_SUCCESSFUL | DownloadManager.STATUS_FAILED);

            // The loop ends only on SUCCESSFUL, FAILED or an exception. A paused, pending or
            // running download, or a query with no row, sleeps 100 ms and polls again.
            while (true) {// get download status based on refrenceID
                Cursor c = downloadManager.query(q);
                if (c.moveToFirst()) {
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    Log.i("FLAG_DOWNLOAD_STATUS", "Downloading");
                    if (progressListener != null) {
                        // Progress is sent on every poll, even when unchanged; for example
                        // 2,500,000 of 10,000,000 bytes gives 25.0.
                        double downloadedBytes = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        double totalSize = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        // An unknown total size (-1) gives 0 until the size is known.
                        double downloadProgress = totalSize > 0 ? (downloadedBytes / totalSize) * 100 : 0;
                        progressListener.onProgressChage(downloadProgress);
                    }
                    if (status == DownloadManager.STATUS_SUCCESSFUL) { // download is complete
                        Log.i("FLAG_DOWNLOAD_STATUS", "done");
                        // A failure while saving or sending the event is only logged; the method
                        // still returns true, so the success callback runs.
                        try {
                            Log.i("albumMusicModel111", albumMusicModel.getMusicID());
                            albumMusicModel.save();
                            Log.i("albumMusicModel111", "" + AlbumMusicModel.getAlbumMusicModelFromDB(albumMusicModel.getMusicID()));
                            Utils.sendMusicDownloadedEvent(albumMusicModel.getMusicID());
                        } catch (Exception e) {
                            Log.i("Exception", e.toString());
                        }
                        c.close();
                        return true;
                    } else if (status == DownloadManager.STATUS_FAILED) {
                        Log.i("FLAG_DOWNLOAD_STATUS", "Fail");
                        // The failure reason column is read as text and shown as-is in the toast.
                        final String error = c.getString(c.getColumnIndex(DownloadManager.COLUMN_REASON));
                        // A toast can only be made on the main thread, not on this one.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                            }
                        });
                        c.close();
                        return false;
                    }
                }
                // Each polling pass closes its cursor before sleeping, so a new cursor is opened
                // per poll.
                c.close();
                Thread.sleep(100);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including an interrupted sleep or a failing enqueue, is reported as a
            // failed download.
            return false;
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        boolean downloaded = (boolean) o;
        Log.i("onPostExecute", downloaded + "");
        if (downloaded) {
            if (doAfterSuccess != null) {
                doAfterSuccess.run();
            }
        } else {
            if (doAfterFail != null) {
                doAfterFail.run();
            }
        }
    }

    /**
     * Builds the path as the external storage root, then Awadio, then "<singer> _ <title>.mp3";
     * singer "A" and title "B" give "A _ B.mp3". mkdir creates only the last folder level.
     */
    public static File getLocalFile(AlbumMusicModel albumMusicModel) {
        File oldLocalFolder = new File(Environment.getExternalStorageDirectory().toString() + "/navayeAval");
        File destinationDirctory = new File(Environment.getExternalStorageDirectory().toString() + "/Awadio");
        if (oldLocalFolder.exists()) {
            deleteDirectory(oldLocalFolder);
            for (AlbumMusicModel albumMusicModelFromDB : AlbumMusicModel.getAllFromDB()) {
                albumMusicModelFromDB.delete();
            }
        }
        if (!destinationDirctory.exists()) {
            destinationDirctory.mkdir();
        }
        File destinationFile = new File(destinationDirctory.getPath() + "/" + albumMusicModel.getSingerTitle() + " _ " + albumMusicModel.getTitle() + ".mp3");
        return destinationFile;
    }

    /**
     * Deletes children depth first, then the given file, and returns whether that last delete
     * worked. A missing file returns false; when listFiles gives null, for example for a plain
     * file, it returns true and deletes nothing.
     */
    public static boolean deleteDirectory(File file) {
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files == null) {
                return true;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        return (file.delete());
    }

    public static File getLocalDirectory() {
        File destinationDirctory = new File(Environment.getExternalStorageDirectory().toString() + "/Awadio");
        return destinationDirctory;
    }

    public static List<String> getFilePaths(CoreActivity activity) {
        // The activity serves both to request the permission and to check it.
        return getFilePaths(activity, activity);
    }

    public static List<String> getFilePaths(final CoreActivity activity, Context context) {
        List<String> fileNames = new ArrayList<>();
        if (activity != null) {
            // The permission request is asynchronous and the grant callback does nothing, so the
            // listing below depends on the state at call time; a first call made before the grant
            // returns an empty list.
            activity.requestPermisions(Manifest.permission.READ_EXTERNAL_STORAGE, new PermisionUtils.PermisionGrantListener() {
                @Override
                public void onPermisionGranted() {

                }

                @Override
                public void onPermisionDenied() {
                    Toast.makeText(activity, "برای ذخیره آهنگ نیاز به دسترسی حافظه داده نشد ", Toast.LENGTH_LONG).show();

                }
            });
        }
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            File path = getLocalDirectory();
            if (path.exists()) {
                File[] files = path.listFiles();
                for (int i = 0; i < files.length; i++) {
                    String filename = files[i].getName();
                    fileNames.add(filename);
                }
            }
        }
        return fileNames;
    }

    public interface ProgressListener {
        void onProgressChage(double finished);
    }

}
