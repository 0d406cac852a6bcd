/*
 * Shows one game category as a vertical list and launches a game when one is picked. The launching
 * intent, usually built by start(), supplies the category id, title, orientation and source app.
 * onCreate reads that intent, sets up the views and calls loadGames, which posts a request for
 * that category. On a non-empty result, the response is kept in gameTypeModel, and showGameList,
 * run on the UI thread, binds it to a GameListAdapter that takes this activity as its
 * IGameSwitchListener. Both onJump overloads hand a game to Leto, which starts it with srcAppId.
 */
package com.vallavan.lib.minigame;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kymjs.rxvolley.RxVolley;
import com.vallavan.lib.leto.Leto;
import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.bean.GameTypeModel;
import com.pelnefen.game.base.bean.MiniMoreRequestBean;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.http.HttpParamsBuild;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.http.SdkConstant;
import com.pelnefen.game.base.listener.IJumpListener;
import com.pelnefen.game.base.listener.JumpError;
import com.pelnefen.game.base.util.ColorUtil;
import com.pelnefen.game.base.util.DensityUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.view.recycleview.RecycleViewDivider;

/**
 * Holds the request inputs read from the intent and the last loaded category, so the network
 * callback, the adapter and the jump handlers share one state.
 */
public class MiniGameCategoryActivity extends FragmentActivity implements IGameSwitchListener{

    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;

    View emptyView;
    TextView noDataText;

    TextView titleView;
    ImageView backButton;

    private String gameType = "";
    private String gameTitle = "";

    private GameTypeModel gameTypeModel;

    /**
     * Request type sent to the server: 1 when the app_orientation extra is "portrait", and 2 for
     * any other value or when the extra is missing.
     */
    int orientation = 1;
    /**
     * Overwritten in onCreate with the categoryIndex extra, which defaults to 0 when absent, so
     * the initial 1 holds only when there is no intent.
     */
    int categoryIndex = 1;

    /**
     * Forwarded as the source app id on every jump to Leto.
     */
    String srcAppId;
    String srcAppPath;

    /**
     * Assigned at the end of onCreate and read by both onJump overloads as the launch context.
     */
    private Context context;

