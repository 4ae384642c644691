package com.symerio.androidphotopickerlibrary.utils;

import java.io.File;

public class FileInfo {

    /**
     * 文件是否存在
     */
    public static boolean isFileExit(String path) {
        return path != null && new File(path).isFile();
    }
}
