package com.gq.hp.downloadlib.download;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.gq.hp.downloadlib.download.bean.DownloadInfo;
import com.gq.hp.downloadlib.download.db.DbHolder;
import com.gq.hp.downloadlib.http.HttpSender;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Queues start and pause requests with addTask / pauseTask, then runs them on submit. Each
 * download runs on a background thread, resumes from the stored position when the partial file
 * matches it, and broadcasts its action with the FileInfo at every state.
 */
public class DownloadHelper {
    private static final String TAG = "DownloadHelper";
    /**
     * Applies to connect and read separately, 15 s each.
     */
    private static final int TIMEOUT = 15 * 1000;
    // A LOADING broadcast goes out after this many new bytes or this much time.
    private static final long PROGRESS_BYTES = 64 * 1024;
    private static final long PROGRESS_MS = 200;

    private static DownloadHelper downloadHelper = new DownloadHelper();

    /**
     * The cached pool gives each download its own thread, so there is no cap on downloads running
     * at once.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final List<Request> mRequests = new ArrayList<>();
    // Running downloads by id.
    private final Map<String, DownloadTask> mRunning = new HashMap<>();

    private DownloadHelper() {
    }

    public static DownloadHelper getInstance() {
        return downloadHelper;
    }

    /**
     * Only queues the request. Nothing starts until submit, which handles requests in the order
     * they were added.
     */
    public synchronized DownloadHelper addTask(String url, File file, String action) {
        mRequests.add(new Request(new DownloadInfo(url, file, action), false));
        return this;
    }

    public synchronized DownloadHelper pauseTask(String url, File file, String action) {
        mRequests.add(new Request(new DownloadInfo(url, file, action), true));
        return this;
    }

    /**
     * Runs the queued requests: starts the downloads not already running and pauses the running
     * ones asked for.
     */
    public synchronized void submit(Context context) {
        Context appContext = context.getApplicationContext();
        // A pause queued after a start for the same url and file flags the new task in the same
        // pass, because the start has already put it in mRunning.
        for (Request request : mRequests) {
            String id = request.info.getUniqueId();
            DownloadTask running = mRunning.get(id);
            if (request.pause) {
                if (running != null) {
                    running.mPaused = true;
                }
            } else if (running == null) {
                // The application context is kept so the task does not hold on to the caller.
                DownloadTask task = new DownloadTask(appContext, request.info);
                mRunning.put(id, task);
                mExecutor.execute(task);
            }
        }
        mRequests.clear();
    }

    private synchronized void finished(DownloadTask task) {
        String id = task.mFileInfo.getId();
        // The identity check keeps an earlier task from removing a later task filed under the same
        // id.
        if (mRunning.get(id) == task) {
            mRunning.remove(id);
        }
    }

    private static class Request {
        DownloadInfo info;
        boolean pause;

        Request(DownloadInfo info, boolean pause) {
            this.info = info;
            this.pause = pause;
        }
    }

    private class DownloadTask implements Runnable {
        private final Context mContext;
        private final DownloadInfo mInfo;
        private final FileInfo mFileInfo;
        private final DbHolder mDbHolder;
        /**
         * volatile so a flag set on submit's thread is seen by the download thread.
         */
        volatile boolean mPaused;

        DownloadTask(Context context, DownloadInfo info) {
            mContext = context;
            mInfo = info;
            // Same id that submit uses as the mRunning key.
            mFileInfo = new FileInfo(info.getUniqueId(), info.getUrl(), info.getFile().getAbsolutePath());
            mDbHolder = new DbHolder(context);
        }

        @Override
        public void run() {
            File file = mInfo.getFile();
            long start = 0;
            FileInfo stored = mDbHolder.getFileInfo(mFileInfo.getId());
            // Resume only a partial file whose length is the stored position.
            if (stored != null && stored.getDownloadStatus() != DownloadStatus.COMPLETE
                    && stored.getDownloadLocation() > 0 && file.exists()
                    && file.length() == stored.getDownloadLocation()) {
                // e.g. stored location 1024 and a file of 1024 bytes: the request asks for
                // "bytes=1024-" and appends.
                start = stored.getDownloadLocation();
                mFileInfo.setSize(stored.getSize());
            }
            // Without a usable stored state, the download starts at 0, and a 200 reply truncates
            // the file.
            mFileInfo.setDownloadLocation(start);
            report(DownloadStatus.PREPARE);
            int status;
            try {
                status = download(file, start);
            } catch (IOException e) {
                Log.e(TAG, " download failed: " + e);
                status = DownloadStatus.FAIL;
            }
            // Reported once the file is closed.
            report(status);
        }