    private GameListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "R.layout.leto_minigame_activity_category_list"));
        if(getIntent() != null){
            // GameType must be a numeric string, because loadGames passes it to Integer.parseInt,
            // which throws on null or non-digits: "12" works, "abc" fails.
            gameType = getIntent().getStringExtra("GameType");
            gameTitle = getIntent().getStringExtra("GameTitle");
            categoryIndex = getIntent().getIntExtra("categoryIndex",0);
            if("portrait".equals(getIntent().getStringExtra("app_orientation"))){
                orientation = 1;
            }else{
                orientation = 2;
            }
            srcAppId = getIntent().getStringExtra("src_app_id");
            srcAppPath = getIntent().getStringExtra("src_app_path");
        }
        backButton = (ImageView) findViewById(MResource.getIdByName(this, "R.id.iv_back"));
        titleView = (TextView) findViewById(MResource.getIdByName(this, "R.id.tv_title"));
        titleView.setText(gameTitle);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(MResource.getIdByName(this, "R.id.recyclerView"));
        refreshLayout = (SwipeRefreshLayout) findViewById(MResource.getIdByName(this, "R.id.refreshLayout"));
        emptyView =findViewById(MResource.getIdByName(this, "R.id.emptyView"));
        noDataText = (TextView) findViewById(MResource.getIdByName(this, "R.id.tv_no_comment"));

        recyclerView.setLayoutManager(new LinearLayoutManager(this));


        // Placeholder text for the empty state, meaning no content yet.
        noDataText.setText("暂无内容");

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerView.addItemDecoration(new RecycleViewDivider(
                this, LinearLayoutManager.HORIZONTAL, DensityUtil.dip2px(this,1.0f), ColorUtil.parseColor("#f3f3f3")));

        // Fires the network request; the list is filled only when the callback succeeds with at
        // least one game.
        loadGames();

        context = MiniGameCategoryActivity.this;
        // Pull-to-refresh is switched off and its spinner cleared, so the only load is the one
        // started in onCreate.
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds a JSON body for the category, wraps it in HttpParamsBuild and posts it to the
     * mini-game "more" endpoint; the anonymous callback receives the result.
     */
    private void loadGames(){
        String userToken = SdkConstant.userToken;
        MiniMoreRequestBean body = new MiniMoreRequestBean();
        body.setType(orientation);
        body.setUser_token(userToken);
        body.setType_id(Integer.parseInt(gameType));
        // Asks for page 0 with offset 100 in a single request; nothing else in this activity
        // requests another page.
        body.setPage(0);
        body.setOffset(100);
        HttpParamsBuild httpParamsBuild = new HttpParamsBuild(new Gson().toJson(body));
        // The callback is built with the auth key of the same HttpParamsBuild whose params are
        // posted, which pairs it with this request.
        HttpCallbackDecode<GameTypeModel> callback = new HttpCallbackDecode<GameTypeModel>(MiniGameCategoryActivity.this, httpParamsBuild.getAuthkey()) {
            @Override
            public void onDataSuccess(GameTypeModel data) {
                handleModel(data);
            }

            public void handleModel(GameTypeModel data) {
                if (data != null) {
                    gameTypeModel = data;
                    // A null or empty list stops here, so no adapter is set and the list stays
                    // blank; a list of, say, 3 games goes on to binding.
                    if (gameTypeModel.getGameList() != null && gameTypeModel.getGameList().size() > 0) {
                        // showGameList touches the RecyclerView, so it is posted to the UI thread;
                        // runOnUiThread runs it at once if the callback is already on that thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showGameList();
                            }
                        });
                    }
                }
            }
        };
        // These options are set on the callback before posting, so they apply to this request's
        // toast and loading message.
        callback.setShowToast(true);
        callback.setLoadingCancel(false);
        callback.setShowLoading(true);
        callback.setLoadMsg("获取数据...");
        RxVolley.post(SdkApi.getMinigameMore(), httpParamsBuild.getHttpParams(), callback);
    }

    /**
     * Creates a fresh adapter over the stored game list on each call, with this activity as the
     * listener for picks; gameTypeModel must already be set.
     */
    public void showGameList(){
        adapter = new GameListAdapter(MiniGameCategoryActivity.this,gameTypeModel.getGameList(),MiniGameCategoryActivity.this);
        recyclerView.setAdapter(adapter);
    }

    /**
     *
     * @param gameId 游戏ID
     * @param cachePath 游戏包的缓存路径
     * @param is_big_game 是否是大型游戏
     * @param apkurl 游戏APK下载地址
     * @param apkpackagename 游戏APK包名
     * @param gameName 游戏名称
     * @param is_cps 是否是CPS游
     * @param splash_pic 游戏启动页地址
     * @param is_kp_ad 是否开屏广告
     * @param is_more 是否显示在更多里面
     * @param icon 游戏Icon地址
     * @param share_url 分享连接地址
     * @param share_msg 分享文案
     * @param packageurl 游戏包地址
     * @param classify 游戏类型
     * @param deviceOrientation 游戏屏幕方向
     */
    @Override
    public void onJump(String gameId, String cachePath, int is_big_game, String apkurl, String apkpackagename, String gameName, int is_cps, String splash_pic, int is_kp_ad, int is_more, String icon, String share_url, String share_msg, String packageurl, int classify, String deviceOrientation) {
        // Rebuilds a GameModel from the flat fields the adapter reports. gameId must parse as an
        // int or this throws. cachePath, apkpackagename and packageurl are accepted but not
        // copied into the model.
        GameModel gameModel = new GameModel();
        // Throws NumberFormatException if gameId is not an integer string; nothing here catches
        // it.
        gameModel.setId(Integer.parseInt(gameId));
        gameModel.setIs_big_game(is_big_game);
        // The model's package URL is filled from apkurl, not from packageurl.
        gameModel.setPackageurl(apkurl);
        gameModel.setName(gameName);
        gameModel.setIs_cps(is_cps);
        gameModel.setSplash_pic(splash_pic);
        gameModel.setIs_kp_ad(is_kp_ad);
        gameModel.setIs_more(is_more);
        gameModel.setIcon(icon);
        gameModel.setShare_msg(share_msg);
        gameModel.setShare_url(share_url);
        gameModel.setClassify(classify);
        gameModel.setDeviceOrientation(deviceOrientation);
        // All three listener methods are empty, so launch errors, launches and downloads have no
        // effect in this activity.
        Leto.getInstance().jumpGameWithGameInfo(context, srcAppId, gameId, gameModel, new IJumpListener() {
            @Override
            public void onError(JumpError jumpError, String msg) {

            }

            @Override
            public void onLaunched() {

            }

            @Override
            public void onDownloaded(String gameId) {

            }
        });
    }

    @Override
    public void onJump(GameModel gameModel) {
        // The model is passed on as received, and its int id is also converted to the string id
        // that the launcher call takes.
        Leto.getInstance().jumpGameWithGameInfo(context, srcAppId, String.valueOf(gameModel.getId()), gameModel, new IJumpListener() {
            @Override
            public void onError(JumpError jumpError, String msg) {

            }

            @Override
            public void onLaunched() {

            }

            @Override
            public void onDownloaded(String gameId) {

            }
        });
    }

    /**
     * Builds the intent with the exact extra keys that onCreate reads; gameTypeId must be numeric,
     * and orientation "portrait" selects request type 1. FLAG_ACTIVITY_NEW_TASK lets ctx be a
     * non-Activity context, such as the application.
     */
    public static void start(Context ctx, String gameTypeId, String gameTypeTitle, int categoryIndex, String orientation,
                             String srcAppId,String srcAppPath) {
        Intent intent = new Intent(ctx, MiniGameCategoryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("GameType", gameTypeId);
        intent.putExtra("GameTitle", gameTypeTitle);
        intent.putExtra("categoryIndex", categoryIndex);
        intent.putExtra("app_orientation", orientation);
        intent.putExtra("src_app_id", srcAppId);
        intent.putExtra("src_app_path", srcAppPath);
        ctx.startActivity(intent);
    }
}
