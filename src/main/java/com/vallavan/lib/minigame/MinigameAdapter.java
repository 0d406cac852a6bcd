/*
 * Shows one banner row followed by one row per game category, all taken from the result bean given
 * to the constructor. getView inflates the banner layout for position 0 and a category layout for
 * every later position, and keeps each row's widgets in a holder stored as the view tag so that
 * recycled rows skip the lookups. Banner taps come back through OnBannerClick, which routes by
 * banner type to the login screen, a toast, or clickGame and openGame, where the switch listener
 * receives the game's fields and a cache path. setSourceGame supplies the values that the "more"
 * link passes to the category screen.
 */
package com.vallavan.lib.minigame;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.vallavan.lib.minigame.cache.CachePaths;
import com.vallavan.lib.minigame.view.NoScrollGridView;
import com.vallavan.lib.minigame.view.banner.Banner;
import com.vallavan.lib.minigame.view.banner.listener.OnBannerListener;
import com.vallavan.lib.minigame.view.banner.loader.BaseImageLoader;
import com.pelnefen.game.base.bean.BannerModel;
import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.bean.GameTypeModel;
import com.pelnefen.game.base.bean.MinigameResultBean;
import com.pelnefen.game.base.db.LoginControl;
import com.pelnefen.game.base.login.MgcLoginActivity;
import com.pelnefen.game.base.util.MD5;
import com.pelnefen.game.base.util.MResource;

import java.util.ArrayList;
import java.util.List;

@Keep
public class MinigameAdapter extends BaseAdapter implements OnBannerListener {

    protected static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private Context mContext;

    private List<GameTypeModel> gameModels;

    private List<BannerModel> bannerModels;

    private Banner banner;

    private IGameSwitchListener switchListener;

    /**
     * These three values are set only by setSourceGame and are passed unchanged to
     * MiniGameCategoryActivity.start when a category's more link is tapped.
     */
    String mSrcAppId;

    String mSrcAppPath;

    String mOrientation;

    /**
     * This is the label used for type-7 banners, and it is rebuilt by setProperty.
     */
    private String mProperty = "";

    /**
     * The bean's game list must not be null, because getCount reads its size; setProperty(0) gives
     * the label its starting count of 0.
     */
    public MinigameAdapter(Context c, MinigameResultBean bean, IGameSwitchListener switchListener) {
        super();
        mContext = c;
        gameModels = bean.getGames();
        bannerModels = bean.getBanners();
        this.switchListener = switchListener;
    	setProperty(0);
    }

