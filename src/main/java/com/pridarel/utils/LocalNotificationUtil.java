/*
 * Schedules local notifications with AlarmManager and posts them when the alarm broadcast comes
 * back to this same receiver. The JSON or explicit arguments are packed as extras into a broadcast
 * Intent with action "game_push_receiver", using the notify id as request code. onReceive unpacks
 * those extras and doLocalNotify builds a notification whose tap opens a named activity.
 * Cancelling rebuilds that same intent so the system can match the pending alarm. Static helpers
 * also check the notification permission, whether the app is in the foreground, and open the
 * notification settings screen.
 */
package com.pridarel.utils;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.pridarel.lib.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notification receiver, when notification time is reached, this receiver will
 * be called
 */

public class LocalNotificationUtil extends BroadcastReceiver {

	private final static String TAG = "LocalNotificationUtil";
	public static void registLocalNotification(Context pContext,String jsonString)
    {
    	// Null or empty input only logs an error, and a parse error is printed, so in both cases
    	// nothing is scheduled.
    	if(jsonString != null && !"".equals(jsonString))
    	{
	    	try {
	            JSONObject json = new JSONObject(jsonString);
	    		// Missing keys take defaults: the title becomes the package name, the ticker
	    		// becomes the content, and delay, repeat and type become 0. Type 0 is
	    		// AlarmManager.RTC_WAKEUP, which matches the wall-clock trigger time computed
	    		// below.
	    		final int notifyId = json.optInt("notifyId", 0);
	    		final String title = json.optString("title", pContext.getPackageName());
	    		final String content = json.optString("content", "");
	    		final int delayTime = json.optInt("delayTime", 0);
	    		final int type = json.optInt("type", 0);
	    		final int repeatTime = json.optInt("repeatTime", 0);
	    		final String ticker = json.optString("ticker", content);
				final String activityName = json.optString("activityName", "pridarel.games.AppActivity");
				final String notifyMsg = json.optString("notifyMsg","");

	    		registLocalNotification(pContext, type, notifyId, title, content, ticker, delayTime, repeatTime,activityName,notifyMsg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	else
    	{
    		Log.e(TAG, "registLocalNotification jsonString = null");
    	}
    }
    /**
     * delayTime and repeatTime are in seconds, and type is passed unchanged to AlarmManager as the
     * alarm type.
     */
    public static void registLocalNotification(Context pContext,int type, int notifyId, String title, String content,String ticker, int delayTime,int repeatTime, String activityName,String intentMsg)
    {
    	Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// The trigger is now plus delayTime seconds in epoch milliseconds; for example, a
		// delayTime of 3600 fires one hour from now, and 0 fires at once.
		calendar.add(Calendar.SECOND, delayTime);
		AlarmManager am = (AlarmManager) pContext
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(pContext, LocalNotificationUtil.class);
		intent.setAction("game_push_receiver");
		// Everything onReceive needs travels in the extras, because the broadcast arrives later
		// from the alarm and not from this call.
		Bundle bd = new Bundle();
		bd.putInt("id", notifyId);
		bd.putString("title", title);
		bd.putString("content", content);
		bd.putString("ticker", ticker);
		bd.putString("activityName",activityName);
		bd.putString("notifyMsg",intentMsg);
		intent.putExtras(bd);

		// Using notifyId as the request code gives one alarm per id. PendingIntent matching
		// ignores extras, so registering an id again replaces that alarm, and FLAG_UPDATE_CURRENT
		// swaps in the new extras.
		PendingIntent sender = PendingIntent.getBroadcast(pContext, notifyId,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		if(repeatTime > 0)//repeat time above 0,alarm is repeat
		{
			// From KitKat the system may batch inexact repeats, so the fire times can drift. The
			// interval is converted from seconds to milliseconds; for example, 86400 becomes
			// 86,400,000.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				am.setInexactRepeating(type, calendar.getTimeInMillis(), repeatTime*1000, sender);
			} else {
				am.setRepeating(type, calendar.getTimeInMillis(), repeatTime*1000, sender);
			}
			Log.i(TAG, "set repeat alarm type ==" + type + " delay time==" + delayTime + "  repeat time ==="+repeatTime+"   id=="+notifyId);
		}
		else
		{
			Log.i(TAG, "set alarm type ==" + type + " delay time==" + delayTime + "  repeat time ===" + "   id==" + notifyId);
			am.set(type, calendar.getTimeInMillis(), sender);
		}
    }
    public static void cancelLocalNotification(Context pContext,int notifyId)
    {
    	// This removes a notification already shown under this id, because doLocalNotify posts
    	// with the same id.
    	NotificationManager nm = (NotificationManager) pContext.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(notifyId);
		
		AlarmManager am = (AlarmManager) pContext
				.getSystemService(Context.ALARM_SERVICE);
		// The component, action and request code match registration, and that is enough for a
		// match, since extras are not compared.
		Intent intent = new Intent(pContext,LocalNotificationUtil.class);
		intent.setAction("game_push_receiver");
		
		// FLAG_NO_CREATE yields null when no matching alarm intent exists, so an unknown id
		// returns after clearing only the shown notification.
		PendingIntent sender = PendingIntent.getBroadcast(pContext, notifyId, intent,
				PendingIntent.FLAG_NO_CREATE);
		if (sender == null)
		{
			return;
		}
		Log.i(TAG, "cancel notification id===="+notifyId);
		am.cancel(sender);
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "Cocos2dxPushService onReceive");
		
		// Only broadcasts carrying the scheduling action are handled. Their extras come from
		// registLocalNotification.
		if(intent.getAction().equals("game_push_receiver"))
		{
			Bundle bd = intent.getExtras();
			int id = bd.getInt("id");
			String title= bd.getString("title");
			String content = bd.getString("content");
			String activityName = bd.getString("activityName");
			String msg = bd.getString("notifyMsg");
			doLocalNotify(context, id, title, content,activityName,msg);
		}
	}
	
	/**
	 * activityName must be a fully qualified class name that Class.forName can load. Otherwise
	 * only an error is logged and nothing is shown.
	 */
	public void doLocalNotify(Context pContext, int id, String title, String content, String activityName, String intentMsg)
	{
		Log.i(TAG, "do local notifiy ==========notifyId="+id+"   title=="+title+"   content=="+content+"  intentMsg===="+intentMsg);
		NotificationManager nm = (NotificationManager) pContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Class activityClass = null;
		try {
			activityClass = Class.forName(activityName);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		if(activityClass != null)
		{
			Intent notificationIntent = new Intent(pContext, activityClass);
			notificationIntent.setAction("push_click");
			
			// When the user taps the notification, the activity gets action "push_click" and the
			// scheduled message under "push_click_msg".
			notificationIntent.putExtra("push_click_msg",intentMsg);

			// The request code id keeps each notification's tap intent separate, and
			// FLAG_UPDATE_CURRENT refreshes the message when an id is reused.
			PendingIntent appIntent = PendingIntent.getActivity(pContext, id,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder builder = null;
			
			// The launcher icon is resolved by name at runtime, and the result is 0 if there is no
			// mipmap called ic_launcher.
			int resourceId_send = pContext.getResources().getIdentifier("ic_launcher", "mipmap", pContext.getPackageName());
	        
	        // Android O and later need a channel. Creating it on every notification leaves an
	        // existing channel with this id keeping its user settings.
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				String channelId = "channel_id_1002";
				String name="channel_name_1002";
				NotificationChannel channel=new NotificationChannel(channelId,name,NotificationManager.IMPORTANCE_HIGH);
				channel.enableVibration(true);
				channel.setShowBadge(true);
				nm.createNotificationChannel(channel);
			}
			builder = new NotificationCompat.Builder(pContext, "channel_id_1002");

			builder.setTicker(pContext.getResources().getString(R.string.app_name));
			builder.setContentTitle(title);
			builder.setSmallIcon(resourceId_send);
			builder.setContentText(content);

			builder.setContentIntent(appIntent);

			Notification nf = null;
			// Devices below Honeycomb log the SDK level and return without posting anything.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				nf = builder.build();
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				nf = builder.getNotification();
			} else {
				Log.e("zqdebug", "android sdk version =====" + Build.VERSION.SDK_INT);
				return;
			}

			// Plain assignment replaces any flags or defaults the builder set. The notification
			// then only auto-cancels on tap and plays the default sound.
			nf.flags = Notification.FLAG_AUTO_CANCEL;
			nf.defaults = Notification.DEFAULT_SOUND;
			Log.i(TAG, "title ===="+title+"  content ==="+content);
			nm.notify(id, nf);
		}
		else
		{
			Log.e(TAG, "do notify can not found "+activityName);
		}
	}

	/**
	 * 判断当前应用程序处于前台还是后台
	 */

	public static boolean isTopActivity(Context context){
		
		String packageName = context.getPackageName();
		boolean isTopActivity = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is requested, and the method returns true only when that task's top
		// activity belongs to this package.
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
		if(tasksInfo.size() > 0){
			Log.i(TAG, "---------------包名-----------"+tasksInfo.get(0).topActivity.getPackageName());
			if(packageName.equals(tasksInfo.get(0).topActivity.getPackageName())){
				isTopActivity = true;
			}
		}
		return isTopActivity;
	}

	/**
	 * Below KitKat this always returns true. From KitKat it reads OP_POST_NOTIFICATION and
	 * checkOpNoThrow by reflection, and returns true only when the result is MODE_ALLOWED. Any
	 * reflection failure is printed and gives false.
	 */
	public static boolean checkCanNotification(Context context)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			ApplicationInfo appInfo = context.getApplicationInfo();
			String pkg = context.getApplicationContext().getPackageName();
			int uid = appInfo.uid;
			Class appOpsClass = null;

			try {
				appOpsClass = Class.forName(AppOpsManager.class.getName());
				Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE,String.class);
				Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

				// The field is static, so the object passed to get is ignored.
				int value = (Integer)opPostNotificationValue.get(Integer.class);
				return ((Integer)checkOpNoThrowMethod.invoke(mAppOps,value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} else {
			return true;
		}

		return false;
	}

	/**
	 * This first tries the per-app notification settings screen, passing the package and uid as
	 * extras. If no activity handles that action, it falls back to the app details settings
	 * screen.
	 */
	public static void gotoNotificationSetting(Context context) {
		try {
			Intent localIntent = new Intent();
			localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
			localIntent.putExtra("app_package", context.getPackageName());
			localIntent.putExtra("app_uid", context.getApplicationInfo().uid);
			context.startActivity(localIntent);
		} catch (ActivityNotFoundException nocatch) {
			Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
			context.startActivity(localIntent);
		}
	}

}
