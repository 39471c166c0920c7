/*
 * Static helpers for a storage cleaner. They read RAM figures from ActivityManager or
 * /proc/meminfo and data-partition capacity from StatFs. They size and delete, recursively, the
 * app's internal cache directory and, when storage is mounted, its external one, and they query
 * installed packages. getallFiles walks a directory tree and streams one name/size map per
 * directory or matching file to an RxJava emitter, while sorting matching files into the static
 * lists and byte totals of Consts. Those totals only grow here, so repeated scans add to earlier
 * results.
 */
package com.alrivel.clear;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import io.reactivex.ObservableEmitter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CleanUtils {


    //获取已用内存大小
    public static long getUsedMemory(Context mContext) {

        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        // Used memory is the system total minus what ActivityManager reports as available, so it
        // covers every process, not just this app.
        return memoryInfo.totalMem - memoryInfo.availMem;
    }

    //获取内存大小
    public static long getTotalMemory(Context mContext) {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem;
    }

    /**
     * 兼容其他手机获取手机总内存方法
     *
     * @return
     */
    public static long getTotalMemoryRf(Context context) {
        long totalMem = 0;
        //读取/proc/meminfo的第一行，按空白字符拆分
        String path = "/proc/meminfo";

        String firstLine = null;
        int totalTmp = 0;

        try {
            FileReader fileReader = new FileReader(path);
            BufferedReader br = new BufferedReader(fileReader, 8192);
            // The first line of /proc/meminfo has the form "MemTotal: 3882344 kB". Splitting on
            // runs of whitespace gives three tokens, and beans[1] is the kB count.
            firstLine = br.readLine();
            //拆分第一行，取出以kB为单位的数值，转换成字节
            String[] beans = firstLine.split("\\s+");
            int length = beans.length;
            for (int i = 0; i < length; i++) {
                // Each token is logged with the whole first line as the tag.
                Log.i(firstLine, beans[i] + "\t");
            }
            totalTmp = Integer.valueOf(beans[1]);
            // The long literal makes the multiply 64-bit. 3882344 kB × 1024 = 3975520256 bytes,
            // which is beyond the int range.
            totalMem = totalTmp * 1024L;//总空间
            br.close();  //释放
        } catch (IOException e) {

        }
        // 0 is returned when reading fails with an IOException. A non-numeric field throws
        // NumberFormatException, which is not caught here.
        return totalMem;
    }

    /**
     * 获取可用内部存储空间大小
     *
     * @return
     */
    public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        // Counts only the blocks available to apps, which can be fewer than the free blocks the
        // file system reserves.
        return availableBlocks * blockSize;
    }

    /**
     * 获取手机内部总空间
     *
     * @return
     */
    public static long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs statFs = new StatFs(path.getPath());
        //Block是存储的计数单位:
        //1：一个Block的大小
        //2：总共有多少个Block
        long blockSize = statFs.getBlockSizeLong();
        long blockCount = statFs.getBlockCountLong();
        // Both factors are long, so the product does not wrap: 4096-byte blocks × 15,000,000
        // blocks = 61,440,000,000 bytes.
        return blockSize * blockCount; //通过这两个的来计算手机store的容量
    }

    /**
     * 获取项目缓存大小，需要try--catch异常
     */
    public static long getTotalCacheSize(Context context) throws Exception {
        long cacheSize = getFolderSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // getExternalCacheDir can return null. getFolderSize then hits a NullPointerException
            // inside its own try and contributes 0.
            cacheSize += getFolderSize(context.getExternalCacheDir());
        }
        return cacheSize;
    }

    /**
     * 编写递归方法，计算目录的大小
     *
     * @param file
     * @return
     * @throws Exception 返回值是long
     */
    public static long getFolderSize(File file) throws Exception {
        long size = 0;
        try {
            // listFiles returns null for a non-directory or on an I/O error. The
            // NullPointerException on length is then caught below, and the sum so far, 0 in that
            // case, is returned.
            File[] fileList = file.listFiles();//listFiles列出文件
            for (int i = 0; i < fileList.length; i++) {
                //需要判断，递归调用中，是否还是文件夹
                if (fileList[i].isDirectory()) {
                    // An exception inside a subdirectory is caught by that recursive call. The
                    // parent keeps counting with that subdirectory's partial subtotal.
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();//打印异常信息
        }
        return size;
    }

    /**
     * 清除缓存
     *
     * @param context
     */
    public static void clearAllCache(Context context) {
        // Deletes the cache directories themselves as well as their contents.
        deleteDir(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    /**
     *  删除文件实现方法
     * @param dir
     * @return
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                // Depth-first, so children go before their parent, since File.delete fails on a
                // non-empty directory. The first failure stops the walk and returns false, leaving
                // the remaining entries in place.
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // A null dir yields false. For a file or a now-empty directory, the result is that of
        // delete.
        return dir != null && dir.delete();
    }

    /**
     * 获取所有安装的包
     *
     * @param context
     * @return
     */
    public static List<PackageInfo> getPackageInfos(Context context) {
        PackageManager packageManager = context.getPackageManager();
        //获取安装包
        return packageManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);  //返回安装包
    }

    /**
     * 判断是否安装
     *
     * @param context     : 上下文对象
     * @param packageName : 包名
     * @return boolean值
     */
    public static boolean isInstallApp(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        //传递包名
        try {
            // Only whether the lookup throws matters; the returned PackageInfo is discarded.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            //返回真
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 判断是不是系统软件，已更新的系统应用返回false
     *
     * @return
     */
    public static boolean isSystemApp(ApplicationInfo packageInfo) {
        // A preinstalled app that has been updated returns false here. One never updated returns
        // true via FLAG_SYSTEM, and a user-installed app returns false.
        boolean isSysApp = (packageInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
        if (isSysApp) {
            return false;
        } else {
            isSysApp = (packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        }
        return isSysApp;
    }

    /**
     * 递归遍历目录，将目录和匹配后缀的文件发送出去，并按类型统计
     * @param rootPath
     * @param filters
     */
    public static void getallFiles(final Context context ,String rootPath, String[] filters, ObservableEmitter<Map<String, Object>> e){
         // Reports through the emitter without ever calling onComplete or onError. Each report is
         // a map with "name" (the path) and "size" (bytes), the keys ClearAdapter reads.
         try {
             File f_root = new File(rootPath);
             if (!f_root.exists()) {
                 // A missing root emits nothing.
                 return ;
             }
             File[] files = f_root.listFiles();
             if (files != null && files.length > 0) {
                 for(int i=0; i < files.length; i++){
                     if (files[i].isDirectory()){
                         Map<String, Object> map = new HashMap<String, Object>();
                         map.put("size", 0L);
                         final String s = files[i].getPath();
                         map.put("name", s);
                         // A directory is emitted with size 0 before its contents are walked, so
                         // its row precedes its files.
                         e.onNext(map);
                         getallFiles(context, files[i].getAbsolutePath(), filters, e);
                     } else {
                         for(int j=0; j < filters.length; j++){
                             // Matching is by suffix on the absolute path. A file is emitted once
                             // for each filter it ends with.
                             if (files[i].getAbsolutePath().endsWith(filters[j])){
                                 Map<String, Object> map = new HashMap<String, Object>();
                                 map.put("size", files[i].length());
                                 final String s = files[i].getPath();
                                 map.put("name", s);
                                 e.onNext(map);

                                //添加类型进入
                                 {
                                     // ".log" and ".apk" have their own buckets. Any other matched
                                     // suffix, such as ".tmp" from clearType, goes to the qt
                                     // bucket.
                                     switch (filters[j]) {
                                         case ".log":
                                             //统计每种类型文件的数量，用于显示
                                             Consts.logSize = Consts.logSize + files[i].length();
                                             //将文件名加入list，用于删除
                                             Consts.logFiles.add(files[i]);
                                             break;
                                         case ".apk":
                                             Consts.apkSize = Consts.apkSize + files[i].length();
                                             Consts.apkFiles.add(files[i]);
                                             break;
                                         default:
                                             Consts.qtSize = Consts.qtSize + files[i].length();
                                             Consts.qtFiles.add(files[i]);
                                     }
                                 }
                             }
                         }
                     }
                 }
             }else{
                 // Reached when the root has no entries: an empty directory, or a path that cannot
                 // be listed, such as a plain file passed as root. The root itself is then emitted
                 // and counted in the null bucket.
                 Map<String, Object> map = new HashMap<String, Object>();
                 map.put("size", f_root.length());
                 final String s = f_root.getPath();
                 map.put("name", s);
                 //统计文件大小，用于显示
                 Consts.nullSize = Consts.nullSize + f_root.length();
                 //将文件名加入list，用于删除
                 Consts.nullFiles.add(f_root);
                 e.onNext(map);
             }
         } catch (Exception rx) {
             // Exceptions are printed and swallowed, so the subscriber is not told. In a recursive
             // call only that subtree is cut short.
             rx.printStackTrace();
         }
     }

}
