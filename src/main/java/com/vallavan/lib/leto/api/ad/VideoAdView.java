package com.vallavan.lib.leto.api.ad;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.vallavan.lib.leto.api.ad.dialog.AdDetailDialog;
import com.vallavan.lib.leto.api.ad.dialog.AdDialogFactory;
import com.vallavan.lib.leto.api.ad.dialog.VideoEndDialog;
import com.vallavan.lib.leto.api.vast.Tracking;
import com.vallavan.lib.leto.api.vast.Vast;
import com.vallavan.lib.leto.api.vast.VastParser;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.main.LetoActivity;
import com.pelnefen.game.base.ad.AdManager;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.MD5;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.ToastUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One shared view that plays a single video ad at a time, runs its countdown and progress timers,
 * and sends each tracking report at most once until reset() clears the flags.
 */
public class VideoAdView extends AdViewProvider {

    /**
     * Milliseconds of playback left, updated by countdown ticks and taps. VIDEO_RESUME seeks from
     * it, and 0 there means start over from the beginning.
     */
    long remainingTime ;
    /**
     * In milliseconds once onPrepared has run. Before that it holds the ad's own value, which for
     * a VAST document is whole seconds.
     */
    long duration;

    private static VideoAdView instance;
    VideoView videoView;
    Context context;
    AppConfig appConfig;
    AdDetailDialog endCard;

    List<String> playMonitorUrls = new ArrayList<String>();
    List<String> startUrls = new ArrayList<String>();
    List<String> midUrls = new ArrayList<String>();
    List<String> completeUrls = new ArrayList<String>();
    List<String> clickUrls = new ArrayList<String>();
    int pendingCount = 0;
    long halfDuration = 0;
    private Timer progressTimer = null;
    /**
     * Sent as the __TYPE__ macro. It is 1 after each bind and becomes 3 when playback completes.
     */
    int playState = 1;
    long completeCount = 0;
    /**
     * Besides marking playback, this gates the midpoint check in VIDEO_MSG.
     */
    boolean isPlaying = false;
    /**
     * Lets onPrepared and onSeekComplete tell a fresh start from a resume.
     */
    boolean isPaused = false;
    boolean isCompleted = false;

    TextView countdownText, closeText;
    CountDownTimer countDownTimer;
    View rootView;
    /**
     * Non-zero while a download started by installApp is outstanding. Zero allows a new one.
     */
    long downloadId2;
    boolean startReported = false;
    boolean midReported = false;
    boolean completeReported = false;

    private VideoAdView(Context c) {
        super(c);
        context = c;
    }

    /**
     * Only the first Context is kept. Later calls return the same view still bound to it, whatever
     * Context they pass.
     */
    public static VideoAdView getInstance(Context c) {
        if (instance == null) {
            instance = new VideoAdView(c);
        }
        return instance;
    }

    /**
     * With zero remaining time, the next VIDEO_RESUME restarts from position 0 and sends the start
     * report instead of seeking.
     */
    public void resetRemainingTime() {
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }

