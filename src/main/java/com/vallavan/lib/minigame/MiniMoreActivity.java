/*
 * Shows a category's games in a ListView, gives each game a generated play count, and launches a
 * picked game. onCreate reads the category id, title, orientation, source app and categoryIndex
 * from the intent, inflates the layout and calls loadGames. loadGames posts a request for page 0
 * with offset 100 of that category. On success it stores the response in gameTypeModel, writes a
 * random play_num into each game, and binds the list through a GameMoreAdapter that takes this
 * activity as its IGameSwitchListener. Both onJump overloads pass the game to Leto with srcAppId.
 */
package com.vallavan.lib.minigame;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.MResource;

/**
 * Shares the request inputs taken from the intent and the last response among onCreate, the
 * network callback and the jump handlers.
 */
public class MiniMoreActivity extends FragmentActivity implements IGameSwitchListener {

    ListView listView;

    TextView titleView;
    ImageView backButton;

    private String gameType = "";
    private String gameTitle = "";

    private GameTypeModel gameTypeModel;

    /**
     * 1 when app_orientation is "portrait", 2 otherwise; sent as the request type.
     */
    int orientation = 1;
    /**
     * Selects the play_num range in loadGames; set from the intent and 0 when the extra is
     * missing.
     */
    int categoryIndex = 1;

    String srcAppId;
    String srcAppPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            // Read as Serializable and cast; a String put with putExtra(String, String) comes back
            // as that String. It must be numeric because loadGames parses it.
            gameType = (String) getIntent().getSerializableExtra("GameType");
            gameTitle = (String) getIntent().getSerializableExtra("GameTitle");
            if ("portrait".equals(getIntent().getStringExtra("app_orientation"))) {
                orientation = 1;
            } else {
                orientation = 2;
            }
            srcAppId = getIntent().getStringExtra("src_app_id");
            srcAppPath = getIntent().getStringExtra("src_app_path");
            categoryIndex = getIntent().getIntExtra("categoryIndex", 0);
        }

        // The content view is set after the extras are read and before any findViewById, which
        // needs the inflated layout.
        setContentView(MResource.getIdByName(this, "R.layout.leto_minigame_more_activity"));
        backButton = (ImageView) findViewById(MResource.getIdByName(this, "R.id.iv_back"));
        titleView = (TextView) findViewById(MResource.getIdByName(this, "R.id.tv_title"));

        listView = (ListView) findViewById(MResource.getIdByName(this, "R.id.list_view"));
        // Removes the ListView's row divider.
        listView.setDivider(null);

        titleView.setText(gameTitle);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The only load; the list stays empty until the callback binds an adapter.
        loadGames();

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
     * Sends the category id from GameType, the orientation type, the current user token, page 0
     * and offset 100.
     */
    private void loadGames() {
        String userToken = SdkConstant.userToken;
        MiniMoreRequestBean body = new MiniMoreRequestBean();
        body.setType(orientation);
        body.setUser_token(userToken);
        body.setType_id(Integer.parseInt(gameType));
        body.setPage(0);
        body.setOffset(100);
        HttpParamsBuild httpParamsBuild = new HttpParamsBuild(new Gson().toJson(body));
        // The callback is built with the auth key of the same HttpParamsBuild whose params are
        // posted, which pairs it with this request.
        HttpCallbackDecode<GameTypeModel> callback = new HttpCallbackDecode<GameTypeModel>(MiniMoreActivity.this, httpParamsBuild.getAuthkey()) {
            @Override
            public void onDataSuccess(GameTypeModel data) {
                handleModel(data);
            }

            public void handleModel(GameTypeModel data) {
                if (data != null) {
                    gameTypeModel = data;
                    // A null or empty list skips the play counts but still reaches showGameList; a
                    // null data response does neither.
                    if (gameTypeModel.getGameList() != null && gameTypeModel.getGameList().size() > 0) {
                        for (int i = 0; i < gameTypeModel.getGameList().size(); ++i) {
                            // play count shown for each game, range depends on the category
                            int play_num = BaseAppUtil.randomInt(80, 100);
                            // Range by categoryIndex: 1 gives 150 to 200, 2 gives 60 to 80, 3
                            // gives 100 to 150, and any other value, including the default 0,
                            // keeps 80 to 100. For example, index 2 with 3 games sets three values
                            // from the 60 to 80 range.
                            if (categoryIndex == 1) {
                                play_num = BaseAppUtil.randomInt(150, 200);
                            } else if (categoryIndex == 2) {
                                play_num = BaseAppUtil.randomInt(60, 80);
                            } else if (categoryIndex == 3) {
                                play_num = BaseAppUtil.randomInt(100, 150);
                            }
                            // Stored as a string, replacing whatever play_num the server sent for
                            // that game.
                            gameTypeModel.getGameList().get(i).setPlay_num(play_num + "");
                        }
                    }
                    // Called directly from the callback; with a null game list the adapter is
                    // given null.
                    showGameList();
                }
            }
        };
        callback.setShowToast(true);
        callback.setLoadingCancel(false);
        callback.setShowLoading(true);
        callback.setLoadMsg("获取数据...");
        RxVolley.post(SdkApi.getMinigameMore(), httpParamsBuild.getHttpParams(), callback);
    }

    /**
     * Makes a new adapter on each call, over the stored list, with this activity as the pick
     * listener; gameTypeModel must be set first.
     */
    public void showGameList() {
        GameMoreAdapter adapter = new GameMoreAdapter(MiniMoreActivity.this, gameTypeModel.getGameList(), MiniMoreActivity.this);
        listView.setAdapter(adapter);
    }

    /**
     * @param gameId            游戏ID
     * @param cachePath         游戏包的缓存路径
     * @param is_big_game       是否是大型游戏
     * @param apkurl            游戏APK下载地址
     * @param apkpackagename    游戏APK包名
     * @param gameName          游戏名称
     * @param is_cps            是否是CPS游
     * @param splash_pic        游戏启动页地址
     * @param is_kp_ad          是否开屏广告
     * @param is_more           是否显示在更多里面
     * @param icon              游戏Icon地址
     * @param share_url         分享连接地址
     * @param share_msg         分享文案
     * @param packageurl        游戏包地址
     * @param classify          游戏类型
     * @param deviceOrientation 游戏屏幕方向
     */
    @Override
    public void onJump(String gameId, String cachePath, int is_big_game, String apkurl, String apkpackagename, String gameName, int is_cps,
                       String splash_pic, int is_kp_ad, int is_more, String icon, String share_url, String share_msg,
                       String packageurl, int classify, String deviceOrientation) {
        // Only gameId is parsed, so it must be numeric. cachePath, apkpackagename and packageurl
        // are not stored in the model.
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
        // Uses the activity itself as the context; the listener methods are empty, so launch
        // outcomes are not acted on here.
        Leto.getInstance().jumpGameWithGameInfo(this, srcAppId, gameId, gameModel, new IJumpListener() {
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
        // Converts the model's int id to the string id that the call takes and passes the model
        // unchanged.
        Leto.getInstance().jumpGameWithGameInfo(this, srcAppId, String.valueOf(gameModel.getId()),
                gameModel, new IJumpListener() {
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
}
