package com.gq.hp.downloadlib.download;

import java.io.Serializable;

/**
 * State of one download: sent as the broadcast extra and stored in DbHolder. Sizes in bytes.
 */
public class FileInfo implements Serializable {
    /**
     * Fixed so a FileInfo read back from an Intent extra still matches after compatible field
     * changes.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String url;
    private String filePath;
    /**
     * -1 or 0 while the size is unknown; set from the bytes received once a download ends.
     */
    private long size;
    private long downloadLocation;
    private int downloadStatus;

    public FileInfo(String id, String url, String filePath) {
        this.id = id;
        this.url = url;
        this.filePath = filePath;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Bytes written to the file so far.
     */
    public long getDownloadLocation() {
        return downloadLocation;
    }

    public void setDownloadLocation(long downloadLocation) {
        this.downloadLocation = downloadLocation;
    }

    /**
     * One of the DownloadStatus codes.
     */
    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }
}
