package com.vallavan.lib.leto.api.file;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.vallavan.lib.leto.api.BaseApi;
import com.vallavan.lib.leto.api.ApiMethod;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.SessionStore;
import com.vallavan.lib.leto.trace.LetoLog;
import com.pelnefen.game.base.util.FileUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ApiMethod(value = {"saveFile", "getFileInfo", "getSavedFileList", "getSavedFileInfo", "removeSavedFile"})
public class SavedFileApi extends BaseApi {

    private AppConfig gameRuntime;
    // Taken from gameRuntime once at construction; getStorageDir creates it on demand.
    private String storageDir;

    public SavedFileApi(Context mContext, AppConfig gameRuntime) {
        super(mContext);
        this.gameRuntime = gameRuntime;
        this.storageDir = gameRuntime.getStoreDir(mContext);
    }


    public void saveFile(String event, String data, SessionStore sessionStore) {
        String tempFilePath, filePath;
        try {
            JSONObject jsonObj = new JSONObject(data);
            tempFilePath = jsonObj.optString("tempFilePath");
            filePath = jsonObj.optString("filePath");
        } catch (JSONException e) {
            sessionStore.onResult(buildResult(event, 1, null));
            e.printStackTrace();
            return;
        }

        if (TextUtils.isEmpty(tempFilePath)) {
            sessionStore.onResult(buildResult(event, 1, null));
            return;
        }
        // The game-facing temp path is resolved by gameRuntime, and the result must be an existing
        // regular file before anything is copied.
        File tempFile = this.gameRuntime.resolveFile(mContext, tempFilePath);
        String sourceFilePath = tempFile.getAbsolutePath();
        if (!tempFile.exists() || !tempFile.isFile()) {
            sessionStore.onResult(buildResult(event, 1, null));
            return;
        }


        final String storePath = getStorageDir();
        // The stored name is the MD5 of the file contents followed by whatever getExtension
        // returns for the source path, so saving identical content with the same extension targets
        // the same destination.
        final String fileName = FileUtil.getFileMd5(tempFile) + FileUtil.getExtension(sourceFilePath);
        String destFilePath = storePath + File.separator + fileName;

        // A non-empty filePath lets the caller choose the destination, resolved through
        // gameRuntime, instead of the hashed name in the store.
        boolean reqFileSetting = !TextUtils.isEmpty(filePath);

        if (reqFileSetting) {
            destFilePath = this.gameRuntime.resolvePath(this.mContext, filePath);
        }

        // A caller-chosen destination goes straight to the copy without the isFileAllowed check.
        if (reqFileSetting || this.isFileAllowed(storePath, sourceFilePath)) {
            boolean success = FileUtil.copyFile(sourceFilePath, destFilePath);
            File savedFile = new File(destFilePath);
            // Success needs both copyFile returning true and the destination existing afterwards.
            if (success && savedFile.exists()) {
                try {
                    JSONObject output = new JSONObject();
                    filePath = reqFileSetting ? filePath : "wdfile://" + fileName;
                    output.put("savedFilePath", filePath);
                    sessionStore.onResult(buildResult(event, 0, output));
                } catch (Exception e) {
                    sessionStore.onResult(buildResult(event, 1, null));
                    e.printStackTrace();
                }
            } else {
                sessionStore.onResult(buildResult(event, 1, null));
            }
        } else {
            sessionStore.onResult(buildResult(event, 1, null));
        }
    }

    public void removeSavedFile(String event, String data, SessionStore sessionStore) {
        String filePath;
        try {
            JSONObject jsonObject = new JSONObject(data);
            filePath = jsonObject.optString("filePath");
        } catch (JSONException e) {
            sessionStore.onResult(buildResult(event, 1, null));
            e.printStackTrace();
            return;
        }

        if (TextUtils.isEmpty(filePath)) {
            sessionStore.onResult(buildResult(event, 1, null));
            return;
        }
        // Only wdfile URLs are accepted for deletion; getFileInfo and getSavedFileInfo pass any
        // non-empty string to toLocalPath.
        if (!filePath.startsWith("wdfile://")) {
            sessionStore.onResult(buildResult(event, 1, null));
            return;
        }

        filePath = toLocalPath(filePath);
        if (!isInStorageDir(filePath)) {
            sessionStore.onResult(buildResult(event, 1, null));
            return;
        }
        File localFile = new File(filePath);
        // The reply depends on whether the file existed before the delete call.
        if (localFile.exists()) {
            localFile.delete();
            sessionStore.onResult(buildResult(event, 0, null));
        } else {
            sessionStore.onResult(buildResult(event, 1, null));
        }
    }