        // Writes the body to file from start on; returns PAUSE, COMPLETE or FAIL.
        private int download(File file, long start) throws IOException {
            HttpURLConnection conn = null;
            InputStream in = null;
            OutputStream out = null;
            try {
                conn = (HttpURLConnection) new URL(HttpSender.resolve(mInfo.getUrl())).openConnection();
                conn.setConnectTimeout(TIMEOUT);
                conn.setReadTimeout(TIMEOUT);
                if (start > 0) {
                    conn.setRequestProperty("Range", "bytes=" + start + "-");
                }
                int code = conn.getResponseCode();
                long length = parseLength(conn.getHeaderField("Content-Length"));
                boolean append;
                // A 206 counts only when a range was asked. Total size is start + length, e.g.
                // 1024 + 3072 = 4096; with no Content-Length the stored size stays.
                if (code == HttpURLConnection.HTTP_PARTIAL && start > 0) {
                    append = true;
                    if (length >= 0) {
                        mFileInfo.setSize(start + length);
                    }
                } else if (code == HttpURLConnection.HTTP_OK) {
                    // The server sent the whole file, so it starts over.
                    append = false;
                    // Size is -1 here when Content-Length is absent; the check after the loop
                    // fills it in.
                    start = 0;
                    mFileInfo.setDownloadLocation(0);
                    mFileInfo.setSize(length);
                } else {
                    // Any other code, including 206 to a request without a range, fails before the
                    // file is touched.
                    Log.e(TAG, " http code " + code + " for " + mInfo.getUrl());
                    return DownloadStatus.FAIL;
                }
                File dir = file.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                in = conn.getInputStream();
                out = new FileOutputStream(file, append);
                byte[] buffer = new byte[8 * 1024];
                long location = start;
                long lastBytes = location;
                long lastTime = SystemClock.uptimeMillis();
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    location += len;
                    // Updated after every write, so the stored location matches the file's length
                    // once it is closed, which is what the resume check needs.
                    mFileInfo.setDownloadLocation(location);
                    // Checked only after a read returns, so a pause lands after the next chunk of
                    // up to 8 KiB or a 15 s read timeout.
                    if (mPaused) {
                        return DownloadStatus.PAUSE;
                    }
                    long now = SystemClock.uptimeMillis();
                    // Checked only when data arrives. Whichever limit is reached first triggers
                    // the broadcast.
                    if (location - lastBytes >= PROGRESS_BYTES || now - lastTime >= PROGRESS_MS) {
                        lastBytes = location;
                        lastTime = now;
                        report(DownloadStatus.LOADING);
                    }
                }
                // With an unknown size (-1, or a Content-Length of 0), the bytes received become
                // the size.
                if (mFileInfo.getSize() <= 0) {
                    mFileInfo.setSize(location);
                }
                // A short body fails but keeps its location, so a later start can resume from it.
                if (location != mFileInfo.getSize()) {
                    Log.e(TAG, " incomplete download: " + location + " of " + mFileInfo.getSize());
                    return DownloadStatus.FAIL;
                }
                return DownloadStatus.COMPLETE;
            } finally {
                closeQuietly(in);
                closeQuietly(out);
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        // Stores the state and broadcasts a copy of it; a final state first frees the id so the
        // download can be started again.
        private void report(int status) {
            mFileInfo.setDownloadStatus(status);
            // The id is freed before the broadcast, so a receiver can start the same download
            // again right away.
            if (status == DownloadStatus.PAUSE || status == DownloadStatus.COMPLETE || status == DownloadStatus.FAIL) {
                finished(this);
            }
            // The copy is a snapshot; later writes by this thread to mFileInfo do not change what
            // was saved or sent.
            FileInfo copy = new FileInfo(mFileInfo.getId(), mFileInfo.getUrl(), mFileInfo.getFilePath());
            copy.setSize(mFileInfo.getSize());
            copy.setDownloadLocation(mFileInfo.getDownloadLocation());
            copy.setDownloadStatus(status);
            try {
                mDbHolder.saveFileInfo(copy);
            } catch (Exception e) {
                // A failed save is only logged; the broadcast still goes out.
                Log.e(TAG, " save failed: " + e);
            }
            Intent intent = new Intent(mInfo.getAction());
            // Limits delivery to receivers in this app.
            intent.setPackage(mContext.getPackageName());
            intent.putExtra(DownloadConstant.EXTRA_INTENT_DOWNLOAD, copy);
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * A missing or unparsable value gives -1.
     */
    private static long parseLength(String value) {
        if (value == null) {
            return -1;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
