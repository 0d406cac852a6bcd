/*
 * Inflates its layout by resource name into this frame and hands the bound game to the switch
 * listener when tapped. A game and a listener are attached by their setters after construction.
 * Each constructor stores the context before initView runs, because initView uses it for the
 * resource lookups.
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

/**
 * Visible button that starts a game through the switch listener; it has no drawable field or
 * initial hiding, unlike ProgressView.
 */
public class ProgressButton extends FrameLayout implements View.OnClickListener {

    private static final String TAG = "ProgressButton";

    private Context context;
    private GameModel gameBean;
    IGameSwitchListener switchListener;

    ProgressBar progressBar;

    int backgroundColor;

    public ProgressButton(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflating with attachToRoot true returns this frame itself, so the click listener set
        // below covers the whole button.
        View convertView = LayoutInflater.from(getContext()).inflate(MResource.getIdByName(context,"R.layout.leto_minigame_more_include_progress_button_layout"), this, true);
        progressBar = (ProgressBar) convertView.findViewById(MResource.getIdByName(context,"R.id.progressBar"));

        backgroundColor = Color.parseColor("#ffffff");
        convertView.setOnClickListener(this);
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

    /**
     * The bound game must be set before the first tap, because onClick reads it without a null
     * check.
     */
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
     * A game with a null or empty package URL only shows a toast, built on the application
     * context. Otherwise the whole GameModel goes to the listener, and nothing happens when no
     * listener is set.
     */
    @Override
    public void onClick(View view) {
        Log.d(TAG, "click game=" + gameBean.getId());
        if(TextUtils.isEmpty(gameBean.getPackageurl())){
            Toast.makeText(getContext().getApplicationContext(), "该游戏暂未上线", Toast.LENGTH_SHORT).show();
        }else{
        	if (switchListener != null)
        		switchListener.onJump(gameBean);
        }
    }
}
