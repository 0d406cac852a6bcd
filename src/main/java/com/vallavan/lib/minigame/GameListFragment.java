/*
 * Shows one user's locally stored list of games of a given type, and launches games from it or
 * removes them. newInstance packs the type and source app details into the arguments, and
 * onCreateView reads them back, builds the views and starts loadGames. loadGames reads the stored
 * list on a background AsyncTask and posts updateList to the main thread, which swaps in a fresh
 * adapter. A GameListRefreshEvent on the EventBus triggers the same reload. Removing an item edits
 * gameList in place and writes the whole list back to storage as JSON, so gameList is the shared
 * state behind loading, display and removal.
 */
package com.vallavan.lib.minigame;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.minigame.reserved.GameListRefreshEvent;
import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.listener.IJumpListener;
import com.pelnefen.game.base.listener.JumpError;
import com.pelnefen.game.base.db.LoginControl;
import com.pelnefen.game.base.util.ColorUtil;
import com.pelnefen.game.base.util.DensityUtil;
import com.pelnefen.game.base.util.GameUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.view.recycleview.RecycleViewDivider;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GameListFragment extends Fragment implements IGameSwitchListener, GameListAdapter.GameListAdapterListener {
    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    View rootView;
    private GameListAdapter adapter;
    TextView emptyText;
    View emptyView;

    private int type = GameUtil.USER_GAME_TYPE_PLAY;

    private int page = 1;
    /**
     * Static, so every instance shares it; onCreateView sets it to true and nothing in this class
     * sets it back.
     */
    public static boolean viewCreated;
    String srcAppId;
    String srcAppPath;

    /**
     * Replaced as a whole by each load and edited in place by onGameRemoved; the first adapter is
     * built on this still-empty list.
     */
    List<GameModel> gameList = new ArrayList<>();

    /**
     * The values go into the arguments Bundle so they survive the system re-creating the fragment;
     * initViews reads them back with the same keys.
     */
    public static Fragment newInstance(int type, String srcAppId, String srcAppPath) {
        GameListFragment fragment = new GameListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("src_app_id", srcAppId);
        bundle.putString("src_app_path", srcAppPath);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(MResource.getIdByName(getActivity(),"R.layout.leto_minigame_fragment_game_list"), container, false);
        viewCreated = true;
        initViews();
        // EventBus rejects a second registration of the same subscriber, and onCreateView can run
        // again for one fragment, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }

    /**
     * The event's contents are not read: any refresh event reloads the whole list from storage.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onDataRefresh(GameListRefreshEvent event) {
        loadGames();
    }

    private void initViews() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments the defaults stay in place: the play type and null source ids.
            type = bundle.getInt("type", GameUtil.USER_GAME_TYPE_PLAY);
            srcAppId = bundle.getString("src_app_id");
            srcAppPath = bundle.getString("src_app_path");
        }
        recyclerView = rootView.findViewById(MResource.getIdByName(getActivity(),"R.id.recyclerView"));
        refreshLayout = rootView.findViewById(MResource.getIdByName(getActivity(),"R.id.refreshLayout"));
        emptyView = rootView.findViewById(MResource.getIdByName(getActivity(),"R.id.emptyView"));
        emptyText = rootView.findViewById(MResource.getIdByName(getActivity(),"R.id.tv_no_comment"));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new GameListAdapter(getActivity(), gameList, this);
        recyclerView.setAdapter(adapter);

        emptyText.setText("暂无内容");
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A 1 dp light-grey divider between rows; dip2px converts it to pixels for the screen
        // density.
        recyclerView.addItemDecoration(new RecycleViewDivider(
                getActivity(), LinearLayoutManager.HORIZONTAL, DensityUtil.dip2px(getActivity(), 1), ColorUtil.parseColor("#dddddd")));
        // Pull-to-refresh is turned off; refreshes come only from GameListRefreshEvent.
        refreshLayout.setEnabled(false);
        // The first load starts as soon as the views exist.
        loadGames();
    }


    /**
     * Reads the stored list for the logged-in user and this fragment's type off the main thread,
     * then hands the display back to the main thread.
     */
    private void loadGames() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... p) {
                try {
                    String userId = LoginControl.getUserId(getContext());
                    // gameList is replaced on the worker thread, while the adapter keeps the old
                    // list until updateList runs.
                    gameList = GameUtil.loadGameList(getContext(), userId, type);
                    // Views may only be touched on the main thread, so the update is posted to the
                    // main looper; if loading throws, no update is posted and the old list stays
                    // on screen.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            updateList();
                        }
                    });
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

    /**
     * A new adapter is built on each load because the old one was given the list object that
     * loadGames has since replaced; a null list counts as empty and shows emptyView.
     */
    private void updateList() {
        if (gameList == null || gameList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        adapter = new GameListAdapter(getActivity(), gameList, this);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onJump(String id, String cachePath, int is_big_game, String apkurl, String apkpackagename,
                       String name, int isCps, final String splash_pic, final int is_kp_ad, final int is_more,
                       final String icon, final String share_url, final String share_msg, final String packageurl,
                       int classify, String deviceOrientation) {
        GameModel gameModel = new GameModel();
        // Integer.parseInt throws NumberFormatException for an id that is not a decimal integer,
        // such as "12a", and nothing here catches it.
        gameModel.setId(Integer.parseInt(id));
        gameModel.setIs_big_game(is_big_game);
        gameModel.setApkpackagename(apkpackagename);
        // Here apkurl is stored as the package URL; MiniGameActivity.onJump, which banners call,
        // stores packageurl there and apkurl as apkurl.
        gameModel.setPackageurl(apkurl);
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
        Leto.getInstance().jumpGameWithGameInfo(getActivity(), srcAppId, id, gameModel, new IJumpListener() {
            @Override
            public void onLaunched() {
            }

            @Override
            public void onError(JumpError errorCode, String errorMessage) {
            }

            @Override
            public void onDownloaded(String gameId) {
            }
        });
    }

    @Override
    public void onJump(GameModel gameModel) {
        // The numeric id is passed as text; for example, id 42 becomes "42".
        Leto.getInstance().jumpGameWithGameInfo(getActivity(), srcAppId, String.valueOf(gameModel.getId()), gameModel, new IJumpListener() {
            @Override
            public void onLaunched() {

            }

            @Override
            public void onError(JumpError errorCode, String errorMessage) {

            }

            @Override
            public void onDownloaded(String gameId) {

            }
        });
    }


    @Override
    public void onGameRemoved(int position) {
        // Ignores an unloaded list or a position past the end; for example, position 3 in a
        // three-item list returns with no change.
        if (gameList == null || gameList.size() <= 0 || position >= gameList.size()) {
            return;
        }
        gameList.remove(position);
        // The adapter is redrawn in full after the removal.
        adapter.notifyDataSetChanged();
        String userId = LoginControl.getUserId(getContext());
        // The shortened list is saved as JSON under the same user and type that loadGames reads,
        // so the removal is kept.
        GameUtil.saveGameList(getContext(), userId, type, new Gson().toJson(gameList));
    }


}
