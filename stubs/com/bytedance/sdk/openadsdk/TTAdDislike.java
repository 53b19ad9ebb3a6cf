/* Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which can't be had here: holds the
   callback an express ad's close answers. */
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onSelected(int position, String value, boolean enforce);
        void onCancel();
        void onShow();
    }
}
