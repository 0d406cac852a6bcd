/*
 * Builds three ad layouts entirely in code: a banner image with a close icon, a full-screen image
 * with a five-second skip countdown, and a black video screen with close, countdown, mute and a
 * bottom description card. Each method returns an empty shell with no image, text or video source
 * set. Code that receives the shell finds the children by the fixed numeric ids assigned here, and
 * several ids are shared across layouts (the image, close and countdown views). Clicks from the
 * banner image and its close icon both go to one listener, which must tell them apart by view id.
 * The countdown layout also starts its own timer and reports progress through a CountdownCallback.
 */
package com.vallavan.lib.leto.api.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.vallavan.lib.leto.util.DeviceInfo;
import com.pelnefen.game.base.util.DensityUtil;

/**
 * Has only static builders and no fields, so every call produces a fresh, independent view tree.
 */
public class AdViewFactory {



    /**
     * Nests the image and close icon in a RelativeLayout, which sits inside a full-width vertical
     * LinearLayout with bottom gravity, so the banner rests at the bottom of whatever height the
     * outer layout gets. h and w are pixel sizes for the image, and each one separately becomes
     * MATCH_PARENT once it reaches the screen size.
     */
    public static View createImageAdView(Context context, int h, int w, View.OnClickListener clickListener) {
        Log.d("AdView", "loadView");

        LinearLayout bannerLayout = new LinearLayout(context);
        bannerLayout.setGravity(Gravity.BOTTOM);
        bannerLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bannerLayout.setLayoutParams(bannerParams);
        // Lets the outer layout take focus even while the user is interacting by touch.
        bannerLayout.setFocusable(true);
        bannerLayout.setFocusableInTouchMode(true);

        RelativeLayout layout = new RelativeLayout(context);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setBackgroundColor(Color.TRANSPARENT);


        ImageView imageView = new ImageView(context);
        // The close icon's alignment rules below refer to this id, so it has to be set before
        // those rules are built.
        imageView.setId(99980);
        imageView.setOnClickListener(clickListener);
        imageView.setBackgroundColor(Color.TRANSPARENT);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);



        Log.e("AdView", "adm.getAdh():" + h);
        Log.e("AdView", "adm.getAdw():" + w);

        Log.d("AdView", "h=:" + h);
        Log.d("AdView", "w=:" + w);

