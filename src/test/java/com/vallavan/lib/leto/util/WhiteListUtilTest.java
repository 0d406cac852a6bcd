/*
 * Exercises WhiteListUtil's channel check. The check looks up the user's city through a list of
 * lookup URLs, fetches the blacklist from the backend, and tells an IBlackListListener whether the
 * channel is blocked for that city or during a blacklisted time window. Answers are collected as
 * strings in heard: true or false for a decision, or the message for a failure. Each check waits
 * until the first answer arrives.
 */
package com.vallavan.lib.leto.util;

import android.content.Context;

import com.google.gson.Gson;
import com.pelnefen.game.base.TestBackend;
import com.pelnefen.game.base.bean.WhiteListBean;
import com.pelnefen.game.base.db.SP;
import com.vallavan.lib.leto.listener.IBlackListListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.Backend;

import static com.pelnefen.game.base.TestBackend.await;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WhiteListUtilTest {
    /**
     * Shared by the listener and check, and cleared before each check, so index 0 is always that
     * check's answer.
     */
    private final List<String> heard = new ArrayList<>();
    private final IBlackListListener listener = new IBlackListListener() {
        public void inBlackList(boolean blocked) {
            heard.add(String.valueOf(blocked));
        }

        public void onFail(String code, String msg) {
            heard.add(msg);
        }
    };

    private String check(String channel) throws Exception {
        heard.clear();
        WhiteListUtil.checkChannel(RuntimeEnvironment.getApplication(), channel, listener);
        // The answer can come later than the call, so await polls until the listener has heard
        // something.
        await(() -> heard.size() > 0);
        return heard.get(0);
    }

    @Test
    public void checkChannel_blocksAChannelListedForTheUsersCity() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Backend backend = TestBackend.start();
        SP.init(context);
        // Downloads are counted before the checks so that earlier requests don't count. Three
        // checks add exactly one, so the list is fetched once and reused.
        long downloads = backend.requests.stream().filter(r -> r.startsWith("/blacklist.json")).count();
        // store_a is listed for the city the backend reports; store_b and store_c are not.
        assertEquals("true", check("store_a"));
        assertEquals("false", check("store_b"));
        assertEquals("false", check("store_c"));
        assertEquals(downloads + 1, backend.requests.stream().filter(r -> r.startsWith("/blacklist.json")).count());
    }

    @Test
    public void anUnreachableLookupService_passesOnToTheNext_andAfterTheLastTheListenerHearsTheFailure() throws Exception {
        Backend backend = TestBackend.start();
        SP.init(RuntimeEnvironment.getApplication());
        // Port 1 on the loopback address refuses connections, so this lookup fails at once.
        String refused = "http://127.0.0.1:1/ip";
        // cityApiUrls is static and replaced per case. With only the refused URL, the listener
        // hears the failure message.
        WhiteListUtil.cityApiUrls = new String[]{refused};
        assertEquals("IP查询异常", check("store_a"));
        WhiteListUtil.cityApiUrls = new String[]{refused, backend.url() + "/ip"};
        // With a working URL after the refused one, the check falls through to it, so the backend
        // sees exactly one more /ip request.
        long lookups = backend.requests.stream().filter(r -> r.startsWith("/ip")).count();
        check("store_a");
        assertEquals(lookups + 1, backend.requests.stream().filter(r -> r.startsWith("/ip")).count());
    }

    @Test
    public void insideTheBlackTimeEveryChannelIsBlocked() {
        // Today's week index puts the current day inside the black time window.
        String today = String.valueOf(WhiteListUtil.getWeekIndex());
        String list = "{\"blacklist\":[{\"channel\":\"store_a\",\"area\":[\"Suzhou\"]}],\"blacktime\":{\"week\":[%s],\"starttime\":\"%s\",\"endtime\":\"23:59\"}}";
        heard.clear();
        // First case: today falls in a window starting at 0:00, so store_b is blocked even in an
        // unlisted city. Second case: an empty week list leaves it unblocked. Third case: a start
        // of 24:00 leaves now outside the window, yet store_a in Suzhou is still blocked by the
        // channel list.
        WhiteListUtil.checkBlackList("store_b", "Hangzhou", new Gson().fromJson(String.format(list, today, "0:00"), WhiteListBean.class), listener);
        WhiteListUtil.checkBlackList("store_b", "Hangzhou", new Gson().fromJson(String.format(list, "", "0:00"), WhiteListBean.class), listener);
        WhiteListUtil.checkBlackList("store_a", "Suzhou", new Gson().fromJson(String.format(list, today, "24:00"), WhiteListBean.class), listener);
        assertEquals("[true, false, true]", heard.toString());
    }
}
