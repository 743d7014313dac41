/*
 * Shows a web page, given by the "url" and "title" intent extras, under a coloured header with
 * back, title and close controls, all built in code. Page JavaScript can call refreshWebViewHeader
 * on the "webviewController" object to sync the back button and title. GameWebViewClient keeps
 * ordinary links inside the WebView and hands payment and app-launch URLs to other apps. Results
 * from other activities go to the shared PridarelWebChromeClient, and the activity stores itself
 * in NativeHelper.curWebView once created.
 */
package com.pridarel.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.pridarel.utils.AndroidBug5497Workaround;
import com.pridarel.utils.PridarelWebChromeClient;

public class PortraitGameWebView extends Activity {

    private WebView mWebView = null;
    private TextView mTitle = null;
    private TextView mBackBtn = null;
    private TextView mRightBtn = null;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");

        // Root column: the header and the web frame both have height 0 with weights 8 and 92, so
        // they split the screen height 8% to 92%.
        LinearLayout baseLayout = new LinearLayout(this);
        baseLayout.setOrientation(LinearLayout.VERTICAL);
        baseLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));

        RelativeLayout headTag = new RelativeLayout(this);
        headTag.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 8));
        // All three gradient stops are the same colour, so the header is a flat fill.
        GradientDrawable headBackBtnDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFF0EB4EE, 0xFF0EB4EE, 0xFF0EB4EE });
        headBackBtnDrawable.setCornerRadius(0);
        headTag.setBackgroundDrawable(headBackBtnDrawable);
        baseLayout.addView(headTag);

        this.mBackBtn = new TextView(this);
        this.mBackBtn.setText("< 返回   ");
        // Hidden at start; refreshWebViewHeader shows it only when the WebView has history to go
        // back to. INVISIBLE keeps its space, so the title does not shift.
        this.mBackBtn.setVisibility(View.INVISIBLE);
        this.mBackBtn.setTextColor(Color.parseColor("#ffffffff"));
        this.mBackBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        this.mBackBtn.setGravity(Gravity.CENTER_VERTICAL);
        this.mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClicked();
            }
        });
        RelativeLayout.LayoutParams backParam = new RelativeLayout.LayoutParams(-2, -2);
        backParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backParam.addRule(RelativeLayout.CENTER_VERTICAL);
        // Margins are raw pixels, unlike the 18 dp text size.
        backParam.setMargins(10, 0, 0, 0);
        headTag.addView(this.mBackBtn, backParam);

        this.mTitle = new TextView(this);
        this.mTitle.setText(title);
        this.mTitle.setTextColor(Color.parseColor("#ffffffff"));
        this.mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        this.mTitle.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(-2, -2);
        // The title is centred on the whole header, independent of the two side buttons.
        titleParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        headTag.addView(this.mTitle, titleParam);

        this.mRightBtn = new TextView(this);
        this.mRightBtn.setText("关闭");
        this.mRightBtn.setTextColor(Color.parseColor("#ffffffff"));
        this.mRightBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        this.mRightBtn.setGravity(Gravity.CENTER_VERTICAL);
        this.mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightBtnClicked();
            }
        });
        RelativeLayout.LayoutParams rightParam = new RelativeLayout.LayoutParams(-2, -2);
        rightParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightParam.addRule(RelativeLayout.CENTER_VERTICAL);
        rightParam.setMargins(0, 0, 10, 0);
        headTag.addView(this.mRightBtn, rightParam);


        FrameLayout frame = new FrameLayout(this);
        frame.setBackgroundColor(Color.parseColor("#96C8FF"));
        LinearLayout.LayoutParams frameParam = new LinearLayout.LayoutParams(-1, 0, 92);
        frame.setLayoutParams(frameParam);
        baseLayout.addView(frame);

        this.mWebView = new WebView(this);
        // Width and height of -1 make the page fill the frame.
        RelativeLayout.LayoutParams webviewParam = new RelativeLayout.LayoutParams(-1, -1);
        this.mWebView.setLayoutParams(webviewParam);
        frame.addView(this.mWebView);

        WebSettings webSettings = this.mWebView.getSettings();
        // JavaScript is needed for page scripts and for the webviewController bridge added next,
        // whose annotated refreshWebViewHeader method pages can call.
        webSettings.setJavaScriptEnabled(true);
        //将Java对象映射到JavaScript脚本，
        this.mWebView.addJavascriptInterface(new JsInteraction(),"webviewController");

        this.mWebView.setWebViewClient(new GameWebViewClient());

        // Shares the singleton chrome client, which also receives this activity's onActivityResult
        // calls.
        this.mWebView.setWebChromeClient(PridarelWebChromeClient.getInstance());
        String userAgent = this.mWebView.getSettings().getUserAgentString();
        // Appends a marker to the default user agent so pages can tell they are running inside
        // this app.
        this.mWebView.getSettings().setUserAgentString(userAgent + " pridarel_android");

        setContentView(baseLayout);
        this.mWebView.loadUrl(url);

        // Exposes this activity through NativeHelper to code outside it.
        NativeHelper.curWebView = this;
        AndroidBug5497Workaround.assistActivity(this);
    }

    private class GameWebViewClient extends WebViewClient {
        @Override//防止加载网页时调起系统浏览器
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links with this prefix go to whichever app handles them. The WebView never loads
            // them, even when no app is found and the exception is only logged.
            if ( url.toLowerCase().startsWith("weixin://wap/pay?")){
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }

            // App-launch URLs are parsed as intent URIs. Clearing the component and selector and
            // adding BROWSABLE limits the launch to activities that accept browsable implicit
            // intents. If parsing or launching fails, nothing is loaded and true is still
            // returned.
            if (parseScheme(url)) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Other URLs load in this same WebView, and returning true below stops the default
                // handling from opening them elsewhere.
                view.loadUrl(url);
            }

            return true;
        }

        public boolean parseScheme(String url) {
            /**
             * 推荐采用的新的二合一接口
             */
            url = url.toLowerCase();
            if (url.contains("platformapi/startapp")) {
                return true;
            } else {
                /**
                 * 处理老版本的二合一接口
                 */
                return (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M &&
                        url.contains("platformapi") && url.contains("startapp"));
            }
        }
    }

    /**
     * js 调用 android 代码
     */
    public class JsInteraction {

        /**
         * js通过控制器对象调用android方法并传值刷新当前添加了标记的按钮显示
         */
        private Handler handler;
        /**
         * The handler is bound to the main looper so bridge calls, which arrive off the UI thread,
         * can update views.
         */
        public JsInteraction() {
            handler = new Handler(Looper.getMainLooper());
        }

        /**
         * Back visibility comes from the WebView's own history, and an empty or null title leaves
         * the current one in place.
         */
        @JavascriptInterface
        public void refreshWebViewHeader(final String title, final String isCloseVisibility, final String isBackVisibility) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mBackBtn.setVisibility(mWebView.canGoBack() ? View.VISIBLE : View.INVISIBLE);
                    if(!TextUtils.isEmpty(title)){
                        mTitle.setText(title);
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the shared chrome client after super.
        super.onActivityResult(requestCode, resultCode, data);
        PridarelWebChromeClient.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // The WebView is detached from its parent and its children are removed before
            // destroy(), so it is out of the view tree when released.
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null) {
                parent.removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        super.onDestroy();
    }

    /**
     * With no page history the tap does nothing.
     */
    private void backBtnClicked()
    {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }

    /**
     * Close finishes the activity; onDestroy then releases the WebView.
     */
    private void rightBtnClicked()
    {
        this.finish();
    }

}
