package com.pridarel.utils;

/**
 * 请求代码
 */

public class WLConstant {
    /**
     * 请求码 单个权限
     */
    public static final int ACTIVITY_REQUEST_PERMISSION = 10906;
    /**
     * 请求码 批量权限
     */
    public static final int ACTIVITY_REQUEST_PERMISSION_BATCH = 10907;

    /**
     * 请求码 文件选择
     */
    public static final int ACTIVITY_REQUEST_CODE_FILE_CHOOSER = 10000;

    /** Android 启动录音 */
    public static final int ACTIVITY_REQUEST_START_RECORD   = 0x4E21;

    /** 调用系统相机对应的requestCode */
    public static final int ACTIVITY_REQUEST_CAMERA = 10012;
    /** 调用系统相册对应的requestCode */
    public static final int ACTIVITY_REQUEST_DCIM = 10013;
    /** 调用系统裁剪对应的requestCode */
    public static final int ACTIVITY_REQUEST_CROP = 10014;
}
