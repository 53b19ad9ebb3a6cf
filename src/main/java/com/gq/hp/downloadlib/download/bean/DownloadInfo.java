package com.gq.hp.downloadlib.download.bean;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One download request: where from, where to, and the broadcast action that reports it.
 */
public class DownloadInfo {
    private String url;
    private File file;
    private String action;

    public DownloadInfo(String url, File file, String action) {
        this.url = url;
        this.file = file;
        this.action = action;
    }

    public String getUrl() {
        return url;
    }

    public File getFile() {
        return file;
    }

    public String getAction() {
        return action;
    }

    /**
     * The same url and file always give the same id (MD5 hex of both).
     */
    public String getUniqueId() {
        // The "|" separates the two parts. The absolute path makes relative and absolute names of
        // one file give the same id.
        String key = url + "|" + file.getAbsolutePath();
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two lower-case hex digits, so an MD5 id is always 32
                // characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // This fallback id has a different form, at most 8 hex digits.
            return Integer.toHexString(key.hashCode());
        }
    }
}
