/*
 * Provides a frame that inflates its progress layout by name, starts out gone, and hands its bound
 * game to a switch listener when tapped. Unlike ProgressButton it also resolves a download-button
 * drawable id during setup. Callers must make it visible and bind a game with setGameBean before a
 * tap can do anything.
 */
package com.vallavan.lib.minigame.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.vallavan.lib.minigame.IGameSwitchListener;
import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.util.MResource;

public class ProgressView extends FrameLayout implements View.OnClickListener {

    private static final String TAG = "ProgressView";

    private Context context;
    private GameModel gameBean;
    IGameSwitchListener switchListener;

    ProgressBar progressBar;

    int buttonDrawableId;

    int backgroundColor;

    public ProgressView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflating with attachToRoot true returns this frame, so the click listener set below
        // applies to the whole view.
        View convertView = LayoutInflater.from(getContext()).inflate(MResource.getIdByName(context,"R.layout.leto_minigame_include_progress_button_layout"), this, true);
        progressBar = (ProgressBar) convertView.findViewById(MResource.getIdByName(context,"R.id.progressBar"));

        // The drawable id is resolved by name through MResource, just like the layout and the
        // progress bar.
        buttonDrawableId = MResource.getIdByName(context,"R.drawable.leto_minigame_btn_download_blue");
        backgroundColor = Color.parseColor("#ffffff");

        convertView.setOnClickListener(this);

        // GONE also removes the view from layout, so it takes no space until a caller shows it.
        setVisibility(View.GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG, "EventBus register");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setGameBean(GameModel gameBean) {
        this.gameBean = gameBean;
    }

    public GameModel getGameBean() {
        return gameBean;
    }

    public void setGameSwitchListener(IGameSwitchListener listener) {
    	this.switchListener = listener;
    }
    
    /**
     * gameBean must already be set, because it is dereferenced for logging before any check. A
     * missing package URL shows a toast on the application context. Otherwise the game is passed
     * to the listener only if one has been set.
     */
    @Override
    public void onClick(View view) {
        Log.d(TAG, "click game=" + gameBean.getId());
        Log.d(TAG, "click game url line 110 ===============" + gameBean.getPackageurl());
        if(TextUtils.isEmpty(gameBean.getPackageurl())){
            Toast.makeText(getContext().getApplicationContext(), "该游戏暂未上线", Toast.LENGTH_SHORT).show();
        }else{
        	if (switchListener != null)
        		switchListener.onJump(gameBean);
        }
    }
}
