/*
 * Process-wide static state shared by the scanner and the list. clearType supplies the suffixes to
 * match. getallFiles appends each match to a per-type list and adds its bytes to the paired total.
 * ClearAdapter keeps checkClearType in step with the checked rows.
 */
package com.alrivel.clear;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Consts {
    public static final String SDCARD_ROOT  = "/mnt/sdcard";
    public static long countSize = 0; //设备缓存总大小
    //所需清理的文件类型
    public final static String clearType[] = new String[]{".apk", ".log", ".tmp",".temp",".bak"};
    //所选择需要清理的文件类型
    public static List<String> checkClearType = new ArrayList<String>();

    public static List<File> apkFiles = new ArrayList<File>();
    /**
     * Byte totals, added to by getallFiles.
     */
    public static long apkSize = 0; //APK文件大小

    /**
     * Filled with scan roots that had nothing to list, not with files lacking a suffix.
     */
    public static List<File> nullFiles = new ArrayList<File>();
    public static long nullSize = 0; //无后缀文件大小

    public static List<File> logFiles = new ArrayList<File>();
    public static long logSize = 0; //LOG文件大小

    /**
     * Holds matches for every scanned suffix except ".apk" and ".log".
     */
    public static List<File> qtFiles = new ArrayList<File>();
    public static long qtSize = 0;  //其他文件

}