    @NonNull
    private String toLocalPath(String filePath) {
        String name = filePath.substring(filePath.indexOf("//") + "//".length());
        LetoLog.e(this.getClass().getSimpleName(), "name = " + name);
        String localPath = getStorageDir() + File.separator + name;
        return localPath;
    }

    private boolean isInStorageDir(String localPath) {
        try {
            // Canonical paths resolve ".." segments and links before comparing.
            String base = new File(getStorageDir()).getCanonicalPath();
            String target = new File(localPath).getCanonicalPath();
            // Appending the separator stops a sibling such as "<store>2/x" from matching, and it
            // also means the store directory itself does not count as inside.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }


    public void getFileInfo(String event, String data, SessionStore sessionStore) {
        String filePath;
        String algorithm;
        try {
            JSONObject jsonObj = new JSONObject(data);
            filePath = jsonObj.optString("filePath");
            algorithm = jsonObj.optString("digestAlgorithm");
        } catch (JSONException e) {
            sessionStore.onResult(buildResult(event, 1, null));
            e.printStackTrace();
            return;
        }
        // An absent or empty digestAlgorithm means md5.
        if (TextUtils.isEmpty(algorithm)) {
            algorithm = "md5";
        }

        if (TextUtils.isEmpty(filePath)) {
            sessionStore.onResult(buildResult(event, 1, null));
            return;
        }

        filePath = toLocalPath(filePath);
        if (!isInStorageDir(filePath)) {
            sessionStore.onResult(buildResult(event, 1, null));
            return;
        }
        File localFile = new File(filePath);
        if (localFile.exists()) {
            try {

                File file = new File(filePath);

                JSONObject output = new JSONObject();
                // Size is the byte length reported by File.length.
                output.put("size", file.length());

                // Any algorithm other than "md5" goes to getDigest, which receives only the path.
                if ("md5".equals(algorithm)) {
                    output.put("digest", FileUtil.getFileMd5(new File(filePath)));
                } else {
                    output.put("digest", FileUtil.getDigest(filePath));
                }
                sessionStore.onResult(buildResult(event, 0, output));
            } catch (Exception e) {
                sessionStore.onResult(buildResult(event, 1, null));
                e.printStackTrace();
            }
        } else {
            sessionStore.onResult(buildResult(event, 1, null));
        }
    }

    public void getSavedFileList(final String event, final String data, SessionStore sessionStore) {

        String savedFileDir = getStorageDir();
        final File savedDir = new File(savedFileDir);

        JSONObject output = new JSONObject();
        JSONArray array = new JSONArray();
        File[] files = savedDir.listFiles();
        for (File file : files) {
            array.put(toSavedUrl(file));
        }

        try {
            output.put("fileList", array);
            sessionStore.onResult(buildResult(event, 0, output));
        } catch (JSONException e) {
            sessionStore.onResult(buildResult(event, 1, null));
            e.printStackTrace();
        }
    }

    public void getSavedFileInfo(final String event, final String data, SessionStore sessionStore) {
        String filePath;
        try {
            JSONObject jsonObj = new JSONObject(data);
            filePath = jsonObj.optString("filePath");
        } catch (JSONException e) {
            sessionStore.onResult(buildResult(event, 1, null));
            e.printStackTrace();
            return;
        }

        if (TextUtils.isEmpty(filePath)) {
            sessionStore.onResult(buildResult(event, 1, null));
            return;
        }
        filePath = toLocalPath(filePath);
        if (!isInStorageDir(filePath)) {
            sessionStore.onResult(buildResult(event, 1, null));
            return;
        }

        try {
            final File file = new File(filePath);
            if (!file.exists()) {
                sessionStore.onResult(buildResult(event, 1, null));
                return;
            }

            JSONObject output = new JSONObject();
            output.put("size", file.length());
            // lastModified is in milliseconds and is reported in whole seconds, so 12345 becomes
            // 12.
            output.put("createTime", file.lastModified() / 1000);
            sessionStore.onResult(buildResult(event, 0, output));
        } catch (Exception e) {
            sessionStore.onResult(buildResult(event, 1, null));
        }
    }

    // Every file is currently allowed.
    private boolean isFileAllowed(String rootDir, String sourceFilePath) {
        return true;
    }

    // Inverse of toLocalPath for files sitting directly in the store directory.
    private String toSavedUrl(File file) {
        return "wdfile://" + file.getName();
    }

    // Creates the store directory when absent and returns its absolute path, which every URL
    // conversion is built on.
    private String getStorageDir() {
        File dir = new File(storageDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();

    }
}
