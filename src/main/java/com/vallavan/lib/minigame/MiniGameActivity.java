/*
 * Game-centre screen that lists game groups and banners fetched from the server, with the user's
 * recently played games placed first. onCreate reads the source app details from the Intent, wires
 * up the views and calls loadData, which reads the cached response and starts a network fetch at
 * the same time. The field result holds the data on screen, and showGameList rebuilds the adapter
 * from it on the main thread. A pull-to-refresh or a GameListRefreshEvent runs the fetch again.
 * Taps on games come back through the two onJump methods, which hand the game to Leto to launch,
 * and start is the static entry point that opens this screen.
 */
package com.vallavan.lib.minigame;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kymjs.rxvolley.RxVolley;
import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.minigame.reserved.GameListRefreshEvent;
import com.pelnefen.game.base.bean.BannerModel;
import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.bean.GameTypeModel;
import com.pelnefen.game.base.bean.MiniGameRequestBean;
import com.pelnefen.game.base.bean.MinigameResultBean;
import com.pelnefen.game.base.db.LoginControl;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.http.HttpParamsBuild;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.listener.IJumpListener;
import com.pelnefen.game.base.listener.JumpError;
import com.pelnefen.game.base.util.ColorUtil;
import com.pelnefen.game.base.util.DensityUtil;
import com.pelnefen.game.base.util.GameUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.ToastUtil;
import com.pelnefen.game.base.view.recycleview.RecycleViewDivider;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MiniGameActivity extends FragmentActivity implements IGameSwitchListener {
    ImageView backButton;
    RecyclerView recyclerView;
    TextView titleView;
    TextView favoriteButton;
    MiniGameListAdapter adapter;
    /**
     * Written by the cache loader on a worker thread and by the network callback; once the fetch
     * has set it, a later cache read no longer replaces it.
     */
    MinigameResultBean result;
    SwipeRefreshLayout refreshLayout;
    /**
     * Kept in a field so that the dialog's button handler can dismiss it.
     */
    AlertDialog dialog;
    /**
     * The default holds only until onCreate reads the extra, which is null if the Intent lacks
     * "app_orientation".
     */
    String orientation = "portrait";
    String srcAppId;
    String srcAppPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("MiniGameActivity", "onCreate");
        // EventBus rejects registering the same subscriber twice, so the check comes first.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        setContentView(MResource.getIdByName(this,"R.layout.leto_gamecenter_activity_minigame"));
        orientation = getIntent().getStringExtra("app_orientation");
        srcAppId = getIntent().getStringExtra("src_app_id");
        srcAppPath = getIntent().getStringExtra("src_app_path");
        Log.d("MiniGameActivity", "##############AppId: " + srcAppId);
        backButton = findViewById(MResource.getIdByName(this,"R.id.iv_back"));
        favoriteButton = findViewById(MResource.getIdByName(this,"R.id.tv_favorite"));
        titleView = findViewById(MResource.getIdByName(this,"R.id.tv_title"));
        refreshLayout = findViewById(MResource.getIdByName(this,"R.id.refreshLayout"));
        recyclerView = findViewById(MResource.getIdByName(this,"R.id.recyclerView"));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A 10 dp white gap between rows, converted to pixels for the screen density.
        recyclerView.addItemDecoration(new RecycleViewDivider(
                this, LinearLayoutManager.HORIZONTAL, DensityUtil.dip2px(this, 10), ColorUtil.parseColor("#ffffff")));
        // A pull-down runs only the network fetch; the cache is not read again.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchGameList();

            }
        });

        // The back and favourite views may be absent from the layout, but the title, refresh and
        // list views are used without checks and must exist.
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("MiniGameActivity", "back");
                    finish();
                }
            });
        }
        if (favoriteButton != null) {
            favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The favourites screen gets the same source app details, so games launched
                    // from there carry the same srcAppId.
                    MiniGameFavoriteActivity.start(MiniGameActivity.this, srcAppId, srcAppPath);
                }
            });
        }
        titleView.setText("游戏中心");
        // Both calls return at once, so the version dialog can appear while the lists are still
        // loading.
        loadData();
        showLowVersionTip();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("MiniGameActivity", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("MiniGameActivity", "onStop");
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("MiniGameActivity", "onDestroy");
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    // On the main thread: fetchGameList touches the refresh view.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataRefresh(GameListRefreshEvent event) {
        fetchGameList();
    }

    /**
     * Posts a request of type 1 and reshapes the response before display; the spinner is turned on
     * here and off in onFinish.
     */
    private void fetchGameList() {
        refreshLayout.setRefreshing(true);
        MiniGameRequestBean requestBean = new MiniGameRequestBean();
        requestBean.setType(1);
        String json = new Gson().toJson(requestBean);
        final HttpParamsBuild build = new HttpParamsBuild(json);
        // One HttpParamsBuild supplies both the callback's auth key and the posted params, so both
        // belong to the same request.
        HttpCallbackDecode<MinigameResultBean> callback = new HttpCallbackDecode<MinigameResultBean>(MiniGameActivity.this, build.getAuthkey()) {
            @Override
            public void onDataSuccess(MinigameResultBean data) {
                handleResult(data);
            }

            public void handleResult(MinigameResultBean data) {
                if (data != null) {
                    result = data;
                    // For a logged-in user only the first banner of type 5 is dropped; for
                    // example, banner types [1, 5, 5] become [1, 5].
                    if (LoginControl.isLogin(getApplicationContext())) {
                        List<BannerModel> bannerModelList = data.getBanners();
                        int index = -1;
                        for (int i = 0; i < bannerModelList.size(); i++) {
                            BannerModel bannerModel = bannerModelList.get(i);
                            if (5 == bannerModel.getBanner_type()) {
                                index = i;
                                break;
                            }
                        }
                        if (index != -1) {
                            bannerModelList.remove(index);
                        }
                    }
                    // The response is cached after the banner removal but before the recent-games
                    // group is added, so loadCachedGames later shows it without that group.
                    GameUtil.saveJson(MiniGameActivity.this, new Gson().toJson(data), GameUtil.MORE_GAME_LIST);
                    String userId = LoginControl.getUserId(MiniGameActivity.this);
                    // Recently played games come from local storage for the current user, not from
                    // the server.
                    List<GameModel> list = GameUtil.loadGameList(MiniGameActivity.this, userId, GameUtil.USER_GAME_TYPE_PLAY);
                    if (list != null && list.size() > 0) {
                        GameTypeModel typeModel = new GameTypeModel();
                        typeModel.setName("最近在玩的游戏");
                        typeModel.setGameList(list);
                        typeModel.setCompact("1");
                        // A response without games gets an empty list so that the recent group can
                        // still go in at index 0, ahead of every server group.
                        if (data.getGames() == null) {
                            data.setGames(new ArrayList<GameTypeModel>());
                        }
                        data.getGames().add(0, typeModel);
                    }

                    // A null response changes nothing, and the current list stays on screen.
                    showGameList();
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                // A failed request is shown to the user as a centred toast with the server's
                // message.
                ToastUtil.showCentered(MiniGameActivity.this, msg);
            }

            @Override
            public void onFinish() {
                refreshLayout.setRefreshing(false);
            }
        };
        callback.setShowToast(false);
        callback.setLoadingCancel(false);
        callback.setShowLoading(false);
        callback.setLoadMsg("获取数据...");
        RxVolley.post(SdkApi.getMinigameList(), build.getHttpParams(), callback);
    }

    /**
     * Called from the worker thread in loadCachedGames and from the network callback, so it posts
     * to the main looper before touching the RecyclerView; result is read when the post runs, and
     * nothing is shown while it or its games are null.
     */
    private void showGameList() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result == null || result.getGames() == null) {
                    return;
                }
                adapter = new MiniGameListAdapter(MiniGameActivity.this, result, MiniGameActivity.this);
                // Gives the new adapter the orientation and source app details that this screen
                // received.
                adapter.setSourceInfo(orientation, srcAppId, srcAppPath);
                recyclerView.setAdapter(adapter);
            }
        });
    }

    private void loadData() {
        // The cache load and the network fetch run at the same time; the cached list is taken only
        // while the fetch has not yet set result.
        loadCachedGames();
        fetchGameList();
    }

    private void loadCachedGames() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... p) {
                try {
                    // Reads the last response saved by fetchGameList.
                    MinigameResultBean cached = GameUtil.loadGameList(MiniGameActivity.this);
                    // The cached copy is used only if the network result has not arrived yet;
                    // showGameList is posted either way and shows whatever result holds at that
                    // moment.
                    if (result == null) {
                        result = cached;
                    }
                    showGameList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                onLoaded(result);
            }

            protected void onLoaded(Void result) {

            }
        }.execute();
    }


    @Override
    public void onJump(String id, String cachePath, int is_big_game, String apkurl, String apkpackagename,
                       String name, int isCps, final String splash_pic, final int is_kp_ad, final int is_more,
                       final String icon, final String share_url, final String share_msg, final String packageurl,
                       int classify, String deviceOrientation) {
        GameModel gameModel = new GameModel();
        // parseInt throws for an id that is not a decimal integer, and nothing here catches it.
        gameModel.setId(Integer.parseInt(id));
        gameModel.setIs_big_game(is_big_game);
        // A banner hands on the game's cached zip path as cachePath, its apk URL as apkurl and its
        // package URL as packageurl: the package URL is what the game is fetched from.
        gameModel.setPackageurl(packageurl);
        gameModel.setApkpackagename(apkpackagename);
        gameModel.setApkurl(apkurl);
        gameModel.setName(name);
        gameModel.setIs_cps(isCps);
        gameModel.setSplash_pic(splash_pic);
        gameModel.setIs_kp_ad(is_kp_ad);
        gameModel.setIs_more(is_more);
        gameModel.setIcon(icon);
        gameModel.setShare_msg(share_msg);
        gameModel.setShare_url(share_url);
        gameModel.setClassify(classify);
        gameModel.setDeviceOrientation(deviceOrientation);
        // A launch error is shown to the user as a toast; launch and download completion are only
        // logged.
        Leto.getInstance().jumpGameWithGameInfo(this, srcAppId, id, gameModel, new IJumpListener() {
            @Override
            public void onLaunched() {
                Log.d("MiniGameActivity", "start complete");
            }

            @Override
            public void onError(JumpError errorCode, String errorMessage) {
                ToastUtil.showCentered(MiniGameActivity.this, errorMessage);
            }

            @Override
            public void onDownloaded(String gameId) {
                Log.d("MiniGameActivity", "download complete");
            }
        });
    }

    @Override
    public void onJump(GameModel gameModel) {
        // Unlike the banner overload, errors here are only logged and not shown.
        Leto.getInstance().jumpGameWithGameInfo(this, srcAppId, String.valueOf(gameModel.getId()), gameModel, new IJumpListener() {
            @Override
            public void onLaunched() {
                Log.d("MiniGameActivity", "start complete");
            }

            @Override
            public void onError(JumpError errorCode, String errorMessage) {
                Log.d("MiniGameActivity", "errorCode " + errorCode.name() + " errorMessage: " + errorMessage);
            }

            @Override
            public void onDownloaded(String gameId) {
                Log.d("MiniGameActivity", "download complete");
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen directly, as the back button does.
        finish();
    }

    public void showLowVersionTip() {
        // Only below API 24 (Android 7.0) is a one-button advice dialog shown; newer versions show
        // nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("系统版本偏低，建议升级手机系统？");
            builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Goes through the field, which create has already set by the time any click
                    // can arrive.
                    MiniGameActivity.this.dialog.dismiss();
                }
            });
            dialog = builder.create();
            dialog.show();
        }
    }

    public static void start(Context context, String orientation, String srcAppId, String srcAppPath){
        // A null context is ignored and nothing starts.
        if (context != null){
            Intent intent = new Intent(context, MiniGameActivity.class);
            intent.putExtra("app_orientation", orientation);
            intent.putExtra("src_app_id", srcAppId);
            intent.putExtra("src_app_path", srcAppPath);
            // NEW_TASK lets a context that is not an Activity start the screen, and NO_ANIMATION
            // skips the opening transition.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(intent);
        }
    }

}
