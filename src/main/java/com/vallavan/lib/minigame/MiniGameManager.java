package com.vallavan.lib.minigame;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.Log;

import com.kymjs.rxvolley.toolbox.FileUtils;
import com.vallavan.lib.leto.analytics.AnalyticsHelper;
import com.vallavan.lib.minigame.cache.CachePaths;
import com.pelnefen.game.base.ad.AdManager;
import com.pelnefen.game.base.db.SP;
import com.pelnefen.game.base.so.SdkNative;

import java.io.File;

@Keep
public class MiniGameManager {
    private static final String TAG = "MiniGameManager";
    public static MiniGameManager mInstance;
    private Context mContext;

    /**
     * Creates the singleton once, built with the application context. Every later call sets
     * mContext again from the context passed in, always to its application context, so no Activity
     * is retained.
     */
    public static MiniGameManager init(Context mContext) {
        Log.e(TAG,"MiniGameManager 初始化开始....");
        if (null == mInstance) {
            mInstance = new MiniGameManager(mContext.getApplicationContext());
        }
        mInstance.mContext = mContext.getApplicationContext();
        return mInstance;
    }

    /**
     * Returns null until init() has been called at least once.
     */
    public static MiniGameManager getInstance() {
        return mInstance;
    }

    /**
     * Cache directory, native library, preferences, ads and analytics are all set up here. This runs
     * only on the first init(), so these set-ups happen once per process.
     */
    public MiniGameManager(Context mContext) {
        this.mContext = mContext;
        Log.e(TAG,"MiniGameManager 构造 ....");
        CachePaths.setCustomCacheDir(mContext.getCacheDir().getPath());
        SdkNative.soInit(mContext);
        SP.init(mContext);
        AdManager.init(mContext);
        AnalyticsHelper.init(mContext);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Falls back to the app cache dir when the library save folder is missing or not a directory.
     * Either way the module name is appended as a subfolder, e.g. "<cache>/games". The folder is
     * created on the normal path but not after an exception.
     */
    public File getDefaultSaveRootPath(String mModuleName) {
        File externalStorageDirectory;
        try {
            externalStorageDirectory = FileUtils.getSaveFolder(mModuleName);
            if (!externalStorageDirectory.exists() || !externalStorageDirectory.isDirectory()) {
                externalStorageDirectory = mContext.getCacheDir();
            }
            externalStorageDirectory = new File(externalStorageDirectory, mModuleName);

            if (!externalStorageDirectory.exists()) {

                externalStorageDirectory.mkdirs();
            }


        } catch (Exception e) {
            e.printStackTrace();

            externalStorageDirectory = new File(
                    mContext.getCacheDir(), mModuleName);
            if (!externalStorageDirectory.exists()) {
            }
        }
        return externalStorageDirectory;
    }

    public void startGameCenter(Context context, String srcAppId, String srcAppPath, String deviceOrientation) {
        MiniGameActivity.start(context, deviceOrientation, srcAppId, srcAppPath);
    }
}
