/*
 * Singleton that turns a pushed app list into at most three download slots, runs their downloads
 * through DownloadHelper, and mirrors progress into one notification per slot. getResource fills
 * mApkWrapperList and mBcActionList in parallel, so slot i always uses the action BC_ACTION_BASE
 * plus (i + 1). The receiver built in init maps each status broadcast back to its slot, stores the
 * latest FileInfo, builds the notification on PREPARE, updates progress, and opens the installer
 * on COMPLETE. Taps on a notification button send a per-slot action that toggles pause and resume.
 * init must run first, because mContext, the receiver and mNotificationManager are set there.
 */
package com.gq.hp.downloadlib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.gq.hp.downloadlib.download.DownloadConstant;
import com.gq.hp.downloadlib.download.DownloadHelper;
import com.gq.hp.downloadlib.download.DownloadStatus;
import com.gq.hp.downloadlib.download.FileInfo;
import com.gq.hp.downloadlib.download.bean.DownloadInfo;
import com.gq.hp.downloadlib.download.db.DbHolder;
import com.gq.hp.downloadlib.download.utils.DebugUtils;
import com.gq.hp.downloadlib.model.PushBean;
import com.gq.hp.downloadlib.utils.Utils_Parse;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

class DownLoadManager {

    /**
     * Each action is this base plus a 1-based slot number, so slot index 0 listens on
     * "download_base_action1"; initData registers only suffixes 1 to 3.
     */
    private static final String BC_ACTION_BASE = "download_base_action";
    /**
     * Notification button actions use the same 1-based suffix and are assigned per slot in
     * setNotificationInfo.
     */
    private static final String NC_ACTION_BASE = "pause_or_continue_base_action";
    /**
     * Caps the slots getResource creates. The filter in initData hardcodes three actions of each
     * kind, so raising this alone leaves the extra slots' broadcasts unreceived.
     */
    private static final int MAX_NUM = 3;
    public static final String TAG = "DownLoadManager";
    private Context mContext;
    private NotificationManager mNotificationManager;
    /**
     * Created eagerly, so every caller shares the slot lists and the receiver of this one
     * instance.
     */
    private static DownLoadManager downLoadManager = new DownLoadManager();

    /**
     * Index-aligned with mBcActionList: the same index names the same app in both lists, and both
     * receiver loops depend on that.
     */
    private ArrayList<ApkWrapper> mApkWrapperList = new ArrayList<>();

    private ArrayList<String> mBcActionList = new ArrayList<>();
    private BroadcastReceiver mReceiver;
    /**
     * Slot whose download last reached COMPLETE, -1 until one does; deleteDownload and toInstall
     * act only on this slot.
     */
    private int curCompleteIndex = -1;

    private DownLoadManager() {

    }

    public static DownLoadManager getInstance() {
        return downLoadManager;
    }

    /**
     * Order matters: initReceiver creates mReceiver, and only then can initData register it.
     */
    public void init(Context context) {
        mContext = context;
        initReceiver();
        initData();
    }

    /**
     * Returns the icon URLs of the slots it creates, joined by "||". It returns "error" for a null
     * or empty list or when slots already exist, and "all install" when no app qualifies. Example:
     * with three apps where the first is installed, it returns "url2||url3".
     */
    public String getResource(List<PushBean.ApkBean> apkList) {
        if (apkList == null || apkList.size() == 0) {
            return "error";
        }

        // Slots are built only once, so a repeated call keeps the first set unchanged.
        if (mApkWrapperList.size() > 0) {//已经初始化
            return "error";
        }

        // Incremented only when a slot is added, so suffix n always belongs to slot n - 1.
        int bcActionIndex = 1;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < apkList.size(); i++) {
            PushBean.ApkBean apkBean = apkList.get(i);
            boolean appInstalled = checkAppInstalled(apkBean.getPg_name());
            // Installed apps get no slot, and any apps after the third qualifying one are ignored.
            if (!appInstalled && mApkWrapperList.size() < MAX_NUM) {
                // A name that would resolve outside the download folder, such as "../x.apk",
                // yields null and that app is skipped.
                File file = resolveInDir(getDir(), apkBean.getApp_name());
                if (file == null) {
                    Log.e(TAG, "invalid apk file name");
                    continue;
                }
                mApkWrapperList.add(new ApkWrapper(apkBean, file));
                sb.append(apkBean.getBtn_icon_url()).append("||");
                mBcActionList.add(BC_ACTION_BASE + bcActionIndex);
                bcActionIndex++;
            }
        }
        String bannerUrl = sb.toString();
        if (!bannerUrl.equals("")) {
            // Drops the trailing separator: "a||b||" becomes "a||b".
            bannerUrl = bannerUrl.substring(0, bannerUrl.length() - 2);
            return bannerUrl;
        }

