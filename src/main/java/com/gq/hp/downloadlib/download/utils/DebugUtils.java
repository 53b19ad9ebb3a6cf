package com.gq.hp.downloadlib.download.utils;

import com.gq.hp.downloadlib.download.DownloadStatus;
import com.gq.hp.downloadlib.download.FileInfo;

public class DebugUtils {

    /**
     * The text Unity reads from queryDownloadState: "none", or "status|location|size", e.g.
     * "loading|1024|4096". The live state wins over the stored one.
     */
    public static String getStatusDesc(FileInfo stored, FileInfo live) {
        // A live state wins even when the stored row was written later.
        FileInfo fileInfo = live != null ? live : stored;
        if (fileInfo == null) {
            return "none";
        }
        // Size may read 0 or -1 while unknown, e.g. "loading|1024|-1".
        return statusWord(fileInfo.getDownloadStatus()) + "|" + fileInfo.getDownloadLocation() + "|" + fileInfo.getSize();
    }

    /**
     * Unknown codes read "none", the same text as no state at all.
     */
    private static String statusWord(int status) {
        switch (status) {
            case DownloadStatus.PREPARE:
                return "prepare";
            case DownloadStatus.WAIT:
                return "wait";
            case DownloadStatus.LOADING:
                return "loading";
            case DownloadStatus.PAUSE:
                return "pause";
            case DownloadStatus.COMPLETE:
                return "complete";
            case DownloadStatus.FAIL:
                return "fail";
            default:
                return "none";
        }
    }
}