        remainingTime = 0;
    }

    /**
     * Like resetRemainingTime, but also clears the play and pause flags.
     */
    public void resetPlayback() {
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }

        isPlaying = false;
        isPaused = false;
        remainingTime = 0;
    }

    // Reaches the VideoView's internal MediaPlayer by reflection to change its volume.
    public void setVolume(float volume, Object object) {
        try {
            Class obj = Class.forName("android.widget.VideoView");
            Field f = obj.getDeclaredField("mMediaPlayer");
            f.setAccessible(true);
            MediaPlayer mp = (MediaPlayer)f.get(object);

            // A null player or a missing field ends in the catch below, leaving the volume
            // unchanged.
            mp.setVolume(volume, volume);
        } catch (Exception e) {
        }

    }

    /**
     * Wires the views for adBean's video, starts playback and sends the exposure report. Report
     * flags are not cleared here, so without reset() between ads the previous ad's once-only flags
     * suppress this ad's reports.
     */
    public void bind(Context context, View view, AdDialogFactory.DialogListener listener) {
        rootView = view;

        isPaused = false;
        // Views are found by fixed numeric ids, so the layout must assign these same ids.
        final LinearLayout endCardLayout = view.findViewById(99995);
        final Button linkButton = view.findViewById(99993);

        countdownText = view.findViewById(99983);
        closeText = view.findViewById(99981);

        if(closeText != null) {
            closeText.setVisibility(View.GONE);
        }

        // Checked means muted. resume() reapplies the same mapping because the volume is set on
        // the player, not on the checkbox.
        CheckBox checkBox = view.findViewById(99989);
        checkBox.setButtonDrawable(MResource.getIdByName(context, "R.drawable.leto_voice_open"));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    setVolume(0F, videoView);
                    checkBox.setButtonDrawable(MResource.getIdByName(context, "R.drawable.leto_voice_close"));
                } else {
                    setVolume(1.0F, videoView);
                    checkBox.setButtonDrawable(MResource.getIdByName(context, "R.drawable.leto_voice_open"));
                }

            }
        });

        videoView = view.findViewById(99986);
        // Without a video, nothing is wired or started and no exposure is reported.
        if (adBean.video == null) return;
        if (adBean.video.xmltype == 1) {
            Vast vast = VastParser.parse(adBean.video.vastxml);
            if (vast == null) {
                // An unreadable document is a playback error, told once the ad's dialog is up.
                handler.post(new Runnable() {
                    public void run() {
                        if (listener != null)
                            listener.onMessage("广告播放错误");
                    }
                });
                return;
            }
            // Only the first ad, first linear and first media file are used. Each of these lists
            // must be non-empty or this line throws.
            videoView.setVideoPath(vast.getAds().get(0).getInLine().getCreatives().getCreative().getLinears().get(0).getMediaFiles().getMediaFiles().get(0).value);
            List<Tracking> trackingList = vast.getAds().get(0).getInLine().getCreatives().getCreative().getLinears().get(0).getTrackingEvents().getTrackingEvents();
            playMonitorUrls = new ArrayList<String>();
            startUrls = new ArrayList<String>();
            midUrls = new ArrayList<String>();
            completeUrls = new ArrayList<String>();
            // Only start, midpoint and complete events are kept. Other tracking events are
            // ignored.
            for (int i = 0; i < trackingList.size(); i++) {
                if (trackingList.get(i).getEvent().equals("start"))
                    startUrls.add(trackingList.get(i).value);
                else if (trackingList.get(i).getEvent().equals("midpoint"))
                    midUrls.add(trackingList.get(i).value);
                else if (trackingList.get(i).getEvent().equals("complete"))
                    completeUrls.add(trackingList.get(i).value);
            }
            String durationStr = vast.getAds().get(0).getInLine().getCreatives().getCreative().getLinears().get(0).getDuration();
            try {
                String times[] = durationStr.split(":");
                // For example, "00:01:05.500" gives 0*3600 + 1*60 + 5 = 65 seconds. The fraction
                // after the dot is dropped.
                duration = Integer.parseInt(times[0]) * 3600 + Integer.parseInt(times[1]) * 60 + Integer.parseInt(times[2].split("\\.")[0]);
            } catch (RuntimeException e) {
                // A duration it cannot read is left to the player's, which onPrepared takes.
                duration = 0;
            }

            // For VAST, click trackings fill clickUrls and playMonitorUrls stays empty.
            clickUrls = vast.getAds().get(0).getInLine().getCreatives().getCreative().getLinears().get(0).getVideoClicks().getClickTrackings();
        } else {
            videoView.setVideoPath(adBean.video.videourl);
            clickUrls = new ArrayList<String>();
            // These are the ad's own list objects, assigned by reference, not copies.
            playMonitorUrls = adBean.video.playmonurls;
            startUrls = adBean.video.sptrackers;
            midUrls = adBean.video.mptrackers;
            completeUrls = adBean.video.cptrackers;
            duration = adBean.video.duration;

            if (adBean.video.ext != null) {
                Glide.with(context).load(adBean.video.ext.preimgurl).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        Log.d("adview", "缓存广告图片");
                        videoView.setBackground(resource);
                    }
                });

                Glide.with(context).load(adBean.video.ext.endimgurl);
            }
        }
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                Log.d("videoView", "onPrepared ############### duration =" + mp.getDuration());

                // A prepare that happens during a resume skips the fresh-start setup, so duration,
                // countdown and the start report are not redone. onSeekComplete carries on from
                // there.
                if(!isPaused) {
                    // The player's duration in milliseconds replaces the ad's value.
                    duration = mp.getDuration();
                    remainingTime = duration;

                    ((LetoActivity) context).dispatchEvent("onAppRewardedVideoAdLoad", "{}", 0);

                    videoView.setBackground(null);

                    // For example, 30000 ms gives 15000, the position from which the midpoint is
                    // reported.
                    halfDuration = mp.getDuration() / 2;

                    // The Timer runs on its own thread. It only posts VIDEO_MSG, so the position
                    // check runs on the handler's thread.
                    progressTimer = new Timer();
                    progressTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(VIDEO_MSG);
                        }
                    }, 0, 1000);

                    reportStart();

                    startCountdown(remainingTime);
                }

                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        // Only a seek issued while isPaused is set, as VIDEO_RESUME does after
                        // resume(), restarts playback and the timers here.
                        if(isPaused) {
                            int cp = mp.getCurrentPosition();
                            Log.d("videoView", "getCurrentPosition = " + cp);

                            videoView.start();
                            isPlaying = true;
                            isPaused = false;

                            // For example, duration 30000 with the seek landing at 18000 leaves
                            // 12000 ms.
                            remainingTime = duration - cp;

                            startCountdown(remainingTime);

                            // Landing at 0 means the video replays from the start, so the start
                            // report is tried again. It is still sent only once per reset.
                            if(cp == 0) {
                                reportStart();
                            }

                            // The old timer is cancelled first so that two timers do not both post
                            // VIDEO_MSG.
                            if (progressTimer != null) {
                                progressTimer.cancel();
                            }
                            progressTimer = new Timer();
                            progressTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    handler.sendEmptyMessage(VIDEO_MSG);
                                }
                            }, 0, 1000);
                        }
                    }
                });

                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        reportComplete();

                        // When the platform is "yike", the end action is picked in this order: end
                        // HTML in a detail dialog, end URL in a viewer, end image in a detail
                        // dialog. Other platforms only show the end image as the video background.
                        if("yike".equalsIgnoreCase(AdManager.getInstance().getJointConfig().getPlatform())) {
                            if (!TextUtils.isEmpty(adBean.video.ext.endhtml)) {
                                // Any earlier card is dismissed so only one stays open.
                                if (endCard != null) {
                                    endCard.dismiss();
                                    endCard = null;
                                }

                                endCard = new AdDetailDialog();
                                endCard.show(context, adBean, 0, new AdDetailDialog.DetailListener() {
                                    @Override
                                    public void onContentClick() {
                                        if (adBean.adActionType == 2) {
                                            installApp(context);
                                        } else {
                                            Uri uri = Uri.parse(adBean.video.ext.endurl);
                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                            if (intent.resolveActivity(context.getPackageManager()) != null) {
                                                context.startActivity(intent);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCloseClick() {

                                    }
                                });
                            } else if (!TextUtils.isEmpty(adBean.video.ext.endurl)) {
                                Uri uri = Uri.parse(adBean.video.ext.endurl);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                if (intent.resolveActivity(context.getPackageManager()) != null) {
                                    context.startActivity(intent);
                                }
                            } else if (!TextUtils.isEmpty(adBean.video.ext.endimgurl)) {
                                if (endCard != null) {
                                    endCard.dismiss();
                                    endCard = null;
                                }

                                endCard = new AdDetailDialog();
                                endCard.show(context, adBean, 0, new AdDetailDialog.DetailListener() {
                                    @Override
                                    public void onContentClick() {
                                        if (adBean.adActionType == 2) {
                                            installApp(context);
                                        } else {
                                            Uri uri = Uri.parse(adBean.alternateClickUrl);
                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                            if (intent.resolveActivity(context.getPackageManager()) != null) {
                                                context.startActivity(intent);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCloseClick() {

                                    }
                                });
                            }
                        }
                        else {
                            if(!TextUtils.isEmpty(adBean.video.ext.endimgurl)) {
                                Glide.with(context).load(adBean.video.ext.endimgurl).into(new SimpleTarget<Drawable>() {
                                    @Override
                                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                        videoView.setBackground(resource);
                                    }
                                });
                            }
                        }

                        completeCount++;

                        playState = 3;

                        isPlaying = false;
                        isPaused = false;
                        isCompleted = true;
                    }
                });
            }
        });

        // Per-bind state is set before start. onPrepared fires later and overwrites duration and
        // remainingTime.
        completeCount = 0;
        playState = 1;

        // Provisional until onPrepared supplies the player's duration.
        remainingTime = duration;

        isPlaying = true;
        videoView.start();

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer player, int what, int extra) {
                if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                    ToastUtil.showCentered(context, "网络服务错误");
                } else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                    if (extra == MediaPlayer.MEDIA_ERROR_IO) {
                        ToastUtil.showCentered(context, "网络文件错误");
                    } else if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                        ToastUtil.showCentered(context, "网络超时");
                    }
                }

                if (listener != null)
                    listener.onMessage("广告播放错误");

                // Returning false leaves the error to VideoView's own handling once the message
                // has been sent.
                return false;
            }
        });

        videoView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A tap while playing saves the remaining time, pauses and opens the ad. A tap
                // while stopped restarts the countdown from the saved time and resumes.
                if(videoView.isPlaying()) {
                    Log.i("VideoView", "getCurrentPosition:" + videoView.getCurrentPosition());

                    // For example, 30000 - 18000 = 12000 ms left.
                    remainingTime = duration - videoView.getCurrentPosition();

                    if(countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    isPaused = true;

                    videoView.pause();

                    openAd(context);
                } else {
                    videoView.setBackground(null);

                    if(countDownTimer != null) {
                        countDownTimer.cancel();
                    }

                    startCountdown(remainingTime);

                    videoView.start();
                    isPaused = false;
                }

                // Sent for either kind of tap, but only the first time per reset.
                reportVideoClick();
            }
        });

        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if(what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    Log.d("videoView", "onInfo  = start ");
                } else if(what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    Log.d("videoView", "onInfo  = end ");
                }


                return false;
            }
        });

        if (adBean.video.ext == null) {
            endCardLayout.setVisibility(View.GONE);
        } else {
            TextView titleTV = view.findViewById(99991);
            String title = adBean.video.title;
            // Title, description and icon prefer the video's values, then the end-card values. The
            // icon falls back further to the app icon.
            if (TextUtils.isEmpty(title))
                title = adBean.video.ext.endtitle;
            titleTV.setText(title);

            TextView descTV = view.findViewById(99992);
            String desc = adBean.video.desc;
            if (TextUtils.isEmpty(desc))
                desc = adBean.video.ext.enddesc;
            descTV.setText(desc);

            ImageView endIconIV = view.findViewById(99990);

            String iconUrl = adBean.video.iconurl;
            if(TextUtils.isEmpty(iconUrl))
                iconUrl = adBean.video.ext.endiconurl;
            if(TextUtils.isEmpty(iconUrl))
                iconUrl = adBean.dappIconUrl;

            Glide.with(context).load(iconUrl).into(endIconIV);

            linkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if("yike".equalsIgnoreCase(AdManager.getInstance().getJointConfig().getPlatform())) {
                        // With adActionType 2 the button goes straight to installApp. Otherwise a
                        // detail dialog in URL mode is shown first.
                        if (adBean.adActionType == 2) {
                            installApp(context);
                        } else {
                            endCard = new AdDetailDialog();
                            endCard.show(context, adBean, AdDetailDialog.MODE_URL, new AdDetailDialog.DetailListener() {
                                @Override
                                public void onContentClick() {
                                    if (adBean.adActionType == 2) {
                                        installApp(context);
                                    } else {
                                        Uri uri = Uri.parse(adBean.alternateClickUrl);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                                            context.startActivity(intent);
                                        }
                                    }
                                }

                                @Override
                                public void onCloseClick() {

                                }
                            });
                        }
                    }
                    else {
                        new VideoEndDialog().show(context,
                                adBean,
                                new VideoEndDialog.VideoEndListener() {
                                    @Override
                                    public void onButtonClick() {
                                        if (adBean.adActionType == 2) {
                                            installApp(context);
                                        } else {
                                            Uri uri = Uri.parse(adBean.alternateClickUrl);
                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                            if (intent.resolveActivity(context.getPackageManager()) != null) {
                                                context.startActivity(intent);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCloseClick() {

                                    }
                                });
                    }
                }
            });
        }

        reportVideoExpose();
    }

    /**
     * Base substitutions run first, then the video macros are filled. __BEGINTIME__ is always 0
     * and __FIRST_FRAME__ always 1. __LAST_FRAME__ is 1 only when the current time equals the
     * duration: reportComplete passes (duration, duration) and gets 1, while reportMidpoint passes
     * the position and gets 0.
     */
    public String replaceMacros(String url, long videoDuration, long videoCurPlayTime, int playState) {
        String processingUrl = replaceMacros(url);
        if (processingUrl.contains("__DURATION__")) {
            try {
                processingUrl = processingUrl.replace("__DURATION__", String.valueOf(videoDuration));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (processingUrl.contains("__BEGINTIME__")) {
            try {
                processingUrl = processingUrl.replace("__BEGINTIME__", "0");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (processingUrl.contains("__ENDTIME__")) {
            try {
                processingUrl = processingUrl.replace("__ENDTIME__", String.valueOf(videoCurPlayTime));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (processingUrl.contains("__FIRST_FRAME__")) {
            try {
                processingUrl = processingUrl.replace("__FIRST_FRAME__", "1");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (processingUrl.contains("__LAST_FRAME__")) {
            try {
                if (videoCurPlayTime == videoDuration) {
                    processingUrl = processingUrl.replace("__LAST_FRAME__", "1");
                } else {
                    processingUrl = processingUrl.replace("__LAST_FRAME__", "0");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (processingUrl.contains("__SCENE__")) {
            try {
                processingUrl = processingUrl.replace("__SCENE__", "4");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (processingUrl.contains("__TYPE__")) {
            try {
                processingUrl = processingUrl.replace("__TYPE__", String.valueOf(playState));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (processingUrl.contains("__BEHAVIOR__")) {
            try {
                processingUrl = processingUrl.replace("__BEHAVIOR__", "1");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (processingUrl.contains("__STATUS__")) {
            try {
                processingUrl = processingUrl.replace("__STATUS__", "0");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return processingUrl;
    }

    @Override
    public void openAd(Context context) {
        if(!TextUtils.isEmpty(adBean.clickUrl)) {
            try{
                // clickUrl is parsed as an intent URI. A malformed one lands in the catch and
                // nothing is opened.
                Intent intent = Intent.parseUri(adBean.clickUrl, 0);
                // The browsable category and the cleared component and selector limit the parsed
                // intent to activities reachable from a link, not a component named inside the
                // URI.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                if(intent.resolveActivity(context.getPackageManager()) != null) {
                    // setFlags replaces any flags the URI carried.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    // If nothing handles the parsed intent, alternateClickUrl is opened in a
                    // viewer instead.
                    Uri uri = Uri.parse(adBean.alternateClickUrl);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    if(it.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(it);
                    }
                }
            }catch(Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without a clickUrl, adActionType 2 installs or opens the app, and anything else
            // opens alternateClickUrl.
            if(adBean.adActionType == 2) {
                installApp(context);
            } else {
                Uri uri = Uri.parse(adBean.alternateClickUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if(intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * When the video is stopped, this schedules VIDEO_RESUME and marks the view paused, so that
     * the seek it triggers restarts playback, the countdown and the progress timer.
     */
    public void resume() {
        if (videoView != null) {
            if (!videoView.isPlaying()) {
                handler.sendEmptyMessageDelayed(VIDEO_RESUME, 10);

                // Set in this call, before the delayed message is handled, so onSeekComplete sees
                // a resume.
                isPaused = true;

                // The mute state is reapplied from the checkbox after the player comes back.
                CheckBox checkBox = rootView.findViewById(99989);
                if(checkBox != null) {
                    if(checkBox.isChecked()) {
                        setVolume(0F, videoView);
                        checkBox.setButtonDrawable(MResource.getIdByName(context, "R.drawable.leto_voice_close"));
                    } else {
                        setVolume(1.0F, videoView);
                        checkBox.setButtonDrawable(MResource.getIdByName(context, "R.drawable.leto_voice_open"));
                    }
                }
            } else {
                // While already playing, this only loads the end image as the background.
                if (!TextUtils.isEmpty(adBean.video.ext.endimgurl)) {
                    Glide.with(context).load(adBean.video.ext.endimgurl).into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            videoView.setBackground(resource);
                        }
                    });
                }
            }
        }
    }

    /**
     * Acts only while playing. By then onPrepared has created both timers that are cancelled here.
     */
    public void pause() {
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            countDownTimer.cancel();

            isPaused = true;

            progressTimer.cancel();
            progressTimer.purge();
        }
    }

    public boolean isPlayingVideo() {
        if(videoView != null) {
            return videoView.isPlaying();
        }

        return false;
    }

    static final int VIDEO_MSG = 10081;
    static final int VIDEO_RESUME = 10082;
    static final int TIME_OVER = 10083;
    static final int TIME_TICK = 10084;

    /**
     * Built with the default constructor, so it handles messages on the Looper of the thread that
     * created the instance. Timer and countdown messages all land there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VIDEO_MSG:
                    if (videoView != null) {
                        int position = videoView.getCurrentPosition();

                        Log.d("videoView", "VIDEO_MSG   duration： " + position);

                        // Position below the duration excludes the very end. Clearing isPlaying
                        // stops further checks until a start or resume sets it again.
                        if(position >= halfDuration && position < duration && isPlaying) {
                            reportMidpoint(position);

                            isPlaying = false;
                        }
                    }
                    break;

                case VIDEO_RESUME:
                    if(videoView != null) {
                        Log.d("videoView", "seekTo " + remainingTime + "###############");
                        // With nothing saved, playback restarts from 0 directly and reports start.
                        // It does not go through the isPaused seek path.
                        if(remainingTime == 0) {
                            videoView.seekTo(0);
                            videoView.start();
                            isPlaying = true;

                            reportStart();
                        } else {
                            // For example, duration 30000 with remaining 12000 seeks to 18000. A
                            // negative result is clamped to 0.
                            int ct = (int)duration - (int)remainingTime;
                            if(ct < 0) {
                                ct = 0;
                            }

                            videoView.seekTo(ct);
                        }
                    }
                    break;

                case TIME_TICK:
                        // Whole seconds, truncated: 12999 ms shows "12s".
                        int count = (int) msg.obj;
                        if (countdownText != null) {
                            countdownText.setText(count + "s");
                        }
                    break;

                // When the countdown ends, the countdown label gives way to the close label.
                case TIME_OVER:
                        if (countdownText != null) {
                            countdownText.setVisibility(View.GONE);
                        }
                        if(closeText != null) {
                            closeText.setVisibility(View.VISIBLE);
                        }
                    break;
            }
        }
    };

    /**
     * The parameter shadows the duration field and is the number of milliseconds to count down.
     * Any running countdown is cancelled first so only one updates remainingTime.
     */
    public void startCountdown(long duration) {
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }

        countDownTimer = new CountDownTimer(duration, 1000) {

            public void onTick(long millisUntilFinished) {
                // Saved so that a pause or tap can resume from this point.
                remainingTime = millisUntilFinished;

                int remainTime = (int)(millisUntilFinished / 1000);
                Log.d("jdoe", "======remainTime=====" + remainTime);

                Message m = new Message();
                m.what = TIME_TICK;
                m.obj = remainTime;
                handler.sendMessage(m);
            }

            public void onFinish() {
                remainingTime = 0;

                handler.sendEmptyMessageDelayed(TIME_OVER, 0);
            }
        };

        countDownTimer.start();
    }

    @Override
    public long getDownloadId() {
        return downloadId2;
    }

    @Override
    public void setDownloadId(long downloadId) {
        downloadId2 = downloadId;
    }

    /**
     * If the package is installed, it is opened and reported as opened. Otherwise the APK in the
     * external downloads folder, named by the MD5 of alternateClickUrl, is installed only if its
     * length equals dappSize exactly, and is downloaded again otherwise. A non-zero downloadId2
     * blocks a second download until reportDownloaded clears it.
     */
    public void installApp(Context context) {
        if(!TextUtils.isEmpty(adBean.dappPkgName)) {
            if(BaseAppUtil.isInstallApp(context, adBean.dappPkgName)) {
                BaseAppUtil.openAppByPackageName(context, adBean.dappPkgName);

                reportOpened();
            } else {
                File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), MD5.md5(adBean.alternateClickUrl));
                if(file.exists()) {
                    if(adBean.dappSize == file.length()) {
                        BaseAppUtil.installApk(context, file);
                    } else {
                        if(downloadId2 == 0) {
                            downloadId2 = BaseAppUtil.downloadApk(context, adBean.alternateClickUrl, adBean.dappName);

                            reportDownloadStart();
                        }
                    }
                } else {
                    if(downloadId2 == 0) {
                        downloadId2 = BaseAppUtil.downloadApk(context, adBean.alternateClickUrl, adBean.dappName);

                        reportDownloadStart();
                    }
                }
            }
        } else {
            // Without a package name the installed check is skipped. The file logic is the same.
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), MD5.md5(adBean.alternateClickUrl));
            if(file.exists()) {
                if(adBean.dappSize == file.length()) {
                    BaseAppUtil.installApk(context, file);
                } else {
                    if(downloadId2 == 0) {
                        downloadId2 = BaseAppUtil.downloadApk(context, adBean.alternateClickUrl, adBean.dappName);

                        reportDownloadStart();
                    }
                }
            } else {
                if(downloadId2 == 0) {
                    downloadId2 = BaseAppUtil.downloadApk(context, adBean.alternateClickUrl, adBean.dappName);

                    reportDownloadStart();
                }
            }
        }
    }

    /**
     * Sends the exposure URLs, the play monitor URLs with current time 0, and the mgc exposure
     * URL, once per reset.
     */
    public void reportVideoExpose() {
        if(exposeReported) {
            return;
        }

        if(adBean.exposeReportUrls != null && adBean.exposeReportUrls.size() > 0)
        {
            for (List<String> value : adBean.exposeReportUrls.values()) {
                for (int i = 0; i < value.size(); i++) {
                    System.out.println("Value = " + value.get(i));
                    String url = replaceMacros(value.get(i));
                    DotManager.getInstance(context).reportDot(url, null);
                }
            }
        }

        for(String url : playMonitorUrls)
        {
            String reportUrl = replaceMacros(url, duration, 0, playState);
            DotManager.getInstance(context).reportDot(reportUrl, this);
        }

        if(!TextUtils.isEmpty(adBean.mgcExposeReportUrl)) {
            DotManager.getInstance(context).reportDot(adBean.mgcExposeReportUrl, null);
        }

        exposeReported = true;
    }

    public void reportStart() {
        if(startReported) {
            return;
        }

        // On "yike", the expose URLs are sent again at each milestone with play_percent appended
        // after "&", so they need an existing query string. Empty results are skipped.
        if("yike".equalsIgnoreCase(AdManager.getInstance().getJointConfig().getPlatform())) {
            if (adBean.exposeReportUrls != null && adBean.exposeReportUrls.size() > 0) {
                for (List<String> value : adBean.exposeReportUrls.values()) {
                    for (int i = 0; i < value.size(); i++) {
                        System.out.println("Value = " + value.get(i));
                        String url = replaceMacros(value.get(i));
                        if (!TextUtils.isEmpty(url)) {
                            DotManager.getInstance(context).reportDot(url + "&play_percent=0.0", null);
                        }
                    }
                }
            }
        }
        else if (!exposeReported) {
            // On other platforms, the expose URLs go out here only if reportVideoExpose has not
            // run.
            if (adBean.exposeReportUrls != null && adBean.exposeReportUrls.size() > 0) {
                for (List<String> value : adBean.exposeReportUrls.values()) {
                    for (int i = 0; i < value.size(); i++) {
                        System.out.println("Value = " + value.get(i));
                        String url = replaceMacros(value.get(i));
                        DotManager.getInstance(context).reportDot(url, null);
                    }
                }
            }
        }

        for(String url : startUrls)
        {
            String reportUrl = replaceMacros(url, duration, 0, playState);
            DotManager.getInstance(context).reportDot(reportUrl, this);
        }

        startReported = true;
    }

    public void reportMidpoint(long position) {
        if(midReported) {
            return;
        }

        if("yike".equalsIgnoreCase(AdManager.getInstance().getJointConfig().getPlatform())) {
            if (adBean.exposeReportUrls != null && adBean.exposeReportUrls.size() > 0) {
                for (List<String> value : adBean.exposeReportUrls.values()) {
                    for (int i = 0; i < value.size(); i++) {
                        System.out.println("Value = " + value.get(i));
                        String url = replaceMacros(value.get(i));
                        if (!TextUtils.isEmpty(url)) {
                            DotManager.getInstance(context).reportDot(url + "&play_percent=0.5", null);
                        }
                    }
                }
            }
        }
        else if (!exposeReported) {
            if (adBean.exposeReportUrls != null && adBean.exposeReportUrls.size() > 0) {
                for (List<String> value : adBean.exposeReportUrls.values()) {
                    for (int i = 0; i < value.size(); i++) {
                        System.out.println("Value = " + value.get(i));
                        String url = replaceMacros(value.get(i));
                        DotManager.getInstance(context).reportDot(url, null);
                    }
                }
            }
        }

        for(String url : midUrls)
        {
            String reportUrl = replaceMacros(url, duration, position, playState);
            DotManager.getInstance(context).reportDot(reportUrl, this);
        }

        midReported = true;
    }

    public void reportComplete() {
        if(completeReported) {
            return;
        }

        if("yike".equalsIgnoreCase(AdManager.getInstance().getJointConfig().getPlatform())) {
            if (adBean.exposeReportUrls != null && adBean.exposeReportUrls.size() > 0) {
                for (List<String> value : adBean.exposeReportUrls.values()) {
                    for (int i = 0; i < value.size(); i++) {
                        System.out.println("Value = " + value.get(i));
                        String url = replaceMacros(value.get(i));
                        if (!TextUtils.isEmpty(url)) {
                            DotManager.getInstance(context).reportDot(url + "&play_percent=1.0", null);
                        }
                    }
                }
            }
        }
        else if (!exposeReported) {
            if (adBean.exposeReportUrls != null && adBean.exposeReportUrls.size() > 0) {
                for (List<String> value : adBean.exposeReportUrls.values()) {
                    for (int i = 0; i < value.size(); i++) {
                        System.out.println("Value = " + value.get(i));
                        String url = replaceMacros(value.get(i));
                        DotManager.getInstance(context).reportDot(url, null);
                    }
                }
            }
        }

        for(String url : completeUrls)
        {
            // Passing the duration as the current time makes __LAST_FRAME__ 1.
            String reportUrl = replaceMacros(url, duration, duration, playState);
            DotManager.getInstance(context).reportDot(reportUrl, this);
        }

        completeReported = true;
    }

    public void reportVideoClick() {
        if(clickReported) {
            return;
        }

        if(adBean.clickReportUrls != null && adBean.clickReportUrls.size() > 0)
        {
            for(int i = 0; i < adBean.clickReportUrls.size(); i++)
            {
                System.out.println("Value = " + adBean.clickReportUrls.get(i));
                String url = replaceMacros(adBean.clickReportUrls.get(i));
                DotManager.getInstance(context).reportDot(url, null);
            }
        }

        for(String url : clickUrls) {
            // Click reports use the duration for both times, whenever the tap happened.
            String reportUrl = replaceMacros(url, duration, duration, playState);
            DotManager.getInstance(context).reportDot(reportUrl, this);
        }

        if(!TextUtils.isEmpty(adBean.mgcClickReportUrl)) {
            DotManager.getInstance(context).reportDot(adBean.mgcClickReportUrl, null);
        }

        clickReported = true;
    }

    @Override
    public void reportDownloaded() {
        if(downloadedReported) {
            return;
        }

        if (adBean != null && adBean.dappDownloadedReportUrls != null && adBean.dappDownloadedReportUrls.size() > 0) {
            for(String url : adBean.dappDownloadedReportUrls)
            {
                String reportUrl = replaceMacros(url, duration, duration, playState);
                DotManager.getInstance(context).reportDot(reportUrl, this);
            }

            // Set only when URLs existed, so a later call tries again otherwise.
            downloadedReported = true;
        }

        // Cleared in every case so that installApp can start another download.
        downloadId2 = 0;
    }

    @Override
    public void reportDownloadStart() {
        if(downloadStartReported) {
            return;
        }

        if (adBean != null && adBean.dappStartDownloadReportUrls != null && adBean.dappStartDownloadReportUrls.size() > 0) {
            for(String url : adBean.dappStartDownloadReportUrls)
            {
                String reportUrl = replaceMacros(url, duration, duration, playState);
                DotManager.getInstance(context).reportDot(reportUrl, this);
            }

            downloadStartReported = true;
        }
    }

    @Override
    public void reportOpened() {
        if(openedReported) {
            return;
        }

        if (adBean != null && adBean.dappOpenedReportUrls != null && adBean.dappOpenedReportUrls.size() > 0) {
            for(String url : adBean.dappOpenedReportUrls)
            {
                String reportUrl = replaceMacros(url, duration, duration, playState);
                DotManager.getInstance(context).reportDot(reportUrl, this);
            }

            openedReported = true;
        }
    }

    @Override
    public void reportInstalled() {
        if(installedReported) {
            return;
        }

        if(adBean != null && adBean.dappInstalledReportUrls != null && adBean.dappInstalledReportUrls.size() > 0) {
            for(String url : adBean.dappInstalledReportUrls)
            {
                String reportUrl = replaceMacros(url, duration, duration, playState);
                DotManager.getInstance(context).reportDot(reportUrl, this);
            }

            installedReported = true;
        }
    }

    /**
     * Clears the once-only report flags, the download id and the progress timer for the next ad.
     * The countdown and remainingTime are left as they are.
     */
    @Override
    public void reset() {
        isPlaying = false;
        isPaused = false;
        isCompleted = false;
        downloadId2 = 0;
        clickReported = false;
        startReported = false;
        midReported = false;
        completeReported = false;
        exposeReported = false;
        downloadedReported = false;
        downloadStartReported = false;
        installedReported = false;
        openedReported = false;

        if(progressTimer != null) {
            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;
        }
    }

    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
    }
}
