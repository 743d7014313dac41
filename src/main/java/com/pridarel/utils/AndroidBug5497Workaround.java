package com.pridarel.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏界面弹出软键盘时 adjustResize 不生效：按可见区域调整内容高度
 */
public class AndroidBug5497Workaround {
    private final View mChildOfContent;
    private final FrameLayout.LayoutParams mLayoutParams;
    private int mUsableHeightPrevious;

    public static void assistActivity(Activity activity) {
        // No reference is kept; the layout listener holds the instance for as long as the view
        // tree lives.
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        // The content view must already have a first child with FrameLayout.LayoutParams;
        // otherwise this throws.
        mChildOfContent = content.getChildAt(0);
        mLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect visible = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(visible);
        // The visible frame excludes the area covered by the keyboard.
        int usableHeight = visible.bottom - visible.top;
        // Every layout pass calls this, and requestLayout triggers another pass. Acting only on a
        // changed height keeps this from looping.
        if (usableHeight != mUsableHeightPrevious) {
            int fullHeight = mChildOfContent.getRootView().getHeight();
            int keyboardHeight = fullHeight - usableHeight;
            // The keyboard counts as shown when it covers more than a quarter of the root. For
            // example, with a root of 1920 and 1100 usable, 820 > 480, so the height becomes 1100.
            // With 1800 usable, 120 <= 480, so the height becomes MATCH_PARENT.
            mLayoutParams.height = keyboardHeight > fullHeight / 4 ? fullHeight - keyboardHeight : FrameLayout.LayoutParams.MATCH_PARENT;
            mChildOfContent.requestLayout();
            mUsableHeightPrevious = usableHeight;
        }
    }
}