        return "all install";
    }

    /**
     * adIndex is the 0-based position in the list returned by getResource. A slot that is already
     * LOADING is not submitted again; a PAUSE slot gets its button label reset before it is
     * resubmitted.
     */
    public void startDownLoad(int adIndex) {
        if (mApkWrapperList.size() > adIndex) {
            ApkWrapper apkWrapper = mApkWrapperList.get(adIndex);
            if (apkWrapper.getFileInfo() != null && apkWrapper.getFileInfo().getDownloadStatus() == DownloadStatus.LOADING) {
                Toast.makeText(mContext, "下载中..", Toast.LENGTH_SHORT).show();
                return;
            } else if (apkWrapper.getFileInfo() != null && apkWrapper.getFileInfo().getDownloadStatus() == DownloadStatus.PAUSE) {
                apkWrapper.getRemoteView().setTextViewText(R.id.noti_btn, "暂停");
            }
            PushBean.ApkBean apkBean = apkWrapper.getApkBean();
            // The task is keyed by URL, target file and the slot's action. DownloadHelper reports
            // status on that action, which the receiver maps back to this slot.
            DownloadHelper.getInstance().addTask(apkBean.getApk_url(), apkWrapper.getFile(), mBcActionList.get(adIndex)).submit(mContext);
        } else {
            // An index past the last slot, including any index when no slots exist, only shows a
            // toast.
            Toast.makeText(mContext, "暂无资源", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reached from the notification button while a slot is LOADING; it uses the same URL, file and
     * action as startDownLoad so that the same task is addressed.
     */
    private void pauseDownLoad(int adIndex) {

        if (mApkWrapperList.size() > adIndex) {
            ApkWrapper apkWrapper = mApkWrapperList.get(adIndex);
            PushBean.ApkBean apkBean = apkWrapper.getApkBean();
            DownloadHelper.getInstance().pauseTask(apkBean.getApk_url(), apkWrapper.getFile(), mBcActionList.get(adIndex)).submit(mContext);
        } else {
            Log.e(TAG, "mApkWrapperList.size() <= index");
        }
    }

    /**
     * Deletes only the file of the most recently completed slot, and does nothing before any
     * download completes.
     */
    public void deleteDownload() {
        if (curCompleteIndex >= 0) {
            ApkWrapper apkWrapper = mApkWrapperList.get(curCompleteIndex);
            File file = apkWrapper.getFile();
            if (file.exists()) {
                boolean deleted = file.delete();
                String result = "成功";
                if (!deleted) {
                    result = "失败";
                }
                Toast.makeText(mContext, "删除" + result, Toast.LENGTH_SHORT).show();
            } else {
                Log.e(TAG, " 不存在mFile");
            }
        }
    }

    /**
     * Rebuilds the task's unique id from the same URL, file and action used for submission. It
     * then looks up the stored record and passes it, together with the last live FileInfo, to
     * DebugUtils for the text. An out-of-range index returns "error".
     */
    public String getDownloadState(int adIndex) {
        String state = "";
        if (mApkWrapperList.size() > adIndex) {
            ApkWrapper apkWrapper = mApkWrapperList.get(adIndex);
            PushBean.ApkBean apkBean = apkWrapper.getApkBean();
            DownloadInfo entity = new DownloadInfo(apkBean.getApk_url(), apkWrapper.getFile(), mBcActionList.get(adIndex));
            FileInfo stored = new DbHolder(mContext).getFileInfo(entity.getUniqueId());
            FileInfo live = apkWrapper.getFileInfo();
            state = DebugUtils.getStatusDesc(stored, live);
        } else {
            Log.e(TAG, "mApkWrapperList.size() <= index");
            state = "error";
        }
        return state;
    }


    /**
     * Unregisters the receiver that initData registered.
     */
    public void destroy() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
    }


    private void initReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The first loop matches download status actions and the second matches
                // notification button actions; each returns on its first match. Any exception is
                // logged and swallowed, so a malformed broadcast cannot crash the host.
                try {
                    for (int i = 0; i < mBcActionList.size(); i++) {
                        String action = mBcActionList.get(i);
                        if (action.equals(intent.getAction())) {
                            ApkWrapper apkWrapper = mApkWrapperList.get(i);
                            // Status broadcasts carry the FileInfo as a serializable extra.
                            // Storing it here lets startDownLoad, getDownloadState and the button
                            // handler see the latest state.
                            FileInfo fileInfo = (FileInfo) intent.getSerializableExtra(DownloadConstant.EXTRA_INTENT_DOWNLOAD);
                            apkWrapper.setFileInfo(fileInfo);
                            // The notification and its RemoteViews are created only on PREPARE, so
                            // status received before that updates no notification.
                            if (fileInfo.getDownloadStatus() == DownloadStatus.PREPARE) {
                                setNotificationInfo(i);
                                Toast.makeText(context, "开始下载..", Toast.LENGTH_SHORT).show();
                            }
                            if (apkWrapper.getRemoteView() != null) {
                                updateProgress(fileInfo, apkWrapper.getRemoteView(), apkWrapper.getApkBean().getApp_name());
                            }
                            if (fileInfo.getDownloadStatus() == DownloadStatus.COMPLETE) {
                                // Must be set before toInstall, which reads curCompleteIndex to
                                // choose the file.
                                curCompleteIndex = i;
                                toInstall();
                                if (apkWrapper.getRemoteView() != null) {
                                    apkWrapper.getRemoteView().setTextViewText(R.id.noti_btn, "完成");
                                }
                            }
                            if (mNotificationManager != null && apkWrapper.getNotifyBuilder() != null) {
                                // The notification id is the slot index plus 1, the same id the
                                // COMPLETE button cancels. Each slot therefore keeps a single
                                // notification that is reposted with fresh views.
                                mNotificationManager.notify(i + 1, apkWrapper.getNotifyBuilder().build());
                            }
                            return;
                        }
                    }

                    for (int i = 0; i < mApkWrapperList.size(); i++) {
                        // ncAction stays null until setNotificationInfo runs, so button broadcasts
                        // for a slot without a notification match nothing.
                        String ncAction = mApkWrapperList.get(i).getNcAction();
                        if (ncAction != null && ncAction.equals(intent.getAction())) {
                            ApkWrapper apkWrapper = mApkWrapperList.get(i);
                            RemoteViews remoteView = apkWrapper.getRemoteView();
                            FileInfo fileInfo = apkWrapper.getFileInfo();
                            if (remoteView == null) {
                                return;
                            }
                            // Label changes made here appear only when the next status broadcast
                            // reposts the notification, since this branch does not call notify.
                            if (fileInfo.getDownloadStatus() == DownloadStatus.LOADING) {
                                pauseDownLoad(i);
                                remoteView.setTextViewText(R.id.noti_btn, "继续");
                            } else if (fileInfo.getDownloadStatus() == DownloadStatus.PAUSE) {
                                startDownLoad(i);
                                remoteView.setTextViewText(R.id.noti_btn, "暂停");
                            } else if (fileInfo.getDownloadStatus() == DownloadStatus.COMPLETE) {
                                collapseStatusBar();
                                mNotificationManager.cancel(i + 1);

                            }
                            return;
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, " Receiver出错:" + e);
                }
            }
        };
    }

    private void initData() {
        // Registers the six fixed actions: slot suffixes 1 to 3 for status broadcasts and for
        // button taps.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BC_ACTION_BASE + 1);
        filter.addAction(BC_ACTION_BASE + 2);
        filter.addAction(BC_ACTION_BASE + 3);
        filter.addAction(NC_ACTION_BASE + 1);
        filter.addAction(NC_ACTION_BASE + 2);
        filter.addAction(NC_ACTION_BASE + 3);
        // Only senders holding this app's signature permission get through: its own downloads and
        // its notification's buttons, not other apps.
        mContext.registerReceiver(mReceiver, filter, mContext.getPackageName() + ".permission.DOWNLOAD", null);

        // Obtained after registration; the receiver null-checks it before reposting.
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }


    /**
     * Example for slot 0: notification and channel id "1", button action NC_ACTION_BASE + "1",
     * PendingIntent request code 10.
     */
    private void setNotificationInfo(int i) {
        Notification.Builder builder = new Notification.Builder(mContext);
        RemoteViews remoteView = new RemoteViews(mContext.getPackageName(), R.layout.notification_layout);
        int id = i + 1;
        String channelId = id + "";
        // Android 8 and later need a channel for the notification to show. Creating a channel with
        // an existing id does not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "通知", NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(channel);
            builder.setChannelId(channelId);
        }
        builder.setSmallIcon(R.drawable.icon_dl);
        builder.setOngoing(true);
        builder.setAutoCancel(true);
        builder.setShowWhen(true).setPriority(Notification.PRIORITY_HIGH);
        Intent intent = new Intent();
        String ncAction = NC_ACTION_BASE + id;
        intent.setAction(ncAction);

        // Request code i + 10 keeps each slot's PendingIntent distinct. FLAG_UPDATE_CURRENT
        // updates an existing one with the same code instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, i + 10, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteView.setOnClickPendingIntent(R.id.noti_btn, pendingIntent);
        builder.setContent(remoteView);

        // Stored on the slot so the receiver can update the views, repost the notification and
        // match the button action.
        ApkWrapper apkWrapper = mApkWrapperList.get(i);
        apkWrapper.setNotifyBuilder(builder);
        apkWrapper.setRemoteView(remoteView);
        apkWrapper.setNcAction(ncAction);
    }


    private void updateProgress(FileInfo fileInfo, RemoteViews remoteView, String title) {
        // Truncated percent of bytes received: 5,242,880 of 10,485,760 gives 50. A size of 0
        // produces NaN or infinity from the double division rather than an exception.
        int progress = (int) ((float) (fileInfo.getDownloadLocation() * 1.0 / fileInfo.getSize()) * 100f);
        // Bytes to megabytes: 5,242,880 / 1024 / 1024 = 5.0.
        float completeSize = fileInfo.getDownloadLocation() / 1024f / 1024f;
        float total = fileInfo.getSize() / 1024f / 1024f;
        StringBuilder sb = new StringBuilder();
        sb.append(Utils_Parse.getTwoDecimalsStr(completeSize) + "M").append("/").append(Utils_Parse.getTwoDecimalsStr(total) + "M  (").append(" " + progress + "%").append(" )");
        Log.e(TAG, " 当前下载Log:" + sb.toString());
        remoteView.setTextViewText(R.id.noti_name, title);
        remoteView.setTextViewText(R.id.noti_des, sb.toString());
        remoteView.setProgressBar(R.id.noti_pro, 100, progress, false);
    }


    /**
     * Opens the system package installer for the curCompleteIndex slot. It is public so
     * PushAar.reEnter can retry after the user grants install permission.
     */
    public void toInstall() {
        File file = null;
        if (curCompleteIndex >= 0) {
            ApkWrapper apkWrapper = mApkWrapperList.get(curCompleteIndex);
            file = apkWrapper.getFile();
        }
        if (file != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // From Android 7 a file URI cannot be shared with another app, so a FileProvider
                // content URI with a read grant is used instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".installProvider", file);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    // On Android 8 and later without the install-unknown-apps permission, it sends
                    // the user to settings and stops; reEnter retries when they come back.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        boolean canInstall = mContext.getPackageManager().canRequestPackageInstalls();
                        if (!canInstall) {
                            Toast.makeText(mContext, "需要您的安装未知来源权限", Toast.LENGTH_LONG).show();
                            startInstallPermissionSettingActivity();
                            return;
                        }
                    }

                } else {
                    Uri uri = Uri.fromFile(file);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                // Starts only when some activity can handle the intent, which avoids
                // ActivityNotFoundException.
                List<ResolveInfo> resolveInfosList = mContext.getPackageManager()
                        .queryIntentActivities(intent, 0);
                if (resolveInfosList.size() > 0) {
                    mContext.startActivity(intent);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Opens this app's "install unknown apps" settings page. NEW_TASK is required because mContext
     * is not an activity.
     */
    private void startInstallPermissionSettingActivity() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        Uri uri = Uri.parse("package:" + mContext.getPackageName());
        intent.setData(uri);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }


    /**
     * StatusBarManager is not in the public SDK, so its method is called through reflection:
     * "collapse" up to API 16, "collapsePanels" after that. Failures are printed and ignored.
     */
    private void collapseStatusBar() {
        Object statusBarManager = mContext.getSystemService("statusbar");
        if (statusBarManager == null) {
            return;
        }
        try {
            Class<?> statusBarManagerClass = Class.forName("android.app.StatusBarManager");
            Method collapse;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                collapse = statusBarManagerClass.getMethod("collapse");
            } else {
                collapse = statusBarManagerClass.getMethod("collapsePanels");
            }
            collapse.setAccessible(true);
            collapse.invoke(statusBarManager);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A null or empty package name counts as not installed, so that app still gets a slot.
     * NameNotFoundException means the package is absent.
     */
    private boolean checkAppInstalled(String packageName) {
        boolean flag = false;
        if (packageName != null && !packageName.isEmpty()) {
            PackageInfo info = null;
            try {
                info = mContext.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            flag = info != null;
        }
        return flag;
    }

    /**
     * Comparing canonical paths resolves ".." and symlinks. The trailing separator stops a sibling
     * folder such as "download2" from passing the prefix check. Returns null if the path escapes
     * the folder or on an IO error.
     */
    private File resolveInDir(File dir, String name) {
        File file = new File(dir, name);
        try {
            String base = dir.getCanonicalPath() + File.separator;
            if (file.getCanonicalPath().startsWith(base)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses a "download" folder in external storage and creates it if missing; the result of mkdirs
     * is not checked.
     */
    private File getDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "download");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Per-slot state. The bean and file are fixed by getResource; fileInfo is set by the receiver,
     * and the builder, views and ncAction by setNotificationInfo, each null until then.
     */
    private class ApkWrapper {
        private File file;
        private PushBean.ApkBean apkBean;
        private FileInfo fileInfo;
        private Notification.Builder notifyBuilder;
        private RemoteViews remoteView;
        private String ncAction;

        public ApkWrapper(PushBean.ApkBean apkBean, File file) {
            this.apkBean = apkBean;
            this.file = file;
        }

        public String getNcAction() {
            return ncAction;
        }

        public void setNcAction(String ncAction) {
            this.ncAction = ncAction;
        }

        public PushBean.ApkBean getApkBean() {
            return apkBean;
        }

        public void setApkBean(PushBean.ApkBean apkBean) {
            this.apkBean = apkBean;
        }

        public File getFile() {
            return file;
        }

        public void setFile(File file) {
            this.file = file;
        }

        public FileInfo getFileInfo() {
            return fileInfo;
        }

        public void setFileInfo(FileInfo fileInfo) {
            this.fileInfo = fileInfo;
        }


        public Notification.Builder getNotifyBuilder() {
            return notifyBuilder;
        }

        public void setNotifyBuilder(Notification.Builder notifyBuilder) {
            this.notifyBuilder = notifyBuilder;
        }

        public RemoteViews getRemoteView() {
            return remoteView;
        }

        public void setRemoteView(RemoteViews remoteView) {
            this.remoteView = remoteView;
        }
    }


}
