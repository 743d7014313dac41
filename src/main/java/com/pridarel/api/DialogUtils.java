package com.pridarel.api;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

public class DialogUtils {
    private static DialogUtils sInstance;

    public static DialogUtils getInstance() {
        // Created lazily on first call, without any locking.
        if (sInstance == null) {
            sInstance = new DialogUtils();
        }
        return sInstance;
    }

    public interface ViewInterface {
        void getChildView(View view, int layoutId, Dialog dialog);
    }

    /**
     * @param animType             0 无动画, 1 弹出动画
     * @param cancelOnTouchOutside 点击外部是否关闭
     * @param cancelable           返回键是否关闭
     */
    public Dialog template(Context context, int layoutId, int gravity, int animType, boolean cancelOnTouchOutside,
                           boolean cancelable, ViewInterface viewInterface) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with a null parent, so the layout_* attributes on the layout's root view are
        // not applied.
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.setCancelable(cancelable);
        Window window = dialog.getWindow();
        window.setGravity(gravity);
        // Only 1 sets the dialog animation; any other value keeps the window default.
        if (animType == 1) {
            window.setWindowAnimations(android.R.style.Animation_Dialog);
        }
        if (viewInterface != null) {
            // The callback runs before show(), so views can be bound before the dialog becomes
            // visible. The returned dialog is already showing.
            viewInterface.getChildView(view, layoutId, dialog);
        }
        dialog.show();
        return dialog;
    }
}
