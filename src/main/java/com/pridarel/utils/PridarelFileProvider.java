package com.pridarel.utils;

import androidx.core.content.FileProvider;

/**
 * 应用自有的 FileProvider 子类
 */
public class PridarelFileProvider extends FileProvider {
}
