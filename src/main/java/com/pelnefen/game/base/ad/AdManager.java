/*
 * Keeps one process-wide AdManager that maps platform keys to the class names of ad SDK adapters
 * and registers a platform only when its manager class can be loaded. The constructor registers
 * the mappings and then calls loadPolicy. loadPolicy turns the policy list from MgcAdRequester
 * into AdConfig entries, chooses currentAdConfig and jointAdConfig, and reflectively starts the
 * manager of the first listed platform that has a mapping. The create methods look up the mapping
 * for currentAdConfig's platform, or for a given platform, and build banner, splash or video
 * objects by reflection. Any reflection failure makes them return null.
 */
package com.pelnefen.game.base.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.pelnefen.game.base.ad.bean.AdClassMapping;
import com.pelnefen.game.base.ad.bean.AdConfig;
import com.pelnefen.game.base.ad.bean.MgcAdPolicy;
import com.pelnefen.game.base.ad.platform.MgcAdRequester;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdManager {

    /**
     * Assigned only by init; until then getInstance logs an error and returns null.
     */
    public static AdManager instance;
    public Context appContext;
    /**
     * Keys must equal the platform names that the policies deliver, because both startup selection
     * and every create method look up by AdConfig.platform.
     */
    public HashMap<String, AdClassMapping> adClassMappings = new HashMap<>();

    /**
     * Rebuilt from the open policies, in server order, each time onPolicies gets a non-empty list;
     * this order decides which manager is started.
     */
    public List<AdConfig> adConfigs = new ArrayList<>();
    /**
     * Source of app id and position ids for the banner, splash and current-video methods; while it
     * is null they return null.
     */
    public AdConfig currentAdConfig;
    /**
     * Holds the config of the last open policy whose jointype is 2; it stays null if there is
     * none.
     */
    public AdConfig jointAdConfig;

    public static AdManager getInstance(){
        if(instance == null){
            Log.e("AdManager","广告SDK未初始化。。。");
        }
        return instance;
    }

    /**
     * Only the first call's context is kept; later calls are ignored, and the check is not
     * synchronized.
     */
    public static void init(Context context) {
        if(instance == null) {
            instance = new AdManager(context);
        }
    }


    public AdManager(Context context) {
        appContext = context;
        // Fills the mappings before anything else, and the policy step started at the end of
        // initMappings depends on them, because it checks containsKey when it picks the current
        // config and the manager.
        initMappings();
    }

    /**
     * 配置广告sdk类映射关系，反射方式加载，以避免未导入的sdk加载步起来而崩溃。
     */
    public void initMappings(){
        // Each block is guarded only by its manager class; the banner, splash, video and
        // interstitial names are recorded unchecked, so a missing one only shows up later as a
        // caught ClassNotFoundException in a create method. Blocks without setVideo leave video
        // unset on their mapping.
        if(isClassAvailable("com.pelnefen.game.ad.xiaomi.XiaoMiADManager")) {
            AdClassMapping mapping = new AdClassMapping();
            mapping.setManager("com.pelnefen.game.ad.xiaomi.XiaoMiADManager");
            mapping.setBanner("com.pelnefen.game.ad.xiaomi.XiaoMiBannerAD");
            mapping.setSplash("com.pelnefen.game.ad.xiaomi.XiaoMiSplashAD");
            mapping.setVideo("com.pelnefen.game.ad.xiaomi.XiaoMiVideoAD");
            mapping.setInterstitial("com.pelnefen.game.ad.xiaomi.XiaoMiInterstitialAD");
            adClassMappings.put("xiaomi", mapping);
        }
        if (isClassAvailable("com.pelnefen.game.ad.oppo.OppoADManager")) {
            AdClassMapping mapping = new AdClassMapping();
            mapping.setManager("com.pelnefen.game.ad.oppo.OppoADManager");
            mapping.setBanner("com.pelnefen.game.ad.oppo.OppoBannerAD");
            mapping.setSplash("com.pelnefen.game.ad.oppo.OppoSplashAD");
            mapping.setInterstitial("com.pelnefen.game.ad.oppo.OppoInterstitialAD");
            mapping.setVideo("com.pelnefen.game.ad.oppo.OppoVideoAD");
            adClassMappings.put("oppo", mapping);

        }
        if (isClassAvailable("com.pelnefen.game.ad.vivo.VivoADManager")) {
            AdClassMapping mapping = new AdClassMapping();
            mapping.setManager("com.pelnefen.game.ad.vivo.VivoADManager");
            mapping.setBanner("com.pelnefen.game.ad.vivo.VivoBannerAD");
            mapping.setSplash("com.pelnefen.game.ad.vivo.VivoSplashAD");
            mapping.setInterstitial("com.pelnefen.game.ad.vivo.VivoInterstitialAD");
            adClassMappings.put("vivo", mapping);

        }
        if (isClassAvailable("com.pelnefen.game.ad.baidu.BaiduADManager")) {

            AdClassMapping mapping = new AdClassMapping();
            mapping.setManager("com.pelnefen.game.ad.baidu.BaiduADManager");
            mapping.setBanner("com.pelnefen.game.ad.baidu.BaiduBannerAD");
            mapping.setSplash("com.pelnefen.game.ad.baidu.BaiduSplashAD");
            mapping.setInterstitial("com.pelnefen.game.ad.baidu.BaiduInterstitialAD");
            adClassMappings.put("baidu", mapping);

        }
        if (isClassAvailable("com.pelnefen.game.ad.toutiao.ToutiaoADManager")) {
            AdClassMapping mapping = new AdClassMapping();
            mapping.setManager("com.pelnefen.game.ad.toutiao.ToutiaoADManager");
            mapping.setBanner("com.pelnefen.game.ad.toutiao.ToutiaoBannerAD");
            mapping.setSplash("com.pelnefen.game.ad.toutiao.ToutiaoSplashAD");
            mapping.setVideo("com.pelnefen.game.ad.toutiao.ToutiaoVideoAD");
            mapping.setInterstitial("com.pelnefen.game.ad.toutiao.ToutiaoInterstitialAD");
            adClassMappings.put("toutiao", mapping);

        }
        if (isClassAvailable("com.pelnefen.game.ad.gdt.GDTADManager")) {
            AdClassMapping mapping = new AdClassMapping();
            mapping.setManager("com.pelnefen.game.ad.gdt.GDTADManager");
            mapping.setBanner("com.pelnefen.game.ad.gdt.GDTBannerAD");
            mapping.setSplash("com.pelnefen.game.ad.gdt.GDTSplashAD");
            mapping.setInterstitial("com.pelnefen.game.ad.gdt.GDTInterstitialAD");
            adClassMappings.put("gdt", mapping);

        }
        if (isClassAvailable("com.pelnefen.game.ad.inmobi.InmobiADManager")) {
            AdClassMapping mapping = new AdClassMapping();
            mapping.setManager("com.pelnefen.game.ad.inmobi.InmobiADManager");
            mapping.setBanner("com.pelnefen.game.ad.inmobi.InmobiBannerAD");
            mapping.setSplash("com.pelnefen.game.ad.inmobi.InmobiSplashAD");
            mapping.setVideo("com.pelnefen.game.ad.inmobi.InmobiVideoAD");
            mapping.setInterstitial("com.pelnefen.game.ad.inmobi.InmobiInterstitialAD");
            adClassMappings.put("inmobi", mapping);

        }
        if (isClassAvailable("com.pelnefen.game.ad.applovin.AppLovinADManager")) {
            AdClassMapping mapping = new AdClassMapping();
            mapping.setManager("com.pelnefen.game.ad.applovin.AppLovinADManager");
            mapping.setBanner("com.pelnefen.game.ad.applovin.AppLovinBannerAD");
            mapping.setSplash("com.pelnefen.game.ad.applovin.AppLovinSplashAD");
            mapping.setInterstitial("com.pelnefen.game.ad.applovin.AppLovinInterstitialAD");
            adClassMappings.put("applovin", mapping);
        }

        // Placed at the end of initMappings, so every call to initMappings also requests the
        // policies again.
        loadPolicy();

    }

    /**
     * 加载广告策略，选定当前使用的广告平台并初始化其SDK
     */
    public void loadPolicy(){
         // All results (adConfigs, currentAdConfig, jointAdConfig, the started manager) are
         // written inside this callback, so they are only meaningful after onPolicies has run.
         MgcAdRequester.requestPolicy(appContext, new MgcAdRequester.PolicyCallback() {
            @Override
            public void onPolicies(List<MgcAdPolicy> policies) {
                // A null or empty list leaves the previous configs, current and joint values
                // untouched.
                if (policies != null && policies.size() > 0) {
                    adConfigs.clear();
                    for (MgcAdPolicy policy : policies) {
                        // Only policies with open == 1 produce a config; closed ones add nothing
                        // and cannot become current or joint.
                        if (policy.getOpen() == 1) {
                            AdConfig adConfig = new AdConfig();
                            // The + "" converts the key to a String, so a null reference key
                            // becomes the text "null".
                            adConfig.setApp_id(policy.getSDKKEY() + "");
                            adConfig.setPlatform(policy.getName());
                            if (policy.getAds() != null && policy.getAds().size() > 0) {
                                // Type codes map 0 to banner, 1 to interstitial, 4 to splash and 5
                                // to video; other codes set no position id. A later entry of the
                                // same type overwrites an earlier one.
                                for (int i = 0; i < policy.getAds().size(); i++) {
                                    MgcAdPolicy.Ads ads = policy.getAds().get(i);
                                    if (ads.type == 0) {
                                        adConfig.setBanner_pos_id(ads.posId);
                                        adConfig.bannerToken = ads.token;
                                    } else if (ads.type == 1) {
                                        adConfig.setInterstitial_pos_id(ads.posId);
                                    } else if (ads.type == 4) {
                                        adConfig.setSplash_pos_id(ads.posId);
                                    } else if (ads.type == 5) {
                                        adConfig.setVideo_pos_id(ads.posId);
                                        adConfig.videoToken = ads.token;
                                    }
                                    // Runs for every entry whatever its type, so the url of the
                                    // last entry in the list is the one kept.
                                    adConfig.url = ads.url;
                                }
                            }

                            // With jointype 2 the policy's own config becomes the joint config. If
                            // it names a nested SDK, a second config built from the sdkads fields
                            // becomes current without a mapping check, and it carries no tokens or
                            // url.
                            if (policy.getJointype() == 2) {
                                jointAdConfig = adConfig;
                                if (!TextUtils.isEmpty(policy.sdkadsname)) {
                                    AdConfig sdkConfig = new AdConfig();
                                    sdkConfig.setPlatform(policy.sdkadsname);
                                    sdkConfig.setApp_id(policy.sdkadskey);
                                    if (policy.sdkads != null && !policy.sdkads.isEmpty()) {
                                        for (int i = 0; i < policy.sdkads.size(); i++) {
                                            MgcAdPolicy.SdkAds sdkAds = policy.sdkads.get(i);
                                            if (sdkAds.type == 0) {
                                                sdkConfig.setBanner_pos_id(sdkAds.posId);
                                            } else if (sdkAds.type == 1) {
                                                sdkConfig.setInterstitial_pos_id(sdkAds.posId);
                                            } else if (sdkAds.type == 4) {
                                                sdkConfig.setSplash_pos_id(sdkAds.posId);
                                            } else if (sdkAds.type == 5) {
                                                sdkConfig.setVideo_pos_id(sdkAds.posId);
                                            }
                                        }
                                    }
                                    currentAdConfig = sdkConfig;
                                }
                            } else if (policy.getJointype() == 1 && adClassMappings.containsKey(adConfig.platform)) {
                                currentAdConfig = adConfig;
                            }
                            // Every open policy's own config is listed, whatever its jointype and
                            // whether or not it is mapped.
                            adConfigs.add(adConfig);
                        }
                    }
                    // A jointype 2 policy's nested config that became current goes ahead of the
                    // listed platforms, so its SDK is the one started, with its own key.
                    if (currentAdConfig != null && !adConfigs.contains(currentAdConfig)) {
                        adConfigs.add(0, currentAdConfig);
                    }
                    // For one specific joint platform key, compared without regard to case, a bare
                    // config for a fixed mapped platform is appended with no app id or position
                    // ids, so its manager starts only if no earlier entry has a mapping.
                    if (jointAdConfig != null && "yike".equalsIgnoreCase(jointAdConfig.getPlatform())) {
                        AdConfig adConfig = new AdConfig();
                        adConfig.platform = "toutiao";
                        adConfigs.add(adConfig);
                    }

                    // 只初始化第一个已接入SDK的平台
                    for (AdConfig config : adConfigs) {
                        String platform = config.getPlatform();
                        if (adClassMappings.containsKey(platform)) {
                            Log.d("AdManager", "ad mangager set ad platform: " + platform + "===== AppId:" + config.getApp_id());
                            Log.d("AdManager", "ad mangager set ad platform: " + platform + "===== BannerId:" + config.getBanner_pos_id());
                            Log.d("AdManager", "ad mangager set ad platform: " + platform + "===== SplashId:" + config.getSplash_pos_id());
                            Log.d("AdManager", "ad mangager set ad platform: " + platform + "===== VideoId:" + config.getVideo_pos_id());
                            Log.d("AdManager", "ad mangager set ad platform: " + platform + "===== InterstitialId:" + config.getInterstitial_pos_id());
                            AdClassMapping mapping = adClassMappings.get(platform);
                            try {
                                // Looks up a (Context, String) constructor, the same shape as
                                // BaseADManager's, and drops the instance; the object exists for
                                // the initialisation its constructor triggers.
                                Class.forName(mapping.getManager()).getConstructor(Context.class, String.class).newInstance(appContext, config.getApp_id());

                            } catch (InstantiationException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            } catch (NoSuchMethodException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                            // Stops at the first mapped platform even when construction failed, so
                            // later entries are never tried; for example [unmapped X, mapped A,
                            // mapped B] starts A only.
                            break;
                        }
                    }


                }
            }

            @Override
            public void onError(String code, String error) {

            }
        });

        Log.d("AdManager","load end....");
    }

    /**
     * Null until a policy has selected a current config.
     */
    public AdConfig getCurrentConfig() {
        return currentAdConfig;
    }

    public AdConfig getJointConfig() {
        return jointAdConfig;
    }

    /**
     * Returns the first listed config whose platform equals the argument, including a nested
     * current config inserted at the front; null when none matches.
     */
    public AdConfig getConfig(String platform) {
        for (AdConfig config: adConfigs) {
            if (config.getPlatform().equals(platform)) {
                return config;
            }
        }
        return null;
    }


    /**
     * Starts a platform's manager directly with the activity as context, independent of the loaded
     * policies; an empty or unmapped platform only logs a warning, and reflection errors are only
     * printed.
     */
    public void initAd(String platform, Activity activity, String appId){
        AdClassMapping mapping = null;
        if(!TextUtils.isEmpty(platform)) {
            mapping = adClassMappings.get(platform);
        }
        if(mapping != null){
            try {
                Class<?> aClass = Class.forName(mapping.getManager());
                Constructor<?> constructor = aClass.getConstructor(Context.class, String.class);
                constructor.newInstance(activity, appId);

            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }else {
            Log.w("AdManager","init ad fail !");
        }

    }

    /**
     * Builds the current platform's banner through the (Context, ViewGroup, String, String, int,
     * IAdListener) constructor matching BaseAd; it returns null when there is no current config,
     * no mapping, or any caught error.
     */
    public BaseAd createBannerAd(Activity activity, ViewGroup parent, int orientation, IAdListener listener){
        AdClassMapping mapping = null;
        if(currentAdConfig != null) {
            mapping = adClassMappings.get(currentAdConfig.getPlatform());
        }
        if(mapping != null){
            String bannerClassName = mapping.getBanner();
            try {
                Class<?> aClass = Class.forName(bannerClassName);
                Constructor<?> constructor = aClass.getConstructor(Context.class, ViewGroup.class, String.class, String.class, int.class, IAdListener.class);
                // Exceptions thrown inside the adapter's constructor, including from its onInit,
                // arrive wrapped as InvocationTargetException.
                return (BaseAd)constructor.newInstance(activity, parent, currentAdConfig.getApp_id(), currentAdConfig.getBanner_pos_id(), orientation,  listener);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Same lookup and null return rules as createBannerAd; timeoutSec is passed in the int slot
     * that BaseAd stores as mOrientation.
     */
    public BaseAd createSplashAd(Activity activity, ViewGroup parent, int timeoutSec, IAdListener listener){
        AdClassMapping mapping = null;
        if(currentAdConfig != null) {
            mapping = adClassMappings.get(currentAdConfig.getPlatform());
        }
        if(mapping != null){
            String splashClassName = mapping.getSplash();
            try {
                Class<?> aClass = Class.forName(splashClassName);
                Constructor<?> constructor = aClass.getConstructor(Context.class, ViewGroup.class, String.class, String.class, int.class, IAdListener.class);
                return (BaseAd)constructor.newInstance(activity, parent, currentAdConfig.getApp_id(), currentAdConfig.getSplash_pos_id(), timeoutSec, listener);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Takes platform, app id and position id from the caller rather than from currentAdConfig; a
     * null or unmapped platform gives null.
     */
    public BaseVideoAd createVideoAd(String platform, Activity activity, ViewGroup parent, String appId, String posId, int orientation, IVideoAdListener listener){
        AdClassMapping mapping = null;
        if(platform != null) {
            mapping = adClassMappings.get(platform);
        }
        if(mapping != null){
            String videoClassName = mapping.getVideo();
            try {
                Class<?> aClass = Class.forName(videoClassName);
                Constructor<?> constructor = aClass.getConstructor(Context.class, ViewGroup.class, String.class, String.class, int.class, IVideoAdListener.class);
                return (BaseVideoAd)constructor.newInstance(activity, parent, appId, posId, orientation, listener);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public BaseVideoAd createCurrentVideoAd(Activity activity, ViewGroup parent, int orientation, IVideoAdListener listener){
        // With no current config the platform is null, so createVideoAd returns null and the
        // empty-string ids are never used.
        return createVideoAd(currentAdConfig != null ? currentAdConfig.getPlatform():null,
                activity,
                parent,
                currentAdConfig != null ? currentAdConfig.getApp_id(): "",
                currentAdConfig != null ? currentAdConfig.getVideo_pos_id():"",
                orientation,
                listener);
    }


    /**
     * 判断class是否存在
     */
    public boolean isClassAvailable(String classpath) {
        boolean flag = false;
        try {
            // Class.forName also initializes the class, so its static initializer runs during this
            // check; any Exception counts as unavailable.
            Class.forName(classpath);
            flag = true;
        } catch(Exception e) {
            flag = false;
        }
        return flag;
    }


}