    @Override
    public int getCount() {
        // The extra row is the banner at position 0, so 3 categories give a count of 4; with no
        // categories the count is 0 and the banner is not shown either.
        if (gameModels.size() > 0) {
            return gameModels.size() + 1;
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Position 0 maps to the whole banner list and position n maps to category n-1.
        if (position == 0) {
            return bannerModels;
        } else {
            return gameModels.get(position - 1);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Two view types make the list recycle banner rows only into position 0 and category rows only
     * into other positions, which keeps the holder casts below matching their tags.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        BannerHolder bannerHolder = null;
        if (convertView == null) {
            if (position == 0) {
                bannerHolder = new BannerHolder();
                convertView = View.inflate(mContext, MResource.getIdByName(mContext, "R.layout.leto_minigame_item_game_banner"), null);
                // The field always points at the most recently inflated banner, and this adapter
                // receives its clicks in OnBannerClick.
                banner = (Banner) convertView.findViewById(MResource.getIdByName(mContext,"R.id.banner"));
                banner.setImageLoader(new ImageLoader());
                banner.setOnBannerListener(this);
                bannerHolder.banner = banner;
                convertView.setTag(bannerHolder);
            } else {
                convertView = View.inflate(mContext, MResource.getIdByName(mContext, "R.layout.leto_gamecenter_item_game_list"), null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }

        } else {
            if (position == 0) {
                bannerHolder = (BannerHolder) convertView.getTag();
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            
        }
        if (position == 0) {

            // The image URLs are rebuilt from bannerModels on every bind, so the banner shows the
            // list as it is at that moment.
            List<String> url = new ArrayList();
            List<String> title = new ArrayList();
            for (int j = 0; j < bannerModels.size(); j++) {
                BannerModel bannerModel = bannerModels.get(j);
                url.add(bannerModel.getPic());
                if (bannerModel.getBanner_type() == 7)
                    title.add(mProperty);
                else
                    title.add(bannerModel.getTitle());
            }
            bannerHolder.banner.setImages(url);
            bannerHolder.banner.start();
        } else {

            // The holder's list is cleared and refilled in place because its grid adapter was
            // created over this same list object, so assigning a new list would leave the grid
            // with the old items.
            viewHolder.games.clear();
            viewHolder.games.addAll(gameModels.get(position - 1).getGameList());
            viewHolder.adapter.notifyDataSetChanged();
            viewHolder.gridView.invalidateViews();

            viewHolder.titleView.setText(gameModels.get(position - 1).getName());

            // The link shows only when the category holds more than 8 games, so 9 shows it and 8
            // hides it; INVISIBLE keeps the link's space in the layout.
            if (gameModels.get(position - 1).getCount() > 8) {
                viewHolder.moreView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.moreView.setVisibility(View.INVISIBLE);
            }
            // The listener is set again on every bind so that a recycled row opens the category
            // for its current position, not the one it was first bound to.
            viewHolder.moreView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    GameTypeModel category = gameModels.get(position - 1);

                    MiniGameCategoryActivity.start(mContext, category.getId(), category.getName(), position - 1, mOrientation, mSrcAppId, mSrcAppPath);
                }
            });
        }
        return convertView;
    }

    // 处理轮播图点击
    @Override
    public void OnBannerClick(int position) {

        // Type 5 opens the portrait login screen. Type 7 opens login with a message when the user
        // is logged out, or only shows a toast when logged in. Every other type goes to clickGame.
        // The position must lie within the banner list.
        if (bannerModels == null || bannerModels.size() == 0)
            return;

        if (bannerModels.get(position).getBanner_type() == 5) {
            MgcLoginActivity.start(mContext, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (bannerModels.get(position).getBanner_type() == 7) {
            if (!LoginControl.isLogin(mContext)) {
                MgcLoginActivity.start(mContext, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, "敬请期待");
            } else
                Toast.makeText(mContext, "敬请期待", Toast.LENGTH_SHORT).show();
        } else {
            clickGame(position);
        }
    }


    /**
     * A banner without a package URL only gets a toast. Otherwise the game's cache path is the
     * cache directory joined to the MD5 of that URL, so the same URL always maps to the same file.
     */
    public void clickGame(int position) {
        BannerModel game = bannerModels.get(position);

        if (TextUtils.isEmpty(game.getPackageurl())) {
            Toast.makeText(mContext, "该游戏暂未上线", Toast.LENGTH_SHORT).show();
        } else {
            String filePath = CachePaths.getCacheFilePath(mContext,MD5.md5(game.getPackageurl()));
            openGame(game, filePath);
        }
    }

    /**
     * When no switch listener is set this does nothing, and the banner tap has no visible effect.
     */
    private void openGame(BannerModel game, String filePath) {
        if (null != this.switchListener)
        	this.switchListener.onJump(String.valueOf(game.getGameid()), filePath, game.getIs_big_game(), game.getApkurl(), game.getApkpackagename(), game.getName(), game.getIs_cps(), game.getSplash_pic(), game.getIs_kp_ad(), game.getIs_more(), game.getIcon(), game.getShare_url(), game.getShare_msg(), game.getPackageurl(), game.getClassify(), game.getDeviceOrientation());
    }


    public void setSourceGame(String orientation, String appid, String pagePath) {
        this.mOrientation = orientation;
        this.mSrcAppId = appid;
        this.mSrcAppPath = pagePath;
    }

	/**
	 * The count fills the %d slot of the template, so 12 produces the label ending in "：12".
	 */
	public void setProperty(int prop) {
		mProperty = String.format("我的糖果(TT)：%d", prop);
	}

    /**
     * There is one holder per category row; its grid adapter is built once over the holder's own
     * games list and is reused on every rebind.
     */
    class ViewHolder {
        View itemView;
        TextView titleView;
        NoScrollGridView gridView;
        GameGridAdapter adapter;
        TextView moreView;
        List<GameModel> games = new ArrayList<GameModel>();

        public ViewHolder(View convertView) {
            this.itemView = convertView;
            titleView = (TextView) convertView.findViewById(MResource.getIdByName(mContext, "R.id.title"));
            gridView = (NoScrollGridView) convertView.findViewById(MResource.getIdByName(mContext, "R.id.gridviewProcess"));
            moreView = (TextView) convertView.findViewById(MResource.getIdByName(mContext, "R.id.more_textview"));

            adapter = new GameGridAdapter(mContext, games, switchListener);
            gridView.setAdapter(adapter);
        }
    }

    class BannerHolder {
        Banner banner;
    }

    /**
     * Glide with DiskCacheStrategy.ALL keeps both the downloaded and the resized image on disk for
     * later loads.
     */
    public class ImageLoader extends BaseImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Glide.with(context).load(path).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
        }
    }

}
