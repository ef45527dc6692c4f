/*
 * Stand-in for the device's process-clearing service ("game acceleration", not served): stops the
 * other apps' background processes through ActivityManager and tells the user how many.
 */
package com.qihoo360.mobilesafe.clearsdkwrapper;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.widget.Toast;

import java.util.HashSet;
import java.util.Set;

public class ProcessClearWrapper {
    private final Activity activity;

    public ProcessClearWrapper(Activity activity) {
        this.activity = activity;
    }

    public void boot() {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        Set<String> cleared = new HashSet<String>();
        if (am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses()) {
                if (p.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE && p.pkgList != null) {
                    for (String pkg : p.pkgList) {
                        if (!pkg.equals(activity.getPackageName()) && cleared.add(pkg)) {
                            am.killBackgroundProcesses(pkg);
                        }
                    }
                }
            }
        }
        Toast.makeText(activity, "已清理" + cleared.size() + "个后台应用", Toast.LENGTH_SHORT).show();
    }
}
