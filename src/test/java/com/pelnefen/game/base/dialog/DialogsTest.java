/*
 * Robolectric tests of two dialogs. DownloadProgressDialog is fed progress and completion
 * directly; it updates its own views and forwards each event to the listener it wraps. ErrorDialog
 * has its message and button text set before show, and its buttons act after.
 */
package com.pelnefen.game.base.dialog;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelnefen.game.base.listener.IDownloadListener;
import com.pelnefen.game.base.listener.JumpError;
import com.vallavan.lib.leto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * The activity is built and set up, so the dialogs have a window to attach to.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void downloadProgressDialog_showsTheProgressThatADownloadReports() throws Exception {
        final List<String> heard = new ArrayList<>();
        final DownloadProgressDialog dialog = new DownloadProgressDialog(activity, new IDownloadListener() {
            public void onProgressUpdate(int progress, long timeUsed) {
                heard.add(progress + "%");
            }

            public void onComplete(String path) {
                heard.add(path);
            }

            public void onError(JumpError error, String message) {
            }
        });
        dialog.show();
        // Progress and completion come from a worker thread, as a real download would send them.
        Thread download = new Thread(() -> {
            dialog.onProgressUpdate(40, 300);
            dialog.onComplete("/tmp/game.zip");
        });
        download.start();
        download.join();
        // join only ensures the calls were made; view updates posted to the main looper run when
        // it is idled here.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40, ((ProgressBar) dialog.findViewById(R.id.progress)).getProgress());
        assertEquals("40%", ((TextView) dialog.findViewById(R.id.percent)).getText().toString());
        // The wrapped listener hears both events in order, with progress as the bare number.
        assertEquals("[40%, /tmp/game.zip]", heard.toString());
    }

    @Test
    public void errorDialog_showsItsMessage_andItsButtonsAct() {
        ErrorDialog dialog = new ErrorDialog(activity);
        dialog.setMessage("Download failed");
        dialog.setSecondButtonText("Retry");
        dialog.show();
        assertEquals("Download failed", ((TextView) dialog.findViewById(R.id.text_dialog)).getText().toString());
        final List<String> clicks = new ArrayList<>();
        // A listener set after show still takes effect.
        dialog.setSecondButtonListener(v -> clicks.add("retry"));
        Button retry = (Button) dialog.findViewById(R.id.btn2);
        assertEquals("Retry", retry.getText().toString());
        retry.performClick();
        assertEquals("[retry]", clicks.toString());
        // The second button runs its listener and leaves the dialog open, while the first button
        // dismisses it.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn1).performClick();
        assertFalse(dialog.isShowing());
    }
}
