/*
 * Shows the user's games in two GameListFragments, favourites and recently played, under a title
 * bar whose back button finishes the activity. start passes the source app id and page path as
 * extras, and onCreate hands both unchanged to each fragment.
 */
package com.vallavan.lib.minigame;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.pelnefen.game.base.util.GameUtil;
import com.pelnefen.game.base.util.MResource;

/**
 * The user's games: the favourites, then the recently played, each a GameListFragment.
 */
public class MiniGameFavoriteActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "R.layout.leto_minigame_activity_favorite"));
        // Either extra may be null when the intent came from elsewhere; it is passed on as is.
        String srcAppId = getIntent().getStringExtra("src_app_id");
        String srcAppPath = getIntent().getStringExtra("src_app_path");
        ((TextView) findViewById(MResource.getIdByName(this, "R.id.tv_title"))).setText("我的游戏");
        findViewById(MResource.getIdByName(this, "R.id.iv_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Fragments are added only on first creation; after a recreate the fragment manager
        // restores them itself, and adding them again would stack duplicates.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(MResource.getIdByName(this, "R.id.favorite_list"),
                            GameListFragment.newInstance(GameUtil.USER_GAME_TYPE_FAVORITE, srcAppId, srcAppPath))
                    .add(MResource.getIdByName(this, "R.id.recent_list"),
                            GameListFragment.newInstance(GameUtil.USER_GAME_TYPE_PLAY, srcAppId, srcAppPath))
                    .commit();
        }
    }

    public static void start(Context context, String srcAppId, String srcAppPath) {
        Intent intent = new Intent(context, MiniGameFavoriteActivity.class);
        intent.putExtra("src_app_id", srcAppId);
        intent.putExtra("src_app_path", srcAppPath);
        // NEW_TASK lets a non-activity context such as the application start this screen;
        // NO_ANIMATION drops the open transition.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }
}
