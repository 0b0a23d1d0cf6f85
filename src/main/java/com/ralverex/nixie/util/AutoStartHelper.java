/*
 * Opens a phone maker's own auto-start settings screen, chosen by the device brand.
 * openAutoStartSettings lowercases Build.BRAND and calls a per-brand method. Each of those first
 * checks that the maker's system package is installed, then starts a known activity by explicit
 * component. For vivo and OPPO several component names are tried in order, each one after the
 * previous start throws. Every failure is printed and swallowed, so if no screen matches nothing
 * opens and the caller gets no error. isAutoStartVendor lists the same brands, so callers can
 * decide whether to offer the option.
 */
package com.ralverex.nixie.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.List;

public final class AutoStartHelper {

    private static AutoStartHelper instance;

    private AutoStartHelper() {
    }

    /**
     * Lazily creates the one shared instance on first call; isAutoStartVendor is static and needs
     * no instance.
     */
    public static AutoStartHelper getInstance() {
        if (instance == null)

            synchronized (AutoStartHelper.class) {
                if (instance == null)
                    instance = new AutoStartHelper();
            }

        return instance;
    }

    /**
     * Linear scan of every application the PackageManager reports, comparing package names
     * exactly.
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> installedApplications = pm.getInstalledApplications(0);
        for (ApplicationInfo info : installedApplications)
            if (info.packageName.equals(packageName)) return true;
        return false;
    }

    /**
     * Must list the same brands that openAutoStartSettings handles, or a brand here with no case
     * there would open nothing.
     */
    public static boolean isAutoStartVendor() {
        switch (Build.BRAND.toLowerCase()) {
            case "xiaomi":
            case "letv":
            case "oppo":
            case "vivo":
            case "honor":
                return true;
            default:
                return false;
        }
    }

    public void openAutoStartSettings(Context context) {
        switch (Build.BRAND.toLowerCase()) {
            case "xiaomi":
                openXiaomiSettings(context);
                break;
            case "letv":
                openLetvSettings(context);
                break;
            case "oppo":
                openOppoSettings(context);
                break;
            case "vivo":
                openVivoSettings(context);
                break;
            // Honor devices are sent to the Huawei system manager screen.
            case "honor":
                openHuaweiSettings(context);
                break;
            default:
                break;
        }
    }

    private void openHuaweiSettings(Context context) {
        // Single attempt: if the package is missing or the start throws, nothing opens.
        if (isPackageInstalled(context, "com.huawei.systemmanager")) {
            try {
                startComponent(context,
                        "com.huawei.systemmanager",
                        "com.huawei.systemmanager.optimize.process.ProtectActivity");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void openVivoSettings(Context context) {
        // Either package passes this check, so the first start can throw when only
        // com.vivo.permissionmanager is present, and the fallbacks cover that case.
        if (isPackageInstalled(context, "com.iqoo.secure")
                || isPackageInstalled(context, "com.vivo.permissionmanager")) {
            try {
                startComponent(context,
                        "com.iqoo.secure",
                        "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity");
            } catch (Exception e) {
                e.printStackTrace();
                // Second candidate, reached only if the first start threw.
                try {
                    startComponent(context,
                            "com.vivo.permissionmanager",
                            "com.vivo.permissionmanager.activity.BgStartUpManagerActivity");
                } catch (Exception e1) {
                    e1.printStackTrace();
                    try {
                        startComponent(context,
                                "com.iqoo.secure",
                                "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager");
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
    }

    private void openXiaomiSettings(Context context) {
        // Xiaomi's screen is in com.miui.securitycenter; there is one attempt, and a failure is
        // only printed.
        if (isPackageInstalled(context, "com.miui.securitycenter")) {
            try {
                startComponent(context,
                        "com.miui.securitycenter",
                        "com.miui.permcenter.autostart.AutoStartManagementActivity");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void openLetvSettings(Context context) {
        if (isPackageInstalled(context, "com.letv.android.letvsafe")) {
            try {
                startComponent(context,
                        "com.letv.android.letvsafe",
                        "com.letv.android.letvsafe.AutobootManageActivity");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prints and rethrows any failure, such as a missing activity, so the caller can move on to
     * its next candidate.
     */
    private void startComponent(Context context, String packageName, String className) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, className));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    private void openOppoSettings(Context context) {
        // Tries com.coloros.safecenter's permission startup list, then com.oppo.safe's, then
        // com.coloros.safecenter's startupapp list, each only after the previous start throws.
        if (isPackageInstalled(context, "com.coloros.safecenter")
                || isPackageInstalled(context, "com.oppo.safe")) {
            try {
                startComponent(context,
                        "com.coloros.safecenter",
                        "com.coloros.safecenter.permission.startup.StartupAppListActivity");
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    startComponent(context,
                            "com.oppo.safe",
                            "com.oppo.safe.permission.startup.StartupAppListActivity");
                } catch (Exception e1) {
                    e1.printStackTrace();
                    try {
                        startComponent(context,
                                "com.coloros.safecenter",
                                "com.coloros.safecenter.startupapp.StartupAppListActivity");
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
    }
}
