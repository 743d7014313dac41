package com.pridarel.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessManager {
    /**
     * 正在运行的进程: [{"name":进程名,"pid":进程号}, ...]
     */
    public static String getProcessesStr(Activity activity) {
        JSONArray processes = new JSONArray();
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
        // A null list gives "[]".
        if (infos != null) {
            try {
                for (ActivityManager.RunningAppProcessInfo info : infos) {
                    processes.put(new JSONObject().put("name", info.processName).put("pid", info.pid));
                }
            } catch (JSONException e) {
                // A failure stops the loop, but entries already added are still returned.
                e.printStackTrace();
            }
        }
        return processes.toString();
    }
}
