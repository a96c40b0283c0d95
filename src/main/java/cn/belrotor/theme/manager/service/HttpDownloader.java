/*
 * IntentService that downloads one URL to a file and can resume after a pause. It keeps the
 * server's Content-Length, Last-Modified and Etag in a properties file named after the output file
 * plus ".meta". Intents carry a command: 0 or 2 starts a download on a separate thread, 1 pauses
 * and 3 cancels. Pause and cancel only change the shared downloadState, which the read loop checks
 * between chunks. On start, prepareMeta uses the meta file to decide between resuming from the
 * partial file's length and fetching fresh headers, and download then streams the body. Progress
 * and errors go back through the Messenger as messages with a type in arg1 and a value in arg2.
 */
package cn.belrotor.theme.manager.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Properties;

public class HttpDownloader extends IntentService {

    private static String TAG = "HttpDownloader";

    /**
     * 0 is idle, 1 downloading, 2 stopped by a pause or an error, and 3 a cancel request. It is
     * static and volatile so the download thread sees changes that onHandleIntent makes on the
     * service's worker thread.
     */
    private static volatile int downloadState = 0;

    /**
     * The last command received; it is only logged and switched on.
     */
    private static volatile int command = 3;

    private Messenger replyMessenger = null;

    private URL mUrl;

    private String mOutFilePath;

    // Meta file properties: Content-Length, Last-Modified, Etag, Url (original Url)
    private String mMetaFilePath;

    private Properties mMeta;

    /**
     * -1 lets a first percent of 1 be reported, since 1 - (-1) reaches the step of 2.
     */
    private int mLastPercent = -1;

    public HttpDownloader() {
        // The string names the IntentService worker thread.
        super("cn.belrotor.launcher2.service.Downloader");
    }

    // A new thread runs this for each start, as a thread can be started only once.
    private Runnable downloadThread = new Runnable() {
        @Override
        public void run() {
            startDownload();
        }
    };


