/*
 * Shows toasts while keeping at most one visible, through the shared static toast that each show
 * method cancels before replacing it. showToast can be called from any thread: it starts a new
 * thread that posts to the main looper, where synObj guards creation. showToastCenter and
 * showImageToast run directly on the calling thread, so they must be called on a thread that can
 * create a toast.
 */
package com.pridarel.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * Toast工具
 */

public class ToastUtil {
    private static Toast toast;
    /**
     * Bound to the main looper, so posted toasts are created and shown on the UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    private static Object synObj = new Object();

    public static  int LENGTH_LONG = Toast.LENGTH_LONG;

    private static  int LENGTH_SHORT = Toast.LENGTH_SHORT;

    public static void showToastS(Context act, CharSequence msg){
        showToast(act,msg,LENGTH_SHORT);
    }

    public static void showToast(Context act, CharSequence msg){
        showToast(act,msg,LENGTH_LONG);
    }

    public static void cancelCurrentToast() {
        if (null != toast) {
            toast.cancel();
            toast = null;
        }
    }

    /**
     * Returns at once; the toast appears later on the main thread, after any earlier one is
     * cancelled.
     */
    public static void showToast(final Context act, final CharSequence msg, final int len) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        synchronized (synObj) {
                            cancelCurrentToast();
                            toast = Toast.makeText(act, msg, len);
                            toast.show();
                        }
                    }
                });
            }
        }).start();
    }
   /**
     * Toast 居中显示
     */
    public static void showToastCenter(final Context act, final CharSequence msg, final int len){

        cancelCurrentToast();
        toast = Toast.makeText(act, msg, len);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    /**
     * Toast显示带图片提示
     */
    public static void showImageToast(final Context act, int imageId, final CharSequence msg, final int len) {
        cancelCurrentToast();
        toast = Toast.makeText(act, msg,  len);
        toast.setGravity(Gravity.CENTER, 0, 0);
        // The default toast view is placed after the icon in a new horizontal LinearLayout, which
        // then becomes the toast's view.
        View v = toast.getView();//获取toast 的view
        ImageView icon = new ImageView(act);
        icon.setImageResource(imageId);
        LinearLayout linearLayout = new LinearLayout(act);
        linearLayout.addView(icon);
        linearLayout.addView(v);
        toast.setView(linearLayout);

        toast.show();
    }
}
