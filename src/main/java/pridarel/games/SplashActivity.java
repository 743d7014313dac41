/*
 * Shows the launch screen, waits about two seconds on a background thread, then opens either the
 * game activity or, on first run, a consent screen. The consent flag is kept in SPUtils under
 * game_agreePrivacy: tryEnterGame reads it, and the agree button sets it before starting
 * AppActivity, while the close button ends the process. The consent text is chosen by the brand
 * string resource. Its two agreement titles become clickable spans, and a tap reads the matching
 * JSON asset and shows its lines in a dialog. A static reference to the current splash lets a
 * later launch finish itself and pass its intent to ThirdPartyHelper when AppActivity.getContext()
 * is non-null. Lifecycle and result events are forwarded to ThirdPartyHelper as well.
 */
package pridarel.games;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensania.pridarel.baohuangv.vivo.R;
import com.pridarel.api.DialogUtils;
import com.pridarel.api.SPUtils;
import com.pridarel.api.Utils;
import com.pridarel.thirdparty.ThirdPartyHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxReflectionHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

    private static final String TAG = "SplashActivity";

    /**
     * Last splash instance that got through onCreate. A later instance compares itself with it to
     * detect a relaunch, and showPrivacyGeneral uses it to reach the UI thread.
     */
    private static Activity mActivity;

    public static Activity getActivity(){
        return mActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(View.inflate(this, R.layout.wl_activity_splash, null));
        super.onCreate(savedInstanceState);

        hideVirtualButton();
        // A launch made while another splash is recorded and AppActivity has a context only hands
        // its intent on and closes, so the game is not started again and the recorded instance
        // stays unchanged.
        if (mActivity != null && !mActivity.equals(this) && AppActivity.getContext() != null) {
            ThirdPartyHelper.onNewIntent(getIntent());
            finish();
            return;
        }
        ThirdPartyHelper.onLaunchCreate(this);
        mActivity = this;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ThirdPartyHelper.onNewIntent(intent);
    }

    /**
     * Delay in milliseconds before tryEnterGame runs.
     */
    private static final int sleepTime = 2000;

    @Override
    protected void onStart() {
        super.onStart();

        // The wait happens off the UI thread so the splash layout stays drawn. Because
        // tryEnterGame then runs on this worker thread, showPrivacyGeneral has to post its view
        // work to the UI thread. costTime is measured right after start, so the sleep is close to
        // the full 2000 ms.
        new Thread(new Runnable() {
            public void run() {
                long start = System.currentTimeMillis();
                long costTime = System.currentTimeMillis() - start;
                //等待sleepTime时长
                if (sleepTime - costTime > 0) {
                    try {
                        Thread.sleep(sleepTime - costTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Skips entering when the activity was finished during the wait.
                if (!isFinishing()) {
                    tryEnterGame();
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ThirdPartyHelper.onActivityResult(requestCode, resultCode, data);
    }

    protected void onResume() {
        super.onResume();
        hideVirtualButton();
        ThirdPartyHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ThirdPartyHelper.onPause(this);
    }

    private void tryEnterGame() {
        // Utils.init comes before SPUtils is used, as in the agree button handler. A false
        // game_agreePrivacy shows the consent screen instead of starting the game.
        Utils.init(this);
        if (!SPUtils.getInstance().getBoolean("game_agreePrivacy")) {
            showPrivacyGeneral();
        } else {
            enterGame();
        }
    }

    private void enterGame() {
        Intent enterApp = new Intent(SplashActivity.this, AppActivity.class);
        startActivity(enterApp);
        // Finishing after startActivity removes the splash from the back stack, so Back does not
        // return to it.
        finish();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        hideVirtualButton();
    }

    /**
     * Called from onCreate, onResume and onWindowFocusChanged, so the flags are reapplied whenever
     * the window comes back.
     */
    protected void hideVirtualButton() {
        // In KITKAT (4.4) and later, use IMMERSIVE_STICKY systemUIVisibility very similar with the LOW_PROFILE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // The flags are read by name through reflection and OR-ed into one mask. If a
                // lookup or unboxing throws NullPointerException, the catch logs it and the mask
                // is never applied.
                int FLAG_LAYOUT_HIDE_NAVIGATION = (Integer) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION");
                int FLAG_LAYOUT_FULLSCREEN = (Integer) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN");
                int SYSTEM_UI_FLAG_HIDE_NAVIGATION = (Integer) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_HIDE_NAVIGATION");
                int SYSTEM_UI_FLAG_FULLSCREEN = (Integer) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_FULLSCREEN");
                int SYSTEM_UI_FLAG_IMMERSIVE_STICKY = (Integer) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_IMMERSIVE_STICKY");
                int SYSTEM_UI_FLAG_LAYOUT_STABLE = (Integer) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_STABLE");

                int uiOptions = FLAG_LAYOUT_HIDE_NAVIGATION | FLAG_LAYOUT_FULLSCREEN
                        | SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN
                        | SYSTEM_UI_FLAG_IMMERSIVE_STICKY | SYSTEM_UI_FLAG_LAYOUT_STABLE ;

                Cocos2dxReflectionHelper.invokeInstanceMethod(getWindow().getDecorView(),
                        "setSystemUiVisibility",
                        new Class[]{Integer.TYPE},
                        new Object[]{uiOptions});
            } catch (NullPointerException e) {
                Log.e(TAG, "hideVirtualButton", e);
            }
        }
    }

    private void showPrivacyGeneral() {
        // The layout swap is posted to the UI thread of the recorded splash instance because this
        // is reached from the worker thread started in onStart.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                View view = View.inflate(SplashActivity.this, R.layout.wl_activity_privacy_general, null);
                SplashActivity.this.setContentView(view);
                showPrivacyGeneralContent(view);
            }
        });
    }

    /**
     * Shows the same consent content inside a centered DialogUtils template instead of replacing
     * the activity layout.
     */
    private void showPrivacyGeneralDialog() {
        DialogUtils.getInstance().template(SplashActivity.this, R.layout.wl_activity_privacy_general, Gravity.CENTER, 0, false, false, new DialogUtils.ViewInterface() {
            @Override
            public void getChildView(View view, int layoutId, Dialog dialog) {
                showPrivacyGeneralContent(view);
            }
        });
    }

    private void showPrivacyGeneralContent(View view) {
        ((TextView) view.findViewById(com.pridarel.lib.R.id.title)).setText("用户服务协议和隐私保护政策");
        TextView context = (TextView) view.findViewById(R.id.context);
        context.setText(getClickableSpan());
        // LinkMovementMethod is what lets taps reach the ClickableSpans built by getClickableSpan.
        context.setMovementMethod(LinkMovementMethod.getInstance());

        Button closebtn = (Button) view.findViewById(R.id.closebtn);
        // Refusing consent ends the whole process, so no game activity starts.
        closebtn.setOnClickListener(v -> {
            System.exit(0);
        });
        setOnTouchListener(closebtn);

        Button surebtn = (Button) view.findViewById(R.id.surebtn);
        surebtn.setOnClickListener(v -> {
            // The button stops being clickable first, so repeated taps cannot start AppActivity
            // more than once. The saved flag makes tryEnterGame skip this screen on later
            // launches.
            surebtn.setClickable(false);
            Utils.init(SplashActivity.this);
            SPUtils.getInstance().put("game_agreePrivacy", true);
            Intent enterApp = new Intent(SplashActivity.this, AppActivity.class);
            startActivity(enterApp);
            SplashActivity.this.finish();
        });
        setOnTouchListener(surebtn);
    }

    private void showPrivacyInfoDialog(String titleStr, String privacyStr) {
        // Shows the full text of one agreement. The close image dismisses only this dialog and
        // leaves the consent screen in place.
        DialogUtils.getInstance().template(SplashActivity.this, R.layout.wl_activity_privacy_info, Gravity.CENTER, 1, false, true, new DialogUtils.ViewInterface() {
            @Override
            public void getChildView(View view, int layoutId, Dialog dialog) {
                ((TextView) view.findViewById(com.pridarel.lib.R.id.title)).setText(titleStr);
                TextView context = (TextView) view.findViewById(R.id.context);
                context.setText(privacyStr);
                context.setMovementMethod(LinkMovementMethod.getInstance());

                ImageView close = (ImageView) view.findViewById(R.id.close);
                close.setOnClickListener(v -> {
                    dialog.dismiss();
                });
            }
        });
    }

    private String getPrivacyGeneral(String brand) {
        String wlagreeprivacy = "        在您使用我们（星河）服务前，请您务必审慎阅读、充分理解《用户服务协议》、《隐私保护政策》的各条款。同时，您应特"
                + "别注意前述协议中免除或者限制我们责任的条款、对您权利进行限制的条款、约定争议解决方式和司法管辖的条款。如您已"
                + "详细阅读并同意《用户服务协议》、《隐私保护政策》请点击“同意”开始使用我们的服务。";

        String jxagreeprivacy = "        在您使用我们（福运）服务前，请您务必审慎阅读、充分理解《用户服务协议》、《隐私保护政策》的各条款。同时，您应特"
                + "别注意前述协议中免除或者限制我们责任的条款、对您权利进行限制的条款、约定争议解决方式和司法管辖的条款。如您已"
                + "详细阅读并同意《用户服务协议》、《隐私保护政策》请点击“同意”开始使用我们的服务。";

        // Only the exact brand jixiang picks the second text, and any other brand gets the first.
        // Both texts contain each agreement title twice, so getClickableSpan links two places for
        // each title.
        return brand.equals("jixiang") ? jxagreeprivacy : wlagreeprivacy;
    }

    private String getPrivacyStr(String brand, int type) {
        String fileName = "";

        // Type 0 selects the user protocol file and type 1 the privacy file for the brand. Any
        // other type leaves fileName empty and returns an empty string without reading assets.
        if (type == 0) {
            if (brand.equals("jixiang")) {
                fileName = "njxUserProtocol.json";
            } else {
                fileName = "wlUserProtocol.json";
            }
        } else if (type == 1) {
            if (brand.equals("jixiang")) {
                fileName = "njxUserPrivate.json";
            } else {
                fileName = "wlUserPrivate.json";
            }
        }

        String privacyStr = "";
        if (!TextUtils.isEmpty(fileName)) {
            String userProtocolFile = "src/libs/images/native/" + fileName;
            // The copy under src/libs/images/native is used when isFileExists finds it there,
            // otherwise the one under src/libs/images. For example, type 1 with brand jixiang
            // reads src/libs/images/native/njxUserPrivate.json if that directory lists it.
            userProtocolFile = isFileExists(fileName, "src/libs/images/native") ? userProtocolFile : "src/libs/images/" + fileName;
            privacyStr = getJson(SplashActivity.this, userProtocolFile);
        }
        return privacyStr;
    }

    /**
     * 获取Asset中的Json数据
     *
     * @return content 数组各行以换行连接的文本
     */
    private String getJson(Context context, String fileName) {
        String result = "";
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName), "utf-8"))) {
            String line;
            while ((line = bf.readLine()) != null) {
                // Each line is trimmed and joined without a separator, so the file must still be
                // valid JSON once line breaks and edge whitespace are removed.
                stringBuilder.append(line.trim());
            }

            JSONObject object = new JSONObject(stringBuilder.toString());
            // Expects an object whose content array holds the text lines. For example,
            // {"content":["a","b"]} returns "a\nb", with no trailing newline.
            JSONArray content = object.optJSONArray("content");
            int len = content.length();
            for (int i = 0; i < len; i++) {
                result += content.getString(i);
                if (i < len - 1) {
                    result += "\n";
                }
            }
            return result;
        } catch (IOException e) {
            // On a read or parse failure the stack trace is printed and the result built so far is
            // returned. That result is empty unless reading an element failed partway through the
            // loop.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns every start index of str in text in ascending order, or an empty list when there is
     * no hit. The search resumes one past each hit, so overlapping matches count: "aa" in "aaa"
     * gives [0, 1].
     */
    private List<Integer> getIdxs(String text, String str) {
        List<Integer> lst = new ArrayList<Integer>();

        int index = text.indexOf(str);
        if (index != -1) {
            lst.add(index);
        }

        while (index != -1) {
            index++;
            index = text.indexOf(str, index);
            if (index != -1) {
                lst.add(index);
            }
        }

        return lst;
    }

    private SpannableString getClickableSpan() {
        // The brand comes from a string resource and is captured by the spans, so the file opened
        // on a tap matches the displayed text.
        final String brand = (String) getResources().getText(R.string.brand);

        //设置文本样式
        String privacyGeneral = getPrivacyGeneral(brand);
        SpannableString specialSpannable = new SpannableString(privacyGeneral);
        List<Integer> lst = getIdxs(privacyGeneral, "《用户服务协议》");

        int start = 0;
        int end = 0;

        for (int i = 0; i < lst.size(); i++) {
            start = lst.get(i);
            // Both titles are eight characters long including the book-title brackets, so start +
            // 8 covers the whole title. For example, a hit at 30 covers 30 up to 38 exclusive.
            end = start + 8;

            specialSpannable.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            specialSpannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The protocol JSON is read again on every tap, not when the span is built.
                    String privacyStr = getPrivacyStr(brand, 0);
                    showPrivacyInfoDialog("用户服务协议", privacyStr);
                }

            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            specialSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#3366CC")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        lst = getIdxs(privacyGeneral, "《隐私保护政策》");
        for (int i = 0; i < lst.size(); i++) {
            start = lst.get(i);
            end = start + 8;

            specialSpannable.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            specialSpannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Same as the protocol link, but type 1 loads the privacy file on each tap.
                    String privacyStr = getPrivacyStr(brand, 1);
                    showPrivacyInfoDialog("隐私保护政策", privacyStr);
                }

            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            specialSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#3366CC")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return specialSpannable;
    }

    private void setOnTouchListener(Button btn) {
        btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    btn_act(btn, action);
                }
                if (action == MotionEvent.ACTION_UP) {
                    btn_act(btn, action);
                }
                // Returning false leaves the event unconsumed, so the button's click listener
                // still fires after the scale animation starts.
                return false;
            }
        });
    }

    private void btn_act(View v, int action) {
        // A press scales the button from 1 to 1.05 in steps of 0.01, and a release plays the
        // reverse. Each runs on both axes over 30 ms, and only press and release reach here.
        float[] s_size = {1f, 1.01f, 1.02f, 1.03f, 1.04f, 1.05f};
        if (action == MotionEvent.ACTION_UP) {
            s_size = new float[]{1.05f, 1.04f, 1.03f, 1.02f, 1.01f, 1f};
        }

        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(v, "scaleX", s_size),
                ObjectAnimator.ofFloat(v, "scaleY", s_size)
        );
        set.setDuration(30);
        set.start();
    }

    /**
     * 判断文件是否存在
     *
     * @param strFile 文件名称
     * @param path Asset目录
     * @return 存在返回true, 否则返回false
     */
    private boolean isFileExists(String strFile, String path) {
        AssetManager am = getAssets();
        try {
            // Lists the asset directory and compares each entry with the trimmed name. An
            // IOException counts as not found.
            String[] names = am.list(path);
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(strFile.trim())) {
                    return true;
                }
            }
        } catch (IOException e) {
        }
        return false;
    }
}
