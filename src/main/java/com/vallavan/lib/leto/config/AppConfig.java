package com.vallavan.lib.leto.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.vallavan.lib.leto.trace.LetoLog;
import com.vallavan.lib.leto.main.LetoMainInfo;
import com.vallavan.lib.leto.model.TabBarItem;
import com.vallavan.lib.leto.util.JsonFileReader;
import com.vallavan.lib.leto.util.PrefsUtil;
import com.vallavan.lib.leto.websocket.OkHttpWebSocket;
import com.vallavan.lib.leto.websocket.SocketHolder;
import com.vallavan.lib.leto.websocket.WebSocket;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.StorageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {

    private String srcAppId;

    public String getLaunchUrl() {
        return launchUrl;
    }

    public void setLaunchUrl(String launchUrl) {
        this.launchUrl = launchUrl;
    }

    private String launchUrl;

    private String userToken;

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }


    /**
     * Both ids are required: an empty or null appId or userId throws IllegalArgumentException,
     * after the fields have already been assigned.
     */
    public AppConfig(String appId, String userId) {
        this.appId = appId;
        this.userId = userId;
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(userId)) {
            throw new IllegalArgumentException("appId and userId must be not null!");
        }
        if (TextUtils.isEmpty(appId))
            throw new IllegalArgumentException("appId must be not null!");
    }

    /**
     * Reads the host app's versionName from PackageManager; if the lookup throws, the error is
     * logged and "1.0.0" is returned instead.
     */
    public static String getVersionName(Context context) {
        PackageManager manager = context.getPackageManager();
        String name = "1.0.0";
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            name = info.versionName;
        } catch (Exception e) {
            LetoLog.debug("AppConfig", e.getMessage());
        }

        return name;
    }

    public void setShareTicket(boolean shareTicket) {
        this.shareTicket = shareTicket;
    }

    public boolean isShareTicket() {
        return shareTicket;
    }


    public LetoMainInfo getMainInfo() {
        return mainInfo;
    }

    public void setMainInfo(LetoMainInfo mainInfo) {
        this.mainInfo = mainInfo;
    }

    public String getUserId() {
        return userId;
    }

    public String getAppId() {
        return appId;
    }

    public int getGameType() {
        return gameType;
    }

    public void setGameType(int gameType) {
        this.gameType = gameType;
    }

    public String getSrcAppId() {

        return srcAppId;
    }

    public void setSrcAppId(String srcAppId) {
        this.srcAppId = srcAppId;
    }

    public String getSrcAppPath() {
        return srcAppPath;
    }

    public void setSrcAppPath(String srcAppPath) {
        this.srcAppPath = srcAppPath;
    }

    /**
     * Whether the game screen was opened through a "leto." scheme link, so that going back to
     * another game uses that scheme too.
     */
    public boolean isLetoScheme() {
        return letoScheme;
    }

    public void setLetoScheme(boolean letoScheme) {
        this.letoScheme = letoScheme;
    }

    public void setGameLevel(int gameLevel) {
        this.gameLevel = gameLevel;
    }

    public boolean isDebuggable() {
        return debuggable;
    }

    public void setDebuggable(boolean debuggable) {
        this.debuggable = debuggable;
    }

    /**
     * Reads the key stored under the preference name "leto_<appId>_session_key" (e.g.
     * "leto_g1_session_key" for appId g1), caches it in sessionKey and returns it; an absent entry
     * gives "".
     */
    public String loadSessionKey(Context context) {
        this.sessionKey = PrefsUtil.getString(context,
                "leto_" + this.appId + "_session_key", "");
        return this.sessionKey;
    }

    /**
     * Only updates the in-memory value; nothing here writes it to preferences, so a later
     * loadSessionKey replaces it with the stored one.
     */
    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public String getEngineVersion() {
        return engineVersion;
    }

    public void setEngineVersion(String engineVersion) {
        this.engineVersion = engineVersion;
    }

    public String getLaunchScene() {
        return launchScene;
    }

    public void setLaunchScene(String launchScene) {
        this.launchScene = launchScene;
    }


    public void setFontScale(int fontScale) {
        this.fontScale = fontScale;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String name) {
        this.appName = name;
    }

    /**
     * True only when status is exactly 1; any other value, including the default 0, reads as
     * false.
     */
    public boolean isStatus() {
        return this.status == 1;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSdkLevel() {
        return sdkLevel;
    }

    public void setSdkLevel(int sdkLevel) {
        this.sdkLevel = sdkLevel;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareDesc() {
        return shareDesc;
    }

    public void setShareDesc(String shareDesc) {
        this.shareDesc = shareDesc;
    }

    public String getShareImage() {
        return shareImage;
    }

    public void setShareImage(String shareImage) {
        this.shareImage = shareImage;
    }

    public int getLoadProgress() {
        return loadProgress;
    }

    public void setLoadProgress(int loadProgress) {
        this.loadProgress = loadProgress;
    }

    public int getLoadTimeout() {
        return loadTimeout;
    }

    public void setLoadTimeout(int loadTimeout) {
        this.loadTimeout = loadTimeout;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Listeners are kept in an ArrayList, so adding the same one twice makes notifyListeners call
     * it twice.
     */
    public void addListener(ConfigListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Calls onConfigChanged on each listener in the order they were added, on the caller's thread.
     */
    public void notifyListeners() {
        for (ConfigListener listener : listeners) {
            listener.onConfigChanged();
        }
    }

    /**
     * Each dir getter returns an absolute path ending in the file separator, so callers can append
     * a file name directly.
     */
    public String getSourceDir(Context context) {
        return StorageUtil.getMiniAppSourceDir(context, this.appId).getAbsolutePath() + File.separator;
    }

    public String getStoreDir(Context context) {
        return StorageUtil.getMiniAppStoreDir(context, this.appId).getAbsolutePath() + File.separator;
    }

    public String getTempDir(Context context) {
        return StorageUtil.getMiniAppTempDir(context, this.appId).getAbsolutePath() + File.separator;
    }

    /**
     * The game's own folder, which holds its source, store and temp dirs.
     */
    public String getStoragePath(Context context) {
        return StorageUtil.getMiniAppStoreDir(context, this.appId).getParent() + File.separator;
    }

    public String resolvePath(Context context, String path) {
        File resolvedFile = resolveFile(context, path);
        return resolvedFile != null ? resolvedFile.getAbsolutePath() : path;
    }

    public String resolveUrl(Context context, String path) {
        String resolvedPath = resolvePath(context, path);
        if (resolvedPath.indexOf("://") != -1)
            return resolvedPath;

        return "file://" + resolvedPath;
    }

    // wdtmp:// maps to the temp dir, wdfile:// and USER_DATA_PATH to the store dir,
    // plain relative paths to the source dir; other schemes are not resolved
    public File resolveFile(Context context, String path) {
        // The scheme checks run on path before the emptiness test, so path must not be null.
        boolean isDataUrl = path.startsWith("data:");
        boolean isFileUrl = path.startsWith("file://");
        if (TextUtils.isEmpty(path) || isDataUrl || isFileUrl)
            return null;

        String dir = null;
        boolean isFileDir = path.startsWith("wdfile://");
        boolean isTempDir = path.startsWith("wdtmp://");
        if (isTempDir) {
            dir = getTempDir(context);
            path = path.substring("wdtmp://".length());
        } else if (isFileDir) {
            dir = getStoreDir(context);
            path = path.substring("wdfile://".length());
        } else {
            dir = getSourceDir(context);
            // userDataPath is "" until parseConfig reads env.USER_DATA_PATH, so this branch is
            // skipped before that; on a match the prefix and any leading slashes are stripped,
            // leaving a path relative to the store dir.
            if (!TextUtils.isEmpty(userDataPath) && path.startsWith(userDataPath)) {
                dir = getStoreDir(context);
                path = path.substring(userDataPath.length());
                while (path.startsWith("/"))
                    path = path.substring(1);
            } else if (path.indexOf("://") != -1) {
                return null;
            }
        }
        if (TextUtils.isEmpty(dir))
            return null;

        File file = new File(dir, path);
        if (!isWithinDir(new File(dir), file))
            return null;

        return file;
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links; the separator suffix keeps
     * a sibling like "/a/bc" from matching base "/a/b". An IOException from canonicalization
     * counts as outside.
     */
    private static boolean isWithinDir(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * If config is not valid JSON the error is logged and configJson keeps what it held before: on
     * a first call that is null and the method returns, otherwise the earlier config is read
     * again.
     */
    public void parseConfig(String config) {
        try {
            this.configJson = new JSONObject(config);
        } catch (JSONException e) {
            LetoLog.error(TAG, String.format("config is not JSON format! config=%s", config));
        }
        if (this.configJson == null) {
            LetoLog.error(TAG, "config is not initialized!");
            return;
        }
        JSONObject env = this.configJson.optJSONObject("env");
        // USER_DATA_PATH is only updated when an env object exists; a missing key gives "".
        if (env != null) {
            this.userDataPath = env.optString("USER_DATA_PATH", "");
        }
        JSONObject window = this.configJson.optJSONObject("window");
        // windowConfig and tabBarConfig are only replaced when their sections are present, so a
        // config without them leaves earlier values in place.
        if (window != null) {
            this.windowConfig = new WindowConfig();
            this.windowConfig.backgroundColor = window.optString("backgroundColor");
            this.windowConfig.backgroundTextStyle = window.optString("backgroundTextStyle");
            this.windowConfig.navigationBarBackgroundColor = window.optString("navigationBarBackgroundColor");
            this.windowConfig.navigationBarTextStyle = window.optString("navigationBarTextStyle");
            this.windowConfig.navigationBarTitleText = window.optString("navigationBarTitleText");
            // pages maps page paths without extension to per-page settings, read by
            // isPullDownRefresh.
            this.windowConfig.pages = window.optJSONObject("pages");
        }
        JSONObject tabBar = this.configJson.optJSONObject("tabBar");
        if (tabBar != null) {
            this.tabBarConfig = new TabBarConfig();
            this.tabBarConfig.color = tabBar.optString("color");
            this.tabBarConfig.selectedColor = tabBar.optString("selectedColor");
            this.tabBarConfig.backgroundColor = tabBar.optString("backgroundColor");
            this.tabBarConfig.borderStyle = tabBar.optString("borderStyle");
            this.tabBarConfig.position = tabBar.optString("position");
            this.tabBarConfig.list = tabBar.optJSONArray("list");
        }
        // optBoolean gives false when "minigame" is missing or not a boolean.
        this.minigame = this.configJson.optBoolean("minigame");
    }

    /**
     * The config's appLaunchInfo, or {} when it has none or no config was parsed (a mini game's).
     */
    public JSONObject getAppLaunchInfo() {
        JSONObject appLaunchInfo = this.configJson == null ? null : this.configJson.optJSONObject("appLaunchInfo");
        if (appLaunchInfo == null) {
            appLaunchInfo = new JSONObject();
        }
        return appLaunchInfo;
    }

    /**
     * Writes into the parsed config, so parseConfig must have set configJson first; a
     * JSONException from put is ignored.
     */
    public void setWithShareTicket(boolean withShareTicket) {
        try {
            this.configJson.put("withShareTicket", withShareTicket);
        } catch (JSONException e) {
        }
    }


    /**
     * Example: root "pages/index" gives "pages/index.html"; no config or an empty root gives "".
     */
    public String getRootPage() {
        if (this.configJson == null)
            return "";

        String root = this.configJson.optString("root");
        if (TextUtils.isEmpty(root))
            return "";

        return root + ".html";
    }

    /**
     * Looks up the page's settings by its path with query and extension removed, e.g.
     * "pages/list.html?id=3" is looked up as "pages/list"; true only when that page sets
     * enablePullDownRefresh to true.
     */
    public boolean isPullDownRefresh(String path) {
        if (TextUtils.isEmpty(path) || this.windowConfig == null || this.windowConfig.pages == null)
            return false;

        JSONObject page = this.windowConfig.pages.optJSONObject(trimPageExtension(path));

        return page != null && page.optBoolean("enablePullDownRefresh");
    }

    /**
     * Only a color starting with "#" is used; names like "white" or an empty value fall back to
     * "#ffffff".
     */
    public String getTabBarBackgroundColor() {
        if (this.tabBarConfig != null && !TextUtils.isEmpty(this.tabBarConfig.backgroundColor) &&
                this.tabBarConfig.backgroundColor.startsWith("#"))
            return this.tabBarConfig.backgroundColor;

        return "#ffffff";
    }

    /**
     * borderStyle "white" gives the lighter "#f5f5f5"; anything else, including no tab bar, gives
     * "#e5e5e5".
     */
    public String getTabBarBorderColor() {
        if (this.tabBarConfig != null && "white".equals(this.tabBarConfig.borderStyle))
            return "#f5f5f5";

        return "#e5e5e5";
    }

    public boolean isTabBarTop() {
        return this.tabBarConfig != null && "top".equals(this.tabBarConfig.position);
    }

    /**
     * Returns null, not an empty list, when there is no tab bar list. Null or empty entries are
     * skipped, each item takes the shared color and selectedColor, and a non-empty pagePath gains
     * ".html", e.g. "pages/home" becomes "pages/home.html".
     */
    public List<TabBarItem> getTabItems() {
        if (this.tabBarConfig == null || this.tabBarConfig.list == null)
            return null;

        List<TabBarItem> tabItems = new ArrayList<TabBarItem>();
        int size = this.tabBarConfig.list.length();
        for (int i = 0; i < size; i++) {
            JSONObject json = this.tabBarConfig.list.optJSONObject(i);
            if (json == null || json.length() == 0)
                continue;

            TabBarItem item = new TabBarItem();
            item.color = this.tabBarConfig.color;
            item.selectedColor = this.tabBarConfig.selectedColor;
            item.iconPath = json.optString("iconPath");
            item.selectedIconPath = json.optString("selectedIconPath");
            item.text = json.optString("text");
            item.pagePath = json.optString("pagePath");
            if (!TextUtils.isEmpty(item.pagePath))
                item.pagePath += ".html";
            tabItems.add(item);
        }

        return tabItems;
    }

    /**
     * Compares the path, with query and extension removed, against each raw pagePath in the list,
     * so "pages/home.html" matches an entry "pages/home".
     */
    public boolean isTabPage(String path) {
        if (TextUtils.isEmpty(path))
            return false;

        if (this.tabBarConfig == null || this.tabBarConfig.list == null)
            return false;

        path = trimPageExtension(path);
        int size = this.tabBarConfig.list.length();
        for (int i = 0; i < size; i++) {
            JSONObject json = this.tabBarConfig.list.optJSONObject(i);
            if (json == null)
                continue;

            if (path.equals(json.optString("pagePath"))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Uri.parse(...).getPath() drops any query or fragment, then the text from the last dot is
     * cut; a dot at index 0, as in ".hidden", is kept. Returns "" for empty input or a URI with no
     * path.
     */
    private String trimPageExtension(String path) {
        if (TextUtils.isEmpty(path))
            return "";

        path = Uri.parse(path).getPath();
        if (TextUtils.isEmpty(path))
            return "";

        int lastDot = path.lastIndexOf(".");
        if (lastDot > 0)
            path = path.substring(0, lastDot);

        return path;
    }

    public void setSocketHolder(SocketHolder socketHolder) {
        this.socketHolder = socketHolder;
    }

    /**
     * Returns the holder's current socket, or null when no holder has been set.
     */
    public WebSocket getSocketClient() {
        if (this.socketHolder != null) {
            return this.socketHolder.getSocket();
        }

        return null;
    }

    /**
     * Creates a new OkHttpWebSocket on each call; nothing here stores it.
     */
    public WebSocket createWebSocket() {
        return new OkHttpWebSocket();
    }

    /**
     * An extracted game.json in the source dir wins; otherwise game.json is read from the zip at
     * path when that file exists, else from the asset named appId + ".zip". Settings are only
     * updated when game.json was found and parsed.
     */
    public void loadGameJson(Context context, String path) {
        try {
            String dir = getSourceDir(context) + "game.json";
            JSONObject gameJsonObj = null;
            String gameJsonStr = null;
            if (new File(dir).exists()) {
                gameJsonObj = JsonFileReader.readJson(dir);
            } else {
                // no extracted game.json: read it from the package zip (given file or bundled asset)
                ZipInputStream zis = null;
                try {
                    // A null or missing path falls back to the bundled asset; if that asset is
                    // absent, open throws IOException, which is logged and leaves gameJsonStr
                    // null.
                    InputStream input = path != null && new File(path).exists() ? new FileInputStream(path) : context.getAssets().open(appId + ".zip");
                    zis = new ZipInputStream(input);
                    ZipEntry ze;
                    // Scans entries until the first one named exactly "game.json" at the archive
                    // root; its bytes are copied in 1 KB chunks and decoded as UTF-8.
                    while ((ze = zis.getNextEntry()) != null) {
                        if (ze.getName().equals("game.json")) {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            byte[] buffer = new byte[1024];
                            int count;
                            while ((count = zis.read(buffer)) > 0) {
                                baos.write(buffer, 0, count);
                            }
                            zis.closeEntry();
                            gameJsonStr = new String(baos.toByteArray(), "utf-8");
                            break;
                        }
                    }
                } catch (IOException ex) {
                    LetoLog.error(TAG, ex.getMessage());
                } finally {
                    if (zis != null) {
                        try {
                            zis.close();
                        } catch (IOException ex) { }
                    }
                }
                if (gameJsonStr != null) {
                    gameJsonObj = new JSONObject(gameJsonStr);
                }
            }
            if (gameJsonObj != null) {
                // A missing deviceOrientation defaults to "portrait"; mgcVersion gets a "V"
                // prefix, e.g. "1.2" becomes "V1.2", or the localized "unknown" string resource
                // when absent.
                if (gameJsonObj.has("deviceOrientation")) {
                    deviceOrientation = gameJsonObj.getString("deviceOrientation");
                } else {
                    deviceOrientation = "portrait";
                }
                if (gameJsonObj.has("mgcVersion")) {
                    mgcVersion = "V" + gameJsonObj.getString("mgcVersion");
                } else {
                    mgcVersion = context.getString(MResource.getIdByName(context, "string", "unknown"));
                }
                // Both collections are cleared before refilling, so a reload does not keep
                // subpackages from an earlier game.json.
                subPackageMap.clear();
                subPackages.clear();

                JSONArray subPackagesArr = gameJsonObj.optJSONArray("subpackages");
                if (subPackagesArr != null) {
                    for (int i = 0, count = subPackagesArr.length(); i < count; i++) {
                        JSONObject packageObj = subPackagesArr.optJSONObject(i);
                        SubPackage subPackage = new SubPackage();
                        subPackage.setName(packageObj.optString("name"));
                        subPackage.setRoot(packageObj.optString("root"));
                        // Entries lacking a name or a root are skipped.
                        if (TextUtils.isEmpty(subPackage.getName()) || TextUtils.isEmpty(subPackage.getRoot())) {
                            continue;
                        }
                        // Each subpackage is indexed under both its name and its root, so a lookup
                        // works with either; a name equal to another entry's root overwrites that
                        // key.
                        subPackageMap.put(subPackage.getName(), subPackage);
                        subPackageMap.put(subPackage.getRoot(), subPackage);
                        subPackages.add(subPackage);
                    }
                }
            }
        } catch (JSONException e) {
            // A JSONException, e.g. game.json text that is not valid JSON, ends the method here;
            // settings assigned before it stay.
            e.printStackTrace();
        }
    }

    /**
     * Falls back to "portrait" when loadGameJson has not set an orientation.
     */
    public String getDeviceOrientation() {
        return !TextUtils.isEmpty(deviceOrientation) ? deviceOrientation : "portrait";
    }

    /**
     * Null until loadGameJson has read a game.json.
     */
    public String getMgcVersion() {
        return mgcVersion;
    }

    private static final String TAG = "AppConfig";

    private String appId;

    private String appName;

    private int status;

    private int sdkLevel;

    private String extraData;

    private String shareTitle;

    private String shareDesc;

    private String shareImage;

    private int loadProgress;

    private int loadTimeout;

    /**
     * From the config's "minigame" flag; false until parseConfig sets it.
     */
    private boolean minigame;

    private boolean loaded = false;

    private boolean shareTicket;

    private boolean letoScheme;

    private List<ConfigListener> listeners = new ArrayList<>();

    private int gameType;

    private String srcAppPath;

    private int gameLevel;

    private boolean debuggable;

    /**
     * Parsed config from parseConfig; null until a valid one is parsed, and the root page and
     * launch info queries treat null as no config.
     */
    private JSONObject configJson;

    private WindowConfig windowConfig;

    private TabBarConfig tabBarConfig;

    private String gameVersion;

    private String engineVersion;

    private String launchScene;

    /**
     * Prefix of paths that resolveFile maps into the store dir; while empty that mapping is off.
     */
    private String userDataPath = "";

    private int fontScale;

    private LetoMainInfo mainInfo;

    /**
     * Kept in game.json order; subPackageMap holds the same entries keyed by both name and root.
     */
    private List<SubPackage> subPackages = new ArrayList<>();

    private Map<String, SubPackage> subPackageMap = new HashMap<>();

    private String mgcVersion;

    private String deviceOrientation;

    private String userId;

    private String sessionKey;

    /**
     * Source of the socket returned by getSocketClient.
     */
    private SocketHolder socketHolder;

    /**
     * Values from the config's window section; of these only pages is read in this class.
     */
    private static class WindowConfig {
        String backgroundColor;
        String backgroundTextStyle;
        String navigationBarBackgroundColor;
        String navigationBarTextStyle;
        String navigationBarTitleText;
        JSONObject pages;
    }

    /**
     * Values from the config's tabBar section; list holds the raw item objects read by getTabItems
     * and isTabPage.
     */
    private static class TabBarConfig {
        String color;
        String selectedColor;
        String backgroundColor;
        String borderStyle;
        String position;
        JSONArray list;
    }

    /**
     * Non-static inner class, so each instance refers to the AppConfig that created it; holds one
     * subpackage's name and root folder from game.json.
     */
    public class SubPackage {
        private String name;
        private String root;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getRoot() {
            return root;
        }

        public void setRoot(String root) {
            this.root = root;
        }
    }
}
