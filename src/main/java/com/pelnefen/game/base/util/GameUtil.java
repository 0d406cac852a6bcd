/*
 * Stores game data as JSON text and reads it back. Fixed keys name cached data: game details, a
 * game list, a white list and three ad payloads. The load methods read these through the inherited
 * loadStringFromFile and parse them with Gson, returning null when the text is empty or malformed.
 * History for each user lives in a directory named after the user id under the app files
 * directory, with one file for recently played games and one for favorites, chosen by the type
 * constants. saveGameRecord and removeGame read the whole list with loadGameList, change it in
 * memory and write all of it back through saveGameList.
 */
package com.pelnefen.game.base.util;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.pelnefen.game.base.ad.bean.mgc.MgcAdBean;
import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.bean.MinigameResultBean;
import com.pelnefen.game.base.bean.WhiteListBean;
import com.pelnefen.game.base.db.LoginControl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Keep
public class GameUtil extends JsonFileStore {
    /**
     * Type 1 selects the recently played file and type 2 (FAVORITE, derived as PLAY + 1) selects
     * the favorites file; any other value makes loadGameList return null.
     */
    public static final int USER_GAME_TYPE_PLAY = 1;
    public static final int USER_GAME_TYPE_FAVORITE = USER_GAME_TYPE_PLAY + 1;

    /**
     * Keys for the shared cached data: the load methods pass them to loadStringFromFile, and
     * clearAllFiles passes most of them to Context.deleteFile.
     */
    public static final String DEFAULT_GAME_DETAIL = "DEFAULT_GAME_DETAIL";
    public static final String MORE_GAME_LIST = "MORE_MINI_GAME_LIST";
    public static final String SPLASH_AD = "SPLASH_AD";
    public static final String AD_BANNER = "AD_BANNER";
    public static final String AD_VIDEO = "AD_VIDEO";
    public static final String GAME_USER_INFO = "GAME_USER_INFO";
    public static final String WHITE_LIST = "WHITE_LIST";

    /**
     * File names inside each user's directory; each file holds a JSON array of GameModel.
     */
    public static final String USER_GAME_FAVORIT = "USER_GAME_FAVORIT";
    public static final String USER_GAME_LATEST_PLAY = "USER_GAME_LATEST_PLAY";

