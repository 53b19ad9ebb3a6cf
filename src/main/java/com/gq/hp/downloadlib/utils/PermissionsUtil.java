/*
 * Keeps one shared instance that checks the given permissions, asks only for the missing ones, and
 * stores the arrays and callback until the activity forwards the answer to
 * onRequestPermissionsResult. That answer is matched by request code and reported to the stored
 * callback once; a denial first shows the tip paired with the first denied permission.
 */
package com.gq.hp.downloadlib.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions and reports the outcome to one pending callback.
 */
public class PermissionsUtil {
    // Its own request code; 100 belongs to the avatar picker.
    private static final int REQUEST_CODE = 101;

    private static PermissionsUtil permissionsUtil = new PermissionsUtil();

    private String[] mPermissions;
    private String[] mTips;
    private IPermissionsResult mResult;

    private PermissionsUtil() {
    }

    public static PermissionsUtil getInstance() {
        return permissionsUtil;
    }

    /**
     * tips[i] is shown when permissions[i] is denied.
     */
    public void checkPermissions(Activity activity, String[] permissions, String[] tips, IPermissionsResult result) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When everything is already granted the callback runs at once and nothing is stored, so
        // no result call follows.
        if (missing.isEmpty()) {
            result.passPermissons();
            return;
        }
        // Kept for the answer; a second request made before the answer replaces the pending
        // callback.
        mPermissions = permissions;
        mTips = tips;
        mResult = result;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || mResult == null) {
            return;
        }
        IPermissionsResult result = mResult;
        // Cleared before the callback runs, so a repeated answer for the same request is ignored.
        mResult = null;
        String denied = null;
        for (int i = 0; i < permissions.length; i++) {
            // A result array shorter than the permission array counts the unmatched permissions as
            // denied.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied = permissions[i];
                break;
            }
        }
        // An empty answer means the request was cancelled; that counts as denied.
        if (denied == null && permissions.length > 0) {
            result.passPermissons();
            return;
        }
        String tip = tipOf(denied);
        if (tip != null) {
            Toast.makeText(activity, tip, Toast.LENGTH_SHORT).show();
        }
        result.forbitPermissons();
    }

    /**
     * Looks the tip up by index in the pending request's arrays; with a null permission, from a
     * cancelled request, the first tip is used.
     */
    private String tipOf(String permission) {
        if (mPermissions == null || mTips == null) {
            return null;
        }
        for (int i = 0; i < mPermissions.length && i < mTips.length; i++) {
            if (permission == null || mPermissions[i].equals(permission)) {
                return mTips[i];
            }
        }
        return null;
    }

    public interface IPermissionsResult {
        void passPermissons();

        void forbitPermissons();
    }
}
