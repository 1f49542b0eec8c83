/*
 * Application class that sets up configuration, sharing, the file cache, push and the screen size
 * at start. It keeps static access to the instance, the main thread id and a main-thread Handler.
 * runOnMainThread runs a task at once on the main thread and posts it otherwise, which relies on
 * onCreate having recorded the thread id and created the handler.
 */
package com.garritia.hd.base;

import android.os.Environment;
import android.os.Handler;

import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.update.UmengUpdateAgent;
import com.garritia.hd.cache.FileCacheManager;
import com.garritia.hd.http.push.PushManager;
import com.garritia.hd.http.share.ShareManager;
import com.garritia.hd.utils.Configuration;
import com.garritia.hd.utils.Logger;
import com.garritia.hd.utils.UIUtils;

import java.io.File;

import org.litepal.LitePalApplication;

public class FunApp extends LitePalApplication {

    public static boolean isDebug = true;
    private static Handler handler;
    private static int mainThreadId;

    @Override
    public void onCreate() {
        super.onCreate();
        OnlineConfigAgent.getInstance().setDebugMode(Logger.debugEnabled);
        UmengUpdateAgent.setUpdateCheckConfig(false);
        Configuration.init(getApplicationContext());
        instance = this;
        ShareManager.initConfig();
        FileCacheManager.getInstance().init();
        initPrimary();
        initSecondary();
        PushManager.getInstance().init(this);
        initScreenSize();
        // onCreate runs on the main thread, so this records the main thread's id for isMainThread.
        mainThreadId = android.os.Process.myTid();
        // Created on the main thread, so tasks posted through it run there.
        handler = new Handler(){};
    }

    public static int getMainThreadId() {
        return mainThreadId;
    }

    public static boolean isMainThread(){
        int tid = android.os.Process.myTid();
        return tid == getMainThreadId();
    }

    public static void runOnMainThread(Runnable runnable){
        if(isMainThread()){
            runnable.run();
        }else{
            handler.post(runnable);
        }
    }


    private void initScreenSize() {
        int[] ints = UIUtils.getScreenSize(this);
        // Index 0 holds the width and index 1 the height.
        screenWidth = ints[0];
        screenHeight = ints[1];
    }

    private void initSecondary() {

    }

    private void initPrimary() {
    }

    private static int screenWidth;
    private static int screenHeight;

    public static final FunApp getInstance() {
        return instance;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    private static FunApp instance;

    /**
     * Returns the app's download folder under Android/data on external storage, creating it if it
     * does not exist yet.
     */
    public File getDownloadDir() {
        File downloadDir = new File(Environment.getExternalStorageDirectory(),
                File.separator +"Android" +
                        File.separator + "data" +
                        File.separator + "com.garritia.hd" +
                        File.separator + "download");
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        return downloadDir;
    }
}