        // A size at or beyond the screen dimension is swapped for MATCH_PARENT, so the parent
        // sizes the image instead. For example, w = 1080 on a 1080 px wide screen becomes
        // MATCH_PARENT, while w = 720 stays a fixed 720 px.
        if (DeviceInfo.getScreenWidth(context) <= w) {
            w = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        if (DeviceInfo.getScreenHeight(context) <= h) {
            h = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(w, h);
        layout.addView(imageView, imageViewParams);

        ImageView closeView = new ImageView(context);
        closeView.setId(99981);
        closeView.setOnClickListener(clickListener);
        // The drawable is resolved by name against the host package at run time, and getIdentifier
        // returns 0 when no drawable of that name exists.
        closeView.setImageResource(context.getResources().getIdentifier("leto_scancode_cancel", "drawable", context.getPackageName()));
        RelativeLayout.LayoutParams cparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Aligning the top and right edges with the image puts the close icon inside the image's
        // top-right corner, and the margins move it 5 dp in from each edge.
        cparams.addRule(RelativeLayout.ALIGN_TOP, imageView.getId());
        cparams.addRule(RelativeLayout.ALIGN_RIGHT, imageView.getId());
        cparams.topMargin = DensityUtil.dip2px(context, 5);
        cparams.rightMargin = DensityUtil.dip2px(context, 5);

        layout.addView(closeView, cparams);

        // WRAP_CONTENT with horizontal-centre gravity centres the image block in the full-width
        // banner whenever the image is narrower than the screen.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        bannerLayout.addView(layout, layoutParams);
        return bannerLayout;
    }

    /**
     * Builds a full-screen image with a 45 dp skip box in its top-right corner and starts a
     * five-second countdown right away. The context must be an Activity, because every tick casts
     * it to check isFinishing. The callback gets each tick, then either the finish or a skip. A
     * skip cancels the timer, so no further ticks or finish come from it.
     */
    public static View createCountdownAdView(Context context, View.OnClickListener clickListener, final CountdownCallback callback) {

        RelativeLayout preLayout = new RelativeLayout(context);
        preLayout.setGravity(Gravity.CENTER);
        preLayout.setBackgroundColor(Color.TRANSPARENT);
        preLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        ImageView imageView = new ImageView(context);
        imageView.setId(99980);
        imageView.setBackgroundColor(Color.TRANSPARENT);
        // FIT_XY stretches the image over the whole layout and ignores its aspect ratio, unlike
        // the FIT_CENTER used for the banner.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        preLayout.addView(imageView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setOnClickListener(clickListener);

        LinearLayout skipLayout = new LinearLayout(context);
        skipLayout.setId(99982);
        skipLayout.setGravity(Gravity.CENTER);
        skipLayout.setOrientation(LinearLayout.VERTICAL);
        int skipHeight = DensityUtil.dip2px(context, 45);
        int skipWidth = DensityUtil.dip2px(context, 45);
        // The 45 x 45 dp box is pinned 14 dp in from the image's top-right corner. Because the
        // image is MATCH_PARENT, that is also the corner of the whole layout.
        RelativeLayout.LayoutParams skipParams = new RelativeLayout.LayoutParams(skipWidth, skipHeight);
        skipParams.addRule(RelativeLayout.ALIGN_TOP, imageView.getId());
        skipParams.addRule(RelativeLayout.ALIGN_RIGHT, imageView.getId());
        skipParams.topMargin = DensityUtil.dip2px(context, 14);
        skipParams.rightMargin = DensityUtil.dip2px(context, 14);

        TextView skipTextView = new TextView(context);
        skipTextView.setText("跳过");
        skipTextView.setId(99984);
        skipTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        skipTextView.setTextColor(0xff979696);
        skipLayout.addView(skipTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView countdownTextView = new TextView(context);
        countdownTextView.setId(99983);
        // This label shows only until the first tick. After that, onTick writes the whole seconds
        // left with a lower-case s.
        countdownTextView.setText("5S");
        countdownTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        countdownTextView.setTextColor(0xffdc143c);
        LinearLayout.LayoutParams countdownTextViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        countdownTextViewParams.topMargin = DensityUtil.dip2px(context, 2);
        skipLayout.addView(countdownTextView, countdownTextViewParams);
        preLayout.addView(skipLayout, skipParams);

        // Runs 5000 ms in total, ticking about every 1000 ms. Integer division truncates the
        // remaining time, so a tick with 4980 ms left shows "4s".
        CountDownTimer countDownTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long l) {
                // Once the Activity is finishing, ticks neither update the label nor reach the
                // callback. onFinish has no such check and still calls onCountdownFinish.
                if (!((Activity) context).isFinishing()) {
                    int remainTime = (int) (l / 1000);
                    Log.e("zpan", "======remainTime=====" + remainTime);
                    countdownTextView.setText(remainTime + "s");
                    callback.onCountdownTick(l);
                }
            }

            @Override
            public void onFinish() {
                Log.e("zpan", "======onFinish=====");
                callback.onCountdownFinish();
            }
        };

        // Only the skip text label takes the click, not the whole 45 dp box around it.
        skipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countDownTimer.cancel();
                callback.onSkip();
            }
        });

        // The timer starts when the view is built, not when it is shown, so the five seconds
        // include any time before the view is attached.
        countDownTimer.start();

        return preLayout;
    }

    /**
     * Builds a black layout with a centred VideoView, close and countdown labels at the top left,
     * a mute checkbox at the top right and a 64 dp description card along the bottom. Only the
     * close label gets the click listener. The video, icon, title and description are all left
     * unset.
     */
    public static View createVideoAdView(Context context, View.OnClickListener clickListener) {
        RelativeLayout videoLayout = new RelativeLayout(context);
        videoLayout.setBackgroundColor(0xff000000);
        RelativeLayout.LayoutParams videoAdParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Width is overwritten with the screen width in pixels, while the height stays
        // MATCH_PARENT.
        videoAdParams.width = DeviceInfo.getScreenWidth(context);
        videoLayout.setLayoutParams(videoAdParams);

        // 创建视频播放控件
        VideoView video = new VideoView(context);
        video.setId(99986);
        video.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        videoLayout.addView(video, videoParams);

        //添加关闭按钮
        TextView closeView = new TextView(context);
        closeView.setText("关闭");
        closeView.setId(99981);
        closeView.setTextColor(Color.WHITE);
        closeView.setTextSize(18f);

        TextView countDownTextView = new TextView(context);
        countDownTextView.setId(99983);
        countDownTextView.setTextColor(Color.WHITE);
        countDownTextView.setTextSize(18f);

        // 10 dp of padding on every side makes the close label's touch area larger than its text.
        closeView.setPadding(DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 10));
        RelativeLayout.LayoutParams cparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeView.setOnClickListener(clickListener);
        cparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        cparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        videoLayout.addView(closeView, cparams);

        countDownTextView.setPadding(DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 10));
        videoLayout.addView(countDownTextView, cparams);


        //添加mute按钮

        CheckBox muteBox = new CheckBox(context);
        muteBox.setId(99989);
        // Pinned to the top-right corner with 10 dp right and 15 dp top margins, on the side
        // opposite the close label.
        RelativeLayout.LayoutParams muteParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        muteParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        muteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        muteParams.rightMargin = DensityUtil.dip2px(context, 10);
        muteParams.topMargin = DensityUtil.dip2px(context, 15);
        videoLayout.addView(muteBox, muteParams);

        LinearLayout videoDescView = new LinearLayout(context);
        videoDescView.setId(99995);

        videoDescView.setGravity(Gravity.BOTTOM);
        videoDescView.setOrientation(LinearLayout.HORIZONTAL);
        // The card's 4 dp rounded corners and fixed fill colour are drawn with a GradientDrawable
        // instead of a drawable resource.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(DensityUtil.dip2px(context, 4.0f));  //设置圆角弧度
        gradientDrawable.setColor(Color.parseColor("#FFF3F3F3"));
        videoDescView.setBackground(gradientDrawable);

        //添加图标
        ImageView imageView = new ImageView(context);
        imageView.setId(99990);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The icon is a fixed 48 x 48 dp square, and FIT_XY stretches any image to that square.
        LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 48), DensityUtil.dip2px(context, 48));
        imageViewParams.gravity = Gravity.CENTER_VERTICAL;
        imageViewParams.leftMargin = DensityUtil.dip2px(context, 10);
        videoDescView.addView(imageView, imageViewParams);

        // 添加标题
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setGravity(Gravity.CENTER_VERTICAL);

        // A width of 0 with weight 1 gives the title block all the card width that the icon and
        // button leave over. On a 360 dp screen the card is 330 dp wide (15 dp margins each side),
        // and subtracting 58 for the icon, 5 for this margin and 90 for the button leaves 177 dp.
        LinearLayout.LayoutParams relativeLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.weight = 1.0f;
        relativeLayoutParams.leftMargin = DensityUtil.dip2px(context, 5);
        relativeLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        TextView adTitleView = new TextView(context);
        adTitleView.setId(99991);
        adTitleView.setTextColor(0xff333333);
        adTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Title and description are capped at one line each, so long text cannot push past the
        // card's fixed 64 dp height.
        adTitleView.setMaxLines(1);
        RelativeLayout.LayoutParams adTitleViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adTitleViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, adTitleView.getId());

        relativeLayout.addView(adTitleView, adTitleViewParams);

        TextView adDescView = new TextView(context);
        adDescView.setId(99992);

        adDescView.setTextColor(0xff999999);
        adDescView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        adDescView.setMaxLines(1);
        RelativeLayout.LayoutParams adDescViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Places the description under the title by the title's id, which is why the title needs
        // its id set before this rule.
        adDescViewParams.addRule(RelativeLayout.BELOW, adTitleView.getId());
        adDescViewParams.addRule(RelativeLayout.ALIGN_PARENT_START, adDescView.getId());

        relativeLayout.addView(adDescView, adDescViewParams);
        videoDescView.addView(relativeLayout, relativeLayoutParams);

        //添加按钮
        Button buttonView = new Button(context);
        buttonView.setId(99993);
        buttonView.setText("查看详情");
        buttonView.setTextColor(0xff333333);
        buttonView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        buttonView.setPadding(0, 0, 0, 0);
        GradientDrawable gradientDrawableBtn = new GradientDrawable();
        gradientDrawableBtn.setCornerRadius(DensityUtil.dip2px(context, 15));
        gradientDrawableBtn.setStroke(1, Color.parseColor("#FFCCCCCC"));
        gradientDrawableBtn.setColor(Color.parseColor("#FFFFFFFF"));
        buttonView.setBackground(gradientDrawableBtn); // 设置按钮背景圆角和边框颜色
        LinearLayout.LayoutParams buttonViewParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 80), DensityUtil.dip2px(context, 30));
        buttonViewParams.gravity = Gravity.CENTER_VERTICAL;
        buttonViewParams.setLayoutDirection(Gravity.CENTER);
        buttonViewParams.rightMargin = DensityUtil.dip2px(context, 10);
        videoDescView.addView(buttonView, buttonViewParams);
        RelativeLayout.LayoutParams videoDescViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        videoDescViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Height is forced to 64 dp, overriding the WRAP_CONTENT passed to the constructor. The
        // margins keep the card 15 dp from the sides and 20 dp above the bottom edge.
        videoDescViewParams.height = DensityUtil.dip2px(context, 64);
        videoDescViewParams.setMargins(DensityUtil.dip2px(context, 15), DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 15), DensityUtil.dip2px(context, 20));
        videoLayout.addView(videoDescView, videoDescViewParams);

        return videoLayout;
    }


}
