/*
 * Runs ResultActivity against a local HTTP server from the rephraser package. The server is
 * started once, at the port in the app's rephraser_url string, and shared until a test stops it or
 * the class ends. open builds the screen with the text and mode extras; during setup it sends the
 * request behind a "Please wait.." dialog. result then waits, idling the main looper, until the
 * answer fills resultTv. Back behaves differently depending on the static MainActivity.adCounter
 * and the adCounts preferences, which every shown result updates.
 */
package com.torlefen.article.rewriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rephraser.RephraserServer;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {
    /**
     * Static so that one server outlives the per-test instances. null means none is running, so
     * setUp starts a new one, for example after the unreachable-server test has stopped it.
     */
    private static HttpServer server;

    /** Starts the stand-in server on this machine, at the port of the app's rephraser_url setting. */
    @Before
    public void setUp() throws Exception {
        // Each test starts from zero counted results unless it sets its own value.
        MainActivity.adCounter = 0;
        if (server == null) {
            Uri url = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.rephraser_url));
            // The URL must point at the loopback host, where this server listens.
            assertEquals("127.0.0.1", url.getHost());
            server = RephraserServer.start(url.getPort());
        }
    }

    /** Lets the answer to the screen's second request arrive within the test that sent it. */
    @After
    public void drain() throws InterruptedException {
        // There is no condition to wait on here, so a fixed 300 ms sleep lets the reply arrive
        // before one idle delivers it.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            // stop(0) closes at once without waiting for open exchanges; clearing the field lets
            // setUp start a new server.
            server.stop(0);
            server = null;
        }
    }

    private static ResultActivity open(String text, String mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
                .putExtra("text", text).putExtra("modeType", mode);
        // setup runs the screen from create through resume, so the request goes out during this
        // call.
        return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
    }

    private static String result(ResultActivity activity) throws InterruptedException {
        TextView resultTv = activity.findViewById(R.id.resultTv);
        // resultTv stays empty until the answer is shown, so any length above 0 marks its arrival.
        Await.until(() -> resultTv.length() > 0);
        return resultTv.getText().toString();
    }

    @Test
    public void showsTheServersRewriteInTheModesTabAndCountsTheVisit() throws Exception {
        // Mode "3" selects the creative tab.
        ResultActivity activity = open("I think this is a good idea", "3");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> shown = new ArrayList<>();
        // Searches the dialog's own views for its message; exactly one must show it.
        dialog.getWindow().getDecorView().findViewsWithText(shown, "Please wait..", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());

        assertEquals("I believe this is a fine notion", result(activity));
        assertFalse(dialog.isShowing());
        assertEquals(Color.parseColor("#E54D42"), ((TextView) activity.findViewById(R.id.creativeTvTab)).getCurrentTextColor());
        assertEquals(Color.parseColor("#B1B1B1"), ((TextView) activity.findViewById(R.id.tvFluencyTab)).getCurrentTextColor());
        // Showing this result counted one visit in the adCounts preferences, up from 0.
        assertEquals(1, activity.getSharedPreferences("adCounts", Context.MODE_PRIVATE).getInt("adCount", 0));
    }

    @Test
    public void anUnreachableServerHidesTheWaitDialogAndSaysSo() throws Exception {
        // Stops the shared server so the request cannot connect; setUp starts a fresh one for the
        // next test.
        stopServer();
        open("a good story", "1");
        Dialog dialog = ShadowDialog.getLatestDialog();
        Await.until(() -> !dialog.isShowing());
        assertEquals("Failed to get result", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyPutsTheResultOnTheClipboardUnlessEmpty() throws Exception {
        // With empty input the result view is still empty when copy is pressed, so copy refuses.
        open("", "2").findViewById(R.id.copyTv).performClick();
        assertEquals("Text is Empty", ShadowToast.getTextOfLatestToast());

        ResultActivity activity = open("Many people often use this", "2");
        String result = result(activity);
        // The server's fixed reply for this input.
        assertEquals("Numerous persons often utilize this", result);
        activity.findViewById(R.id.copyTv).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(result, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Text Copy on Clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadOpensTheSaveScreenWithTheResultOncePermitted() throws Exception {
        ResultActivity activity = open("a good story", "1");
        String result = result(activity);
        activity.findViewById(R.id.downloadTv).performClick();
        // Without the read permission, download asks for it with request code 1.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        // Robolectric records the request as a started activity, which is taken off here.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());

        // A denial shows a toast; a later grant for the same code opens the save screen with the
        // result text.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission is denied", ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(result, shadowOf(activity).getNextStartedActivity().getStringExtra("text"));

        // Once the permission is held, the click goes straight to DownloadFileActivity without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.downloadTv).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadFileActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(result, started.getStringExtra("text"));
    }

    @Test
    public void backReturnsToMainUntilTheFourthResultThenShowsTheInterstitial() throws Exception {
        // Worked count: 2, plus 1 when the first screen's reply is handled during the later wait,
        // plus 1 for the second screen's result, gives 4.
        MainActivity.adCounter = 2;
        ResultActivity activity = open("a good story", "1");
        activity.findViewById(R.id.backArrowImg).performClick();
        // Below 4, back simply returns to the main screen.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        activity = open("a good story", "1");
        result(activity);
        assertEquals(4, MainActivity.adCounter);
        activity.findViewById(R.id.backArrowImg).performClick();
        // At 4, back starts nothing, showing the interstitial instead, and resets both the static
        // counter and the stored count to 0.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, MainActivity.adCounter);
        // A default of -1 shows that a 0 was actually stored, not just missing.
        assertEquals(0, activity.getSharedPreferences("adCounts", Context.MODE_PRIVATE).getInt("adCount", -1));
    }
}
