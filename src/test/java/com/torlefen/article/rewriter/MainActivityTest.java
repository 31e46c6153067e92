/*
 * Checks MainActivity: where its field's text comes from at launch, the three mode tabs, the
 * rewrite button's guards and the clear control. launch is shared with FileSelectActivityTest. It
 * starts the screen from the package's launcher intent and then idles the main looper, so that
 * work posted during setup, such as ad initialisation and the banner load, has run.
 * MainActivity.fileText and adCounter are static fields that outlive each screen, so setUp resets
 * fileText before every test.
 */
package com.torlefen.article.rewriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Exactly 21 characters long: the rewrite button accepts it, but the same text with one
     * character removed (20) is refused as too short.
     */
    private static final String LONG_TEXT = "twenty-one characters";

    @Before
    public void setUp() {
        // Without this reset, text retained by an earlier test would replace the extra's text.
        MainActivity.fileText = "";
    }

    /** Starts MainActivity as the launcher does, from the manifest's launcher intent. */
    static MainActivity launch(String text) {
        Context context = RuntimeEnvironment.getApplication();
        // Going through the package's launch intent also checks that MainActivity is the launcher
        // activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent.putExtra("text", text)).setup().get();
        // Runs what setup posted to the main looper before the caller inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void startRestoresTextLoadsCounterAndShowsBannerAfterConsent() {
        // commit() writes synchronously, so the stored count of 2 is in place before launch reads
        // it.
        RuntimeEnvironment.getApplication().getSharedPreferences("adCounts", Context.MODE_PRIVATE)
                .edit().putInt("adCount", 2).commit();
        MainActivity activity = launch("from the extra");
        assertEquals("from the extra", activity.inputTextEt.getText().toString());
        // The stored count is loaded into the static counter at start.
        assertEquals(2, MainActivity.adCounter);
        FrameLayout adContainer = activity.findViewById(R.id.ad_container_main);
        // Once the idle in launch has run the posted initialisation and load, an AdView is the
        // container's first child.
        assertTrue(adContainer.getChildAt(0) instanceof AdView);

        // Retained text takes precedence over the extra at the next launch.
        MainActivity.fileText = "the last submitted text";
        assertEquals("the last submitted text", launch("from the extra").inputTextEt.getText().toString());
    }

    @Test
    public void tabsHighlightThemselvesAndSetTheMode() {
        MainActivity activity = launch(LONG_TEXT);
        int[] tabs = {R.id.tvFluencyTab, R.id.standardTabTv, R.id.creativeTvTab};
        int[] lines = {R.id.viewFluencyTab, R.id.standardTabView, R.id.creativeViewTab};
        // Walks the tabs from last to first. The first click therefore moves the selection away
        // from the default fluency tab, whose mode "1" is seen in the next test.
        for (int i = 2; i >= 0; i--) {
            activity.findViewById(tabs[i]).performClick();
            for (int j = 0; j < 3; j++) {
                // The selected tab's text and underline turn red; the other two stay grey.
                int colour = Color.parseColor(i == j ? "#E54D42" : "#B1B1B1");
                assertEquals(colour, ((TextView) activity.findViewById(tabs[j])).getCurrentTextColor());
                assertEquals(colour, ((ColorDrawable) activity.findViewById(lines[j]).getBackground()).getColor());
            }
            activity.findViewById(R.id.rewriteArticleTv).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            // modeType is the tab's 1-based position: fluency "1", standard "2", creative "3".
            assertEquals(String.valueOf(i + 1), started.getStringExtra("modeType"));
        }
    }

    @Test
    public void rewriteOpensResultWithTextAndModeOnlyForLongTextOnline() {
        MainActivity activity = launch(LONG_TEXT);
        activity.findViewById(R.id.rewriteArticleTv).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(LONG_TEXT, started.getStringExtra("text"));
        assertEquals("1", started.getStringExtra("modeType"));
        // Submitting keeps the text in fileText, which later launches show.
        assertEquals(LONG_TEXT, MainActivity.fileText);

        // One character shorter, 20 characters, is refused with a toast and starts nothing.
        activity.inputTextEt.setText(LONG_TEXT.substring(1));
        activity.findViewById(R.id.rewriteArticleTv).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Your Text is too Short or Empty!", ShadowToast.getTextOfLatestToast());

        activity.inputTextEt.setText(LONG_TEXT);
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network counts as offline, so rewrite is refused even with long enough text.
        shadowOf(manager).setActiveNetworkInfo(null);
        activity.findViewById(R.id.rewriteArticleTv).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearEmptiesTheFieldAndTheRetainedText() {
        MainActivity.fileText = LONG_TEXT;
        // A null extra means the field's text can only come from fileText.
        MainActivity activity = launch(null);
        activity.findViewById(R.id.clearTextImg).performClick();
        assertEquals("", ((EditText) activity.findViewById(R.id.inputTextEt)).getText().toString());
        // Clear empties the retained text too, so a relaunch does not bring it back.
        assertEquals("", MainActivity.fileText);
    }
}
