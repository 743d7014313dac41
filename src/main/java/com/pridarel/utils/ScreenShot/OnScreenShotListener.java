/*
 * Receives the file path of a screenshot once one has been detected.
 */
package com.pridarel.utils.ScreenShot;

// 获取截屏路径的接口
public interface OnScreenShotListener {
    public void onScreenShot(String path);
}