    /**
     * Returns null when nothing is stored or the text is not valid JSON for a GameModel; the parse
     * error is only printed, so callers must handle null.
     */
    public static GameModel getGameDetail(Context context) {
        String gameDetail = loadStringFromFile(context, DEFAULT_GAME_DETAIL);
        if (!TextUtils.isEmpty(gameDetail)) {
            try {

                // The anonymous TypeToken subclass carries the target type to Gson.
                return new Gson().fromJson(gameDetail, new TypeToken<GameModel>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Follows the same empty-or-malformed-gives-null pattern for the shared game list, unlike the
     * overload that takes a user and reads that user's file.
     */
    public static MinigameResultBean loadGameList(Context context) {
        String gameListString = loadStringFromFile(context, MORE_GAME_LIST);
        if (!TextUtils.isEmpty(gameListString)) {
            try {
                return new Gson().fromJson(gameListString, new TypeToken<MinigameResultBean>() {
                }.getType());

            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static WhiteListBean loadWhiteList(Context context) {
        String whiteListString = loadStringFromFile(context, WHITE_LIST);
        if (!TextUtils.isEmpty(whiteListString)) {
            try {
                return new Gson().fromJson(whiteListString, new TypeToken<WhiteListBean>() {
                }.getType());

            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * The three ad loaders differ only in their key, and each parses into MgcAdBean.
     */
    public static MgcAdBean loadSplashAd(Context context) {
        String adString = loadStringFromFile(context, SPLASH_AD);
        if (!TextUtils.isEmpty(adString)) {
            try {
                return new Gson().fromJson(adString, new TypeToken<MgcAdBean>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static MgcAdBean loadBannerAd(Context context) {
        String adString = loadStringFromFile(context, AD_BANNER);
        if (!TextUtils.isEmpty(adString)) {
            try {
                return new Gson().fromJson(adString, new TypeToken<MgcAdBean>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static MgcAdBean loadVideoAd(Context context) {
        String adString = loadStringFromFile(context, AD_VIDEO);
        if (!TextUtils.isEmpty(adString)) {
            try {
                return new Gson().fromJson(adString, new TypeToken<MgcAdBean>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Creates the user's directory when it is missing and returns it in either case; the result of
     * mkdirs is not checked, so the returned File may not exist.
     */
    public static File getUserDir(Context context, String user) {
        File dir = new File(context.getFilesDir(), user);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }


    /**
     * Returns null for an unknown type, an empty file or JSON that will not parse. When the user
     * directory does not exist yet, it is created and null is returned, so the first call for a
     * new user reads nothing.
     */
    public static List<GameModel> loadGameList(Context context, String user, int type) {
        File userPath = new File(context.getFilesDir(), user);
        if (userPath.exists() && userPath.isDirectory()) {
            File file = null;
            if (type == USER_GAME_TYPE_PLAY) {
                file = new File(userPath, USER_GAME_LATEST_PLAY);
            } else if (type == USER_GAME_TYPE_FAVORITE) {
                file = new File(userPath, USER_GAME_FAVORIT);
            } else {
                return null;
            }
            String s = FileUtil.readFile(file);
            if (!TextUtils.isEmpty(s)) {

                try {
                    return new Gson().fromJson(s, new TypeToken<List<GameModel>>() {
                    }.getType());

                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        } else {
            userPath.mkdirs();
        }
        return null;
    }

    /**
     * Makes sure the user's directory exists, then writes gameList to the file chosen by type; a
     * failed write is only logged at debug level.
     */
    public static void saveGameList(Context context, String user, int type, String gameList) {

        File userPath = new File(context.getFilesDir(), user);

        if (!userPath.exists() || !userPath.isDirectory()) {
            userPath.mkdirs();
        }
        File file = null;
        if (type == USER_GAME_TYPE_PLAY) {
            file = new File(userPath, USER_GAME_LATEST_PLAY);
        } else if (type == USER_GAME_TYPE_FAVORITE) {
            file = new File(userPath, USER_GAME_FAVORIT);
        }
        if (!FileUtil.writeFile(file, gameList, "utf-8", false)) {
            Log.d("", "save game list fail. user= " + user + "----type = " + type);
        }
    }

    /**
     * Moves gameModel to the front of the list for that type, drops any earlier entry with the
     * same id, keeps at most 50 entries and rewrites the file. Example: stored [A, B, C] and
     * saving B removes index 1, inserts B at 0 and writes [B, A, C].
     */
    public static void saveGameRecord(Context context, String user, int type, GameModel gameModel) {
        if (gameModel == null) {
            return;
        }
        try {
            List<GameModel> gameList = loadGameList(context, user, type);
            // When no list comes back (no file, empty text or unparsable JSON), a new list holding
            // just this game is written.
            if (gameList == null || gameList.size() == 0) {
                List<GameModel> appList = new ArrayList<>();
                appList.add(gameModel);
                saveGameList(context, user, type, new Gson().toJson(appList));
            } else {
                int removeIndex = -1;
                for (int i = 0; i < gameList.size(); ++i) {
                    if (gameList.get(i).getId()==(gameModel.getId())) {
                        removeIndex = i;
                        break;
                    }
                }
                if (removeIndex != -1 && removeIndex < gameList.size()) {
                    gameList.remove(removeIndex);
                }

                // With 50 entries stored and a new id added, the size reaches 51 and subList keeps
                // indexes 0 to 49, dropping the oldest entry from the end.
                int MAX_RECENT_NUM = 50;
                gameList.add(0, gameModel);
                if (gameList.size() > MAX_RECENT_NUM) {
                    gameList = gameList.subList(0, MAX_RECENT_NUM);
                }
                saveGameList(context, user, type, new Gson().toJson(gameList));
            }


        } catch (Exception e) {
            // Any exception from file access or Gson is printed, and the record is not saved.
            e.printStackTrace();
        }
    }


    /**
     * Deletes the shared cached files by name, then the current user's two list files; the user
     * directory itself stays.
     */
    public static void clearAllFiles(Context context) {
        context.deleteFile(MORE_GAME_LIST);
        context.deleteFile(SPLASH_AD);
        context.deleteFile(AD_BANNER);
        context.deleteFile(AD_VIDEO);
        context.deleteFile(GAME_USER_INFO);
        context.deleteFile(DEFAULT_GAME_DETAIL);
        String user = LoginControl.getUserId(context);
        File userPath = new File(context.getFilesDir(), user);
        File playRecordFile = new File(userPath, USER_GAME_LATEST_PLAY);
        FileUtil.deleteFile(playRecordFile.getPath());
        File favoriteRecordFile = new File(userPath, USER_GAME_FAVORIT);
        FileUtil.deleteFile(favoriteRecordFile.getPath());
    }

    /**
     * Returns null for a null context; otherwise returns whatever loadGameList gives for the
     * current user, which includes null when nothing is stored.
     */
    public static List<GameModel> getFavorites(Context context) {
        if (context == null) {
            return null;
        }
        return loadGameList(context, LoginControl.getUserId(context), USER_GAME_TYPE_FAVORITE);
    }

    public static List<GameModel> getRecentApps(Context context) {
        if (context == null) {
            return null;
        }
        return loadGameList(context, LoginControl.getUserId(context), USER_GAME_TYPE_PLAY);
    }

    /**
     * Removes only the first entry whose id, converted to a string, equals appId ignoring case,
     * and rewrites the file only when a match was found; for example, appId "42" matches an entry
     * with id 42.
     */
    public static void removeGame(Context context, int type, String appId) {

        if (TextUtils.isEmpty(appId)) {
            return;
        }
        try {
            final String user = LoginControl.getUserId(context);
            List<GameModel> gameList = loadGameList(context, user, type);
            if (gameList == null || gameList.size() == 0) {
                return;
            } else {
                int removeIndex = -1;
                for (int i = 0; i < gameList.size(); ++i) {
                    if (appId.equalsIgnoreCase(String.valueOf(gameList.get(i).getId()))) {
                        removeIndex = i;
                        break;
                    }
                }
                if (removeIndex != -1 && removeIndex < gameList.size()) {
                    gameList.remove(removeIndex);
                    saveGameList(context, user, type, new Gson().toJson(gameList));
                }

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