    public static int getDownloadPercent(String metaFilePath, String outFilePath) {

        // Returns the partial file's share of the stored Content-Length. It returns -1 when there
        // is no meta file, or when the meta or the part file is broken, in which case both are
        // deleted.
        int percent = -1;
        File metaFile = new File(metaFilePath);
        if (!metaFile.exists()) return percent;

        File outFile = new File(outFilePath);
        try {
            Log.d(TAG, "Meta file is exists.");
            Properties meta = new Properties();
            InputStream instream = new FileInputStream(metaFile);
            try {
                meta.load(instream);
            } finally {
                instream.close();
            }

            if (meta.getProperty("Url") != null &&
                meta.getProperty("Content-Length") != null &&
                meta.getProperty("Last-Modified") != null &&
                meta.getProperty("Etag") != null &&
                outFile.exists()) {
                long totalContentLength = Long.parseLong(meta.getProperty("Content-Length"));
                if (outFile.exists()) {
                    long partContentLength = outFile.length();
                    if (partContentLength <= totalContentLength) {
                        // Example: 3000 bytes on disk of 12000 gives 25. A part file longer than
                        // the stored length falls through and is deleted.
                        percent = (int)(partContentLength * 100 / totalContentLength);
                        return percent;
                    }
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "Meta file or downloaded file is broken!");
        metaFile.delete();
        if (outFile.exists()) outFile.delete();

        return percent;
    }

    /**
     * Runs after a finished or cancelled download. The next start intent then supplies a new reply
     * Messenger, because onHandleIntent only takes one while the field is null.
     */
    private void resetState() {
        mUrl = null;
        mOutFilePath = null;
        mMetaFilePath = null;
        mMeta = null;
        this.replyMessenger = null;
        mLastPercent = -1;
        downloadState = 0;
    }

    private void sendMessage(int type, int param) {
        if (replyMessenger != null) {
            Message msg = Message.obtain();
            msg.arg1 = type;
            msg.arg2 = param;
            try {
                replyMessenger.send(msg);
            } catch (RemoteException e) {
                Log.w(getClass().getName(), "Exception sending message", e);
            }
        }
    }


    /**
     * Writes the body from startPosition on. mMeta must already be set by prepareMeta.
     */
    private void download(long startPosition) throws IOException {

        HttpURLConnection httpConnection = (HttpURLConnection) mUrl.openConnection();
        httpConnection.setRequestMethod("GET");
        httpConnection.setConnectTimeout(5000);
        httpConnection.setReadTimeout(5000);
        // Example: a 3000-byte part sends bytes=3000-, and a fresh download sends bytes=0-.
        httpConnection.setRequestProperty("Range", "bytes=" +startPosition +"-");
        // If the Etag still matches the server answers 206 with the remaining part,
        // otherwise the whole file is sent again.
        httpConnection.setRequestProperty("If-Range", mMeta.getProperty("Etag"));

        httpConnection.connect();
        int responseCode = httpConnection.getResponseCode();
        logMessage("HTTP Response code: " +httpConnection.getResponseCode());
        logMessage("Content-Length: " +httpConnection.getHeaderField("Content-Length"));
        logMessage("Content-Range: " +httpConnection.getHeaderField("Content-Range"));
        logMessage("Etag:" +httpConnection.getHeaderField("Etag"));
        logMessage("Last-Modified: " +httpConnection.getHeaderField("Last-Modified"));

        long filesize = startPosition;
        // Re-download the entire file
        if ((startPosition > 0) && (responseCode != 206)) {
            Log.d(TAG, "Etag changed! Re-download the entire file.");
            setMetaHeader(mMeta, httpConnection, "Content-Length");
            setMetaHeader(mMeta, httpConnection, "Last-Modified");
            setMetaHeader(mMeta, httpConnection, "Etag");
            saveMeta();
            filesize = 0;
        }
        File file = new File(mOutFilePath);
        // The stream appends only when resuming; at 0 it truncates any old file.
        FileOutputStream filestream = new FileOutputStream(file, (filesize > 0));

        InputStream inStream = httpConnection.getInputStream();

        long contentlength = httpConnection.getContentLength();
        long contentlength2 = contentlength;

        // When resuming, the response length counts only the remaining bytes, so the total comes
        // from the meta: 9000 bytes left of 12000 is still measured against 12000.
        if ((filesize > 0) && (mMeta.getProperty("Content-Length") != null)) {
            contentlength2 = Long.parseLong(mMeta.getProperty("Content-Length"));
        }

        long progress = filesize;


        byte[] buffer = new byte[8192];
        int bufferlength = 0;
        // The state is checked before each read of up to 8192 bytes, so a pause or cancel takes
        // effect after the chunk in progress.
        while ((downloadState == 1) && ((bufferlength = inStream.read(buffer)) > 0)) {
            filestream.write(buffer, 0, bufferlength);
            progress += bufferlength;
            reportProgress(progress, contentlength2);
        }

        filestream.close();
        inStream.close();
        httpConnection.disconnect();
        // State 3 deletes the part and meta files. State 1 means the body was read to its end, so
        // only the fields are cleared; a later start for that path sees 100 percent and downloads
        // again. State 2 keeps both files for a resume.
        if (downloadState == 3) {
            cancelDownload();
        } else if (downloadState == 1) {
            resetState();
        }
    }

    private void reportProgress(long progress, long contentlength) {
        // Type 0 carries the percent in arg2. Example: with 40 last sent, 41 is held back and 42
        // is sent.
        int percent = (int)(100 * progress / contentlength);
        // The end is always reported, however small the step to it.
        if ((percent - mLastPercent) >= 2 || (percent == 100 && mLastPercent < 100)) {
            sendMessage(0, percent);
            mLastPercent = percent;
        }
    }

    private void logMessage(String msg) {
        if (msg != null) {
            Log.d(TAG, msg);
        }
    }

    private void cancelDownload() {
        deleteDownloadFiles();
        resetState();
    }

    private void deleteDownloadFiles() {
        File file = new File(mOutFilePath);
        if(file.exists()){
            file.delete();
        }
        file = new File(mMetaFilePath);
        if(file.exists()){
            file.delete();
        }
    }

    /**
     * Runs on the thread started from onHandleIntent. Each error ends in state 2 with message type
     * 1 for a timeout, 2 for a connection failure or 3 for other I/O, each with -1.
     */
    final void startDownload() {
        long startPosition = 0;
        boolean hasMeta = false;
        try {
            hasMeta = prepareMeta();
            if (hasMeta) {
                File partFile = new File(mOutFilePath);
                if (partFile.exists()) {
                    startPosition = partFile.length();
                }
            }

            Log.d(TAG, "start download position:" + startPosition);
            
            Log.d(TAG, "Send response: 0 " + command);
            download(startPosition);

        } catch (SocketTimeoutException e) {
            Log.e(TAG, "Connect/read Time out");
            downloadState = 2;
            sendMessage(1, -1);
        } catch (ConnectException e) {
            Log.e(TAG, "Can't connect download server");
            downloadState = 2;
            sendMessage(2, -1);
        } catch (SocketException e) {
            Log.e(TAG, "Can't connect download server");
            downloadState = 2;
            sendMessage(2, -1);
        } catch (IOException e) {
            Log.e(TAG, "IO Error.");
            downloadState = 2;
            sendMessage(3, -1);
        }
    }

    // Return: true - continue download, false - re-download 
    private boolean prepareMeta() throws IOException {
        boolean continueDownload = false;
        int percent = getDownloadPercent(mMetaFilePath, mOutFilePath);
        // A missing or broken meta gives -1 and a complete file gives 100. Both fetch fresh
        // headers with a GET whose body is not read, and save them as the new meta.
        if ((percent >= 0) && (percent < 100)) {
            continueDownload = true;
            Properties meta = new Properties();
            InputStream instream = new FileInputStream(mMetaFilePath);
            try {
                meta.load(instream);
            } finally {
                instream.close();
            }
            mMeta = meta;
        } else {
            Log.d(TAG, "percent: " +percent);
            HttpURLConnection httpConnection = (HttpURLConnection) mUrl.openConnection();
            httpConnection.setRequestMethod("GET");
            httpConnection.setConnectTimeout(5000);
            httpConnection.setReadTimeout(5000);
            httpConnection.connect();
            Properties meta = new Properties();
            meta.setProperty("Url", mUrl.toString());
            setMetaHeader(meta, httpConnection, "Content-Length");
            setMetaHeader(meta, httpConnection, "Last-Modified");
            setMetaHeader(meta, httpConnection, "Etag");
            httpConnection.disconnect();
            mMeta = meta;
            saveMeta();
        }
        return continueDownload;
    }

    // Properties takes no null: a header the server left out stays out of the meta, and
    // getDownloadPercent then starts the file over instead of resuming it.
    private static void setMetaHeader(Properties meta, HttpURLConnection connection, String name) {
        String value = connection.getHeaderField(name);
        if (value != null) {
            meta.setProperty(name, value);
        } else {
            meta.remove(name);
        }
    }

    private void saveMeta() throws IOException {
        FileOutputStream outstream = new FileOutputStream(mMetaFilePath);
        try {
            mMeta.store(outstream, "Meta file for downloading from " + mUrl);
        } finally {
            outstream.close();
        }
        Log.d(TAG, "Meta file has been saved");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (replyMessenger == null) {
                replyMessenger = (Messenger)extras.get("cn.belrotor.launcher2.service.HttpDownloader.NOTIFY_MESSENGER");
            }
            // The COMMAND extra is unboxed directly, so any intent with extras must carry it.
            command = (Integer)extras.get("cn.belrotor.launcher2.service.HttpDownloader.COMMAND");
            Log.d(TAG, "Command: " +command);
            switch (command) {
                case 0:
                case 2:{
                    if (downloadState != 1) {
                        try {
                            // The intent's data URI goes through ServerSettings.resolve before
                            // use. A malformed result is only printed and leaves the state
                            // unchanged.
                            mUrl = new URL(mobi.ralvoto.utils.ServerSettings.resolve(this, intent.getData().toString()));
                            mOutFilePath = (String)
									extras.get("cn.belrotor.launcher2.service.HttpDownloader.OUT_FILE_PATH");
                            Log.d(TAG, "mUrlStr: " + mUrl + " mOutFilePath: " + mOutFilePath);
                            mMetaFilePath = mOutFilePath + ".meta";
                            // The state is set to 1 before the thread starts, so its read loop
                            // runs and a repeated start is ignored.
                            downloadState = 1;
                            new Thread(downloadThread).start();
                            Log.d(TAG, "Downloading started ...");
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }
                } break;

                case 1:{
                    // Pause and cancel only act on a running download.
                    if (downloadState == 1) {
                        downloadState = 2;
                    }
                } break;

                case 3: {
                    if (downloadState == 1) {
                        downloadState = 3;
                    }
                } break;
            }
        }
    }
}
