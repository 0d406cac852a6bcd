package com.pelnefen.game.base.bean;

import android.support.annotation.Keep;

import java.util.List;

/**
 * The channel blacklist that blacklist/index answers, cached by GameUtil under WHITE_LIST: the
 * channels blocked in some cities, and a weekly time range when everything is blocked.
 */
@Keep
public class WhiteListBean {
    private String version;
    private BlacktimeBean blacktime;
    /**
     * Any of these is null when the reply leaves it out, as Gson leaves missing fields unset.
     */
    private List<BlacklistBean> blacklist;

    public String getVersion() {
        return version;
    }

    public BlacktimeBean getBlacktime() {
        return blacktime;
    }

    public List<BlacklistBean> getBlacklist() {
        return blacklist;
    }

    @Keep
    public static class BlacklistBean {
        private String channel;
        /**
         * Each entry blocks one channel only in the areas listed.
         */
        private List<String> area;

        public String getChannel() {
            return channel;
        }

        public List<String> getArea() {
            return area;
        }
    }

    /**
     * Week days 1 (Monday) to 7 (Sunday); times "HH:mm".
     */
    @Keep
    public static class BlacktimeBean {
        private List<Integer> week;
        private String starttime;
        /**
         * Kept as "HH:mm" text; zero-padded times sort right as strings, e.g. "09:30" before
         * "18:00".
         */
        private String endtime;

        public List<Integer> getWeek() {
            return week;
        }

        public String getStarttime() {
            return starttime;
        }

        public String getEndtime() {
            return endtime;
        }
    }
}
