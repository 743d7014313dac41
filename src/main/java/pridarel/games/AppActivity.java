/*
 * Hosts the landscape game screen: both native libraries load when the class initializes, then
 * onCreate sets landscape mode, initializes the voice engine with this activity, resets the
 * permission callbacks and starts the third-party SDKs. Each lifecycle callback calls the
 * superclass first and then forwards the same event to ThirdPartyHelper. Resume also resumes the
 * Cocos2d-x helper and the GL surface view, while pause pauses only the GL surface view.
 */
package pridarel.games;

import android.content.Intent;
import android.os.Bundle;

import com.gcloudsdk.gcloud.voice.GCloudVoiceEngine;
import com.pridarel.api.GameBaseActivity;
import com.pridarel.api.NativeHelper;
import com.pridarel.thirdparty.ThirdPartyHelper;
import com.pridarel.utils.PermissionHelper;

import org.cocos2dx.lib.Cocos2dxHelper;

public class AppActivity extends GameBaseActivity
{
    /**
     * Runs once when the class is initialized, so both native libraries are loaded before onCreate
     * or any native call from this activity.
     */
    static
    {
        System.loadLibrary("GCloudVoice");

        System.loadLibrary("wlgame");
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 横屏游戏
        NativeHelper.setIsLandscape(true);

        // 语音sdk
        GCloudVoiceEngine.getInstance().init(getApplicationContext(),this);

        // 授权结果回调初始化
        PermissionHelper.getInstance().cleanPermissionInterface();

        // 初始化 sdk
        ThirdPartyHelper.onMainCreate(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        Cocos2dxHelper.onResume();
        getGLSurfaceView().onResume();

        ThirdPartyHelper.onResume(this);
    }

    /**
     *
     * @param requestCode 请求码
     * @param resultCode 响应码
     * @param data 返回数据Intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // 用于各sdk回调
        ThirdPartyHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // ThirdPartyHelper takes the permissions and the results first and the request code last,
        // which is a different order from the platform callback.
        ThirdPartyHelper.onRequestPermissionsResult(permissions,grantResults,requestCode);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getGLSurfaceView().onPause();

        ThirdPartyHelper.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ThirdPartyHelper.onDestroy(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        ThirdPartyHelper.onRestart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ThirdPartyHelper.onStop(this);
    }
}
