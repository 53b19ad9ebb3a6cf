/*
 * Connects Unity to the ParentsCenter and SocialCenter screens. init records the Unity object name
 * and, on the UI thread, builds both centers with listeners that forward each change to that
 * object through UnitySendMessage. The other methods first check that a center exists, so calls
 * made before that posted work runs are dropped. Show and pay calls move to the UI thread; the
 * result forwarders run on the caller's thread.
 */
package com.ralnovia.ads;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.gq.hp.downloadlib.parentscenter.ParentsCenter;
import com.gq.hp.downloadlib.socialcenter.SocialCenter;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.unity3d.player.UnityPlayer;

public class ParentsSocialManager {

    private static final ParentsSocialManager instance = new ParentsSocialManager();
    private String channel = "";
    private ParentsCenter parentsCenter;
    private SocialCenter socialCenter;
    private String unityObject;


    public static ParentsSocialManager getInstance() {
        return instance;
    }

    private ParentsSocialManager() {}




    /**
     * change is not read; this calls show with type 2, while showSexPage uses type 1.
     */
    public void showParentsCenterPage(boolean change) {
        if (parentsCenter != null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    parentsCenter.setShowType(2).show();
                }
            });
        }
    }

    /**
     * change is not read.
     */
    public void showSocialCenter(boolean change) {
        if (socialCenter != null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    socialCenter.show();
                }
            });
        }
    }


    /**
     * The argument is the Unity object that receives every callback message and is also kept for
     * upload results.
     */
    public void init(final String unityObject) {
        // The activity is captured once here and passed to both centers.
        final Activity activity = UnityPlayer.currentActivity;
        
        // Stored before the UI work is posted, so uploadUserImage can report failure to this
        // object even before the centers exist.
        this.unityObject = unityObject;
        
        readChannel(activity);
        
        // The channel is compared here but every channel goes on to initialization.
        if (channel.equals("tencent") ||
        channel.equals("xiaomi") ||
        channel.equals("vivo") ||
        channel.equals("oppo") ||
        channel.equals("huawei") ||
        channel.equals("qihu360") ||
        channel.equals("baidu") ||
        channel.equals("lenovo") ||
        channel.equals("sogou") ||
        channel.equals("meizu") ||
        channel.equals("ali")
        ) {

        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Each init call builds new centers and registers a new set of listeners,
                // replacing the earlier instances.
                parentsCenter = new ParentsCenter(activity);

                parentsCenter.init();

                // addEyesModeListener also returns the current mode, which is sent at once so
                // Unity gets a value before any change arrives.
                String eyesMode = parentsCenter.addEyesModeListener(new ParentsCenter.EyesModeListener() {
                    @Override
                    public void onChange(String mode) {
                        UnityPlayer.UnitySendMessage(unityObject, "onChangePC_EYE", mode);
                    }
                });

                UnityPlayer.UnitySendMessage(unityObject, "onChangePC_EYE", eyesMode);

                parentsCenter.addIsBuyListener(new ParentsCenter.IsBuyListener() {
                    @Override
                    public void isBuy(boolean isBuy) {
                        // Purchase state reaches Unity as "video_1" or "video_0" under
                        // onChangePC_VIP.
                        if (isBuy) {
                            UnityPlayer.UnitySendMessage(unityObject, "onChangePC_VIP", "video_1");
                        }
                        else {
                            UnityPlayer.UnitySendMessage(unityObject, "onChangePC_VIP", "video_0");
                        }
                    }
                });

                parentsCenter.addSexListener(new ParentsCenter.SexListener() {
                    @Override
                    public void loginSex(boolean sex) {
                        // The boolean becomes "1" or "0" under onChangePC_SEX.
                        if (sex) {
                            UnityPlayer.UnitySendMessage(unityObject, "onChangePC_SEX", "1");
                        }
                        else {
                            UnityPlayer.UnitySendMessage(unityObject, "onChangePC_SEX", "0");
                        }
                    }
                });

                parentsCenter.getLikesNum(new ParentsCenter.LikesListener() {
                    @Override
                    public void likes(String likes) {
                        UnityPlayer.UnitySendMessage(unityObject, "onChangePC_MSG", likes);
                    }
                });


                parentsCenter.addLogoffListener(new ParentsCenter.LogoffListener() {
                    @Override
                    public void logoff() {
                        // Finishes whichever activity is current when the callback fires, which
                        // may differ from the one captured at init.
                        UnityPlayer.currentActivity.finish();
                    }
                });

                parentsCenter.addAdSwitchListener(new ParentsCenter.AdSwitchListener() {
                    @Override
                    public void onAdSwitch(Boolean adSwitch) {
                        // The ad switch reaches Unity as "1" or "0" under onChangeADS.
                        if (adSwitch) {
                            UnityPlayer.UnitySendMessage(unityObject, "onChangeADS", "1");
                        }
                        else {
                            UnityPlayer.UnitySendMessage(unityObject, "onChangeADS", "0");
                        }
                    }
                });


                // Built after the ParentsCenter listeners in the same posted task, so both fields
                // become non-null in one step on the UI thread.
                socialCenter = new SocialCenter(activity);
                socialCenter.addTargetPageListener(new SocialCenter.TargetPageListener() {
                    @Override
                    public void target(String targetPage) {
                        UnityPlayer.UnitySendMessage(unityObject, "onChangePC_PlayGame", targetPage);
                    }
                });
            }
        });

    }


    public void openPayPage() {
        if (parentsCenter != null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    parentsCenter.toPay();
                }
            });
        }
    }

    public void showSexPage(boolean sex) {
        if (parentsCenter != null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Sex is set before the page is shown with type 1.
                    parentsCenter.setSex(sex);
                    parentsCenter.setShowType(1).show();
                }
            });
        }
    }

    public void onPayResponse(BaseResp resp) {
        if (parentsCenter != null) {
            // Called directly, not on the UI thread, and ignored until init's posted work has run.
            parentsCenter.onPayResp(resp);
        }
    }

    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (parentsCenter != null) {
            parentsCenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (parentsCenter != null) {
            parentsCenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns "" until parentsCenter exists.
     */
    public String getAppId() {
        if (parentsCenter != null) {
            return parentsCenter.getAppId();
        }
        return "";
    }

    /**
     * Results go to the Unity object given to init; without parentsCenter a failure "0" is sent
     * at once.
     */
    public void uploadUserImage(String path, String gametype) {
        if (parentsCenter != null) {
            parentsCenter.uploadUserImg(path, gametype, new ParentsCenter.IsLoadListener() {
                @Override
                public void isLoad(boolean isLoaded) {
                    if (isLoaded) {
                        UnityPlayer.UnitySendMessage(unityObject, "onChangePC_UPLOAD", "1");
                    }
                    else {
                        UnityPlayer.UnitySendMessage(unityObject, "onChangePC_UPLOAD", "0");
                    }
                }
            });
        }
        else {
            UnityPlayer.UnitySendMessage(unityObject, "onChangePC_UPLOAD", "0");
        }
    }

    /**
     * An exception, such as absent meta-data, leaves channel at its previous value.
     */
    private void readChannel(Activity activity) {
        try {
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            channel = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (Exception e) {
        }
    }

}
