/*
 * Opens the store details page for a package, preferring the store app tied to the UMENG_CHANNEL
 * meta-data. getMarketPackage maps the channel to a store package and isPackageInstalled checks it
 * against the installed list. When the check fails, openMarket leaves the intent unpinned so any
 * app handling market links can take it.
 */
package com.ralnovia.ads;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class MarketLauncher {
    private static final MarketLauncher instance = new MarketLauncher();
    public static MarketLauncher getInstance() {
        return instance;
    }
    private MarketLauncher() {}

    public void openMarket(Context context, String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        String marketPkg = getMarketPackage(context);
        if (isPackageInstalled(context, marketPkg)) intent.setPackage(marketPkg);
        // NEW_TASK lets a Context that is not an Activity start the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private boolean isPackageInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        // Flag 0 asks for basic package info only; the names are gathered and searched one by one.
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
        ArrayList<String> packageNames = new ArrayList<String>();
        if (installedPackages != null) {
            for (int i = 0; i < installedPackages.size(); i++) {
                String name = installedPackages.get(i).packageName;
                packageNames.add(name);
            }
        }
        // "none" never matches an installed package, so unknown channels skip pinning.
        return packageNames.contains(packageName);
    }

    private String getMarketPackage(Context context) {
        String channel = "none";
        try {
            // An exception, such as absent meta-data, keeps "none", and unlisted channels also map
            // to "none".
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing key gives "none" too.
            channel = appInfo.metaData.getString("UMENG_CHANNEL", "none");
        } catch (Exception e) {
        }
        String marketPackage = "none";
        if (channel.equals("oppo")) {
            marketPackage = "com.oppo.market";
        } else if (channel.equals("vivo")) {
            marketPackage = "com.bbk.appstore";
        } else if (channel.equals("huawei")) {
            marketPackage = "com.huawei.appmarket";
        } else if (channel.equals("xiaomi")) {
            marketPackage = "com.xiaomi.market";
        } else if (channel.equals("tencent")) {
            marketPackage = "com.tencent.android.qqdownloader";
        }
        return marketPackage;
    }

}
