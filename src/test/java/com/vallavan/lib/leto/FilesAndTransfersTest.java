package com.vallavan.lib.leto;

import com.pelnefen.game.base.TestBackend;
import com.pelnefen.game.base.util.FileUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;
import standin.Backend;

import static com.pelnefen.game.base.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class FilesAndTransfersTest {
    /**
     * Kept so tests can build request URLs with backend.url().
     */
    private Backend backend;
    private GameScreen screen;
    /**
     * The game's own storage: temp/ and source/ sit beneath it, and the tests inspect files there
     * directly instead of through the APIs.
     */
    private File gameDir;

    @Before
    public void setUp() throws Exception {
        // The backend must be running before the game is opened, because opening fetches the
        // game's info and package from it.
        backend = TestBackend.start();
        screen = GameScreen.open("1001");
        gameDir = new File(screen.activity.getFilesDir(), "leto/1001");
    }

    private String temp(String name, String text) {
        FileUtil.writeFile(new File(gameDir, "temp/" + name), text, "utf-8", false);
        return "wdtmp://" + name;
    }

    /**
     * Events come back in the order their scripts were sent, so the last entry is the newest. It
     * throws on an empty list, which is why each await checks the size before calling it.
     */
    private JSONObject last(String event) throws Exception {
        List<JSONObject> events = screen.events(event);
        return events.get(events.size() - 1);
    }

    @Test
    public void savedFiles_saveListDescribeDigestRemove_andPathsOutsideTheGameAreRefused() throws Exception {
        // With no filePath given, the runtime chooses the saved file's name.
        JSONObject saved = screen.call("saveFile", "{\"tempFilePath\":\"" + temp("score.txt", "42") + "\"}");
        String path = saved.getString("savedFilePath");
        // The chosen name is the same hex digest that getFileInfo reports by default further down,
        // followed by the temp file's .txt extension.
        assertEquals("wdfile://a1d0c6e83f027327d8461063f4ac58a6.txt", path);
        JSONArray list = screen.call("getSavedFileList", "{}").getJSONArray("fileList");
        assertEquals(path, list.getString(0));
        assertEquals(1, list.length());
        String file = "{\"filePath\":\"" + path + "\"";
        JSONObject info = screen.call("getSavedFileInfo", file + "}");
        // 2 because "42" is two bytes in UTF-8.
        assertEquals(2, info.getInt("size"));
        JSONObject md5 = screen.call("getFileInfo", file + "}");
        assertEquals("getFileInfo:ok", md5.getString("errMsg"));
        assertEquals(2, md5.getInt("size"));
        assertEquals("a1d0c6e83f027327d8461063f4ac58a6", md5.getString("digest"));
        // digestAlgorithm picks another hash over the same two bytes, so only the digest differs
        // from the default call.
        JSONObject sha1 = screen.call("getFileInfo", file + ",\"digestAlgorithm\":\"sha1\"}");
        assertEquals("92cfceb39d57d914ed8b14d0e37643de0797ae56", sha1.getString("digest"));
        assertEquals("removeSavedFile:ok", screen.call("removeSavedFile", file + "}").getString("errMsg"));
        // The list is empty again, so the one save above was the only saved file.
        assertEquals(0, screen.call("getSavedFileList", "{}").getJSONArray("fileList").length());

        // Both paths use .. to climb out of their folder: one reaches toward the game's source and
        // one leaves temp. Each is answered with fail rather than served.
        assertEquals("getFileInfo:fail", screen.call("getFileInfo", "{\"filePath\":\"wdfile://../source/index.html\"}").getString("errMsg"));
        assertEquals("saveFile:fail", screen.call("saveFile", "{\"tempFilePath\":\"wdtmp://../../../../x\"}").getString("errMsg"));
    }

    @Test
    public void savedFiles_aFailedCopyOrAMissingFileAnswersFail() throws Exception {
        String temp = temp("score.txt", "42");
        assertEquals("saveFile:ok", screen.call("saveFile", "{\"tempFilePath\":\"" + temp + "\",\"filePath\":\"wdfile://saves/a.txt\"}").getString("errMsg"));
        // Copying onto the path that is now the saves directory cannot succeed, and the runtime
        // answers fail.
        assertEquals("saveFile:fail", screen.call("saveFile", "{\"tempFilePath\":\"" + temp + "\",\"filePath\":\"wdfile://saves\"}").getString("errMsg"));
        // One missing path is used for removal and for both info calls, and each of them answers
        // fail.
        String missing = "{\"filePath\":\"wdfile://missing.txt\"}";
        assertEquals("removeSavedFile:fail", screen.call("removeSavedFile", missing).getString("errMsg"));
        assertEquals("getFileInfo:fail", screen.call("getFileInfo", missing).getString("errMsg"));
        assertEquals("getSavedFileInfo:fail", screen.call("getSavedFileInfo", missing).getString("errMsg"));
    }

    @Test
    public void downloadFile_fetchesIntoATempFileWithProgress_andAnAbortedOneIsNotASuccess() throws Exception {
        // The backend serves the game's package, so this download succeeds without a mock server.
        JSONObject r = screen.call("downloadFile", "{\"url\":\"" + backend.url() + "/packages/1001.zip\"}");
        assertEquals("downloadFile:ok", r.getString("errMsg"));
        assertEquals(200, r.getInt("statusCode"));
        String tempPath = r.getString("tempFilePath");
        // The temp name is word characters plus the source URL's .zip extension.
        assertTrue(tempPath, tempPath.matches("wdtmp://\\w+\\.zip"));
        // Progress events can arrive after the result, so the test waits until the newest one
        // reports 100.
        await(() -> screen.events("onDownloadProgressUpdate").size() > 0 && last("onDownloadProgressUpdate").getInt("progress") == 100);
        // Stripping the scheme gives the file's name inside temp/.
        long size = new File(gameDir, "temp/" + tempPath.substring("wdtmp://".length())).length();
        assertTrue(size > 0);
        // The final progress count must equal the bytes actually on disk.
        assertEquals(size, last("onDownloadProgressUpdate").getLong("totalBytesWritten"));

        MockWebServer server = new MockWebServer();
        // 64 KiB sent at 4096 bytes per second takes about 16 seconds, so the download is still
        // running when it is aborted.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[64 * 1024])).throttleBody(4096, 1, TimeUnit.SECONDS));
        try {
            // This baseline makes the wait below count only progress from this download.
            int before = screen.events("onDownloadProgressUpdate").size();
            // send rather than call, because the result only arrives once the download ends or is
            // aborted.
            String id = screen.send("downloadFile", "{\"url\":\"" + server.url("/big.bin") + "\"}");
            await(() -> screen.events("onDownloadProgressUpdate").size() > before);
            // The abort call takes no task id. The pending download's result then fails with the
            // cancel message checked next.
            assertEquals("downloadFile_abort:ok", screen.call("downloadFile_abort", "{}").getString("errMsg"));
            assertEquals("downloadFile:fail 下载任务取消", screen.result(id).getString("errMsg"));
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void downloadFile_aBodyCutOffOrAnAbortedChunkedOneIsNotASuccess() throws Exception {
        MockWebServer server = new MockWebServer();
        // Queue order matters: the first request gets a body cut off mid-stream, which must not be
        // reported as ok.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[64 * 1024])).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        // The second response is chunked, with no length up front, and throttled, so abort is also
        // checked on a body of unknown size.
        server.enqueue(new MockResponse().setChunkedBody(new Buffer().write(new byte[64 * 1024]), 4096).throttleBody(4096, 1, TimeUnit.SECONDS));
        try {
            // A call is enough here, since the cut-off response ends the request quickly.
            assertEquals("downloadFile:fail", screen.call("downloadFile", "{\"url\":\"" + server.url("/cut.bin") + "\"}").getString("errMsg"));

            int before = screen.events("onDownloadProgressUpdate").size();
            String id = screen.send("downloadFile", "{\"url\":\"" + server.url("/chunked.bin") + "\"}");
            await(() -> screen.events("onDownloadProgressUpdate").size() > before);
            assertEquals("downloadFile_abort:ok", screen.call("downloadFile_abort", "{}").getString("errMsg"));
            assertEquals("downloadFile:fail 下载任务取消", screen.result(id).getString("errMsg"));
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void uploadFile_postsTheFileWithItsFields_andAnAbortedOneFails() throws Exception {
        // The shared prefix ends at "url":, so each upload appends a quoted URL and the closing
        // brace.
        String params = "{\"filePath\":\"" + temp("save.dat", "hello") + "\",\"name\":\"file\",\"formData\":{\"level\":\"3\"},\"url\":";
        JSONObject r = screen.call("uploadFile", params + "\"" + backend.url() + "/upload\"}");
        assertEquals("uploadFile:ok", r.getString("errMsg"));
        assertEquals(200, r.getInt("statusCode"));
        // The backend reports the form fields it received and the file under its field name, with
        // size 5 for "hello".
        assertEquals("{\"fields\":{\"level\":\"3\"},\"files\":{\"file\":{\"filename\":\"save.dat\",\"size\":5}}}",
                r.getJSONObject("data").toString());
        // Upload progress, like download progress, may come after the result, so the test waits
        // for 100.
        await(() -> screen.events("onUploadProgressUpdate").size() > 0 && last("onUploadProgressUpdate").getInt("progress") == 100);

        MockWebServer server = new MockWebServer();
        // NO_RESPONSE reads the request but never answers, so the upload stays pending until it is
        // aborted.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        try {
            String id = screen.send("uploadFile", params + "\"" + server.url("/upload") + "\"}");
            // Waiting until the request reaches the server ensures the abort hits a running
            // upload.
            await(() -> server.getRequestCount() > 0);
            assertEquals("UploadTask_abort:ok", screen.call("UploadTask_abort", "{}").getString("errMsg"));
            // An aborted upload fails with a plain fail, unlike the download's cancel message.
            assertEquals("uploadFile:fail", screen.result(id).getString("errMsg"));
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void uploadFile_aPlainTextReplyReachesTheGame() throws Exception {
        MockWebServer server = new MockWebServer();
        // A body that is not JSON.
        server.enqueue(new MockResponse().setBody("saved"));
        try {
            JSONObject r = screen.call("uploadFile", "{\"filePath\":\"" + temp("save.dat", "hello") + "\",\"name\":\"file\",\"url\":\"" + server.url("/upload") + "\"}");
            assertEquals("uploadFile:ok", r.getString("errMsg"));
            // A reply that is not JSON is passed through as a string rather than parsed.
            assertEquals("saved", r.getString("data"));
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void socket_opensSendsHearsAndCloses_hearsTheServersClose_andARefusedConnectionIsAnError() throws Exception {
        MockWebServer server = new MockWebServer();
        // The server echoes each text message prefixed with "echo ", and answers the client's
        // close with the same code and reason so the close handshake completes.
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                webSocket.send("echo " + text);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(code, reason);
            }
        }));
        // MockWebServer hands out an http URL; swapping the scheme gives the ws URL the game
        // connects to.
        String url = server.url("/game").toString().replace("http:", "ws:");
        // Left unclosed so that later calls can add data before the closing brace.
        String socket = "{\"url\":\"" + url + "\"";
        try {
            assertEquals("connectSocket:ok", screen.call("connectSocket", socket + "}").getString("errMsg"));
            await(() -> screen.events("onAppSocketOpen").size() > 0);
            // Socket events carry the socket's URL, and send and close are addressed by that same
            // URL.
            assertEquals(url, last("onAppSocketOpen").getString("url"));
            assertEquals("SocketTask_send:ok", screen.call("SocketTask_send", socket + ",\"data\":\"hi\"}").getString("errMsg"));
            await(() -> screen.events("onAppSocketMessage").size() > 0);
            assertEquals("echo hi", last("onAppSocketMessage").getString("data"));
            assertEquals("SocketTask_close:ok", screen.call("SocketTask_close", socket + "}").getString("errMsg"));
            await(() -> screen.events("onAppSocketClose").size() > 0);
            // 1000 is the WebSocket normal-closure code.
            assertEquals(1000, last("onAppSocketClose").getInt("code"));

            // The second connection is closed by the server as soon as it opens, with code 4000
            // and a reason.
            server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, okhttp3.Response response) {
                    webSocket.close(4000, "game over");
                }
            }));
            assertEquals("connectSocket:ok", screen.call("connectSocket", socket + "}").getString("errMsg"));
            // The count must exceed 1 because the first socket's close event is already recorded.
            await(() -> screen.events("onAppSocketClose").size() > 1);
            assertEquals(4000, last("onAppSocketClose").getInt("code"));
            assertEquals("game over", last("onAppSocketClose").getString("reason"));
        } finally {
            server.shutdown();
        }
        // The server is now shut down, so this connection is refused; only the error event is
        // checked, not the call's result.
        screen.call("connectSocket", socket + "}");
        await(() -> screen.events("onAppSocketError").size() > 0);
        assertEquals(url, last("onAppSocketError").getString("url"));
        // Still 2: the refused connection produced an error event but no close event.
        assertEquals(2, screen.events("onAppSocketClose").size());
    }

    @Test
    public void connectSocket_sendsTheGamesProtocolsAndHeaders() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
        }));
        try {
            String url = server.url("/game").toString().replace("http:", "ws:");
            screen.call("connectSocket", "{\"url\":\"" + url + "\",\"protocols\":[\"chat\",\"v2\"],\"header\":{\"X-Player\":\"p1\"}}");
            // Waits up to 10 seconds for the handshake request to reach the server.
            RecordedRequest handshake = server.takeRequest(10, TimeUnit.SECONDS);
            // The protocols list is sent as one header, joined with ", ".
            assertEquals("chat, v2", handshake.getHeader("Sec-WebSocket-Protocol"));
            assertEquals("p1", handshake.getHeader("X-Player"));
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void loadSubpackage_unzipsAndListsItsScripts_andTheUpdateCheckAnswers() throws Exception {
        JSONObject r = screen.call("loadSubpackage", "{\"name\":\"stage2\"}");
        assertEquals("loadSubpackage:ok", r.getString("errMsg"));
        // The script paths are relative to the game's source folder.
        assertEquals(new JSONArray().put("stage2/game.js").toString(), r.getJSONArray("scripts").toString());
        // The subpackage is unpacked under source/stage2.
        assertTrue(new File(gameDir, "source/stage2/levels.json").isFile());
        // Checked without waiting, so the 100 progress event must be recorded by the time the
        // result is heard.
        assertEquals(100, last("onLoadSubpackageProgressUpdate").getInt("progress"));
        // A subpackage the backend does not serve fails.
        assertEquals("loadSubpackage:fail", screen.call("loadSubpackage", "{\"name\":\"stage9\"}").getString("errMsg"));

        // The update check answers with an event rather than a result, so it is sent and the event
        // is awaited.
        screen.send("checkVersion", "{}");
        await(() -> screen.events("onAppCheckForUpdate").size() > 0);
        assertEquals(false, last("onAppCheckForUpdate").getBoolean("hasUpdate"));
        // With no update available, applying one fails.
        assertEquals("applyVersionUpdate:fail", screen.call("applyVersionUpdate", "{}").getString("errMsg"));
    }
}
