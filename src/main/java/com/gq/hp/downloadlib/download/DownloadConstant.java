/*
 * Intent extra key string shared by the download code.
 */
package com.gq.hp.downloadlib.download;

public class DownloadConstant {
    public static final String EXTRA_INTENT_DOWNLOAD = "appdev_download_extra";
}
