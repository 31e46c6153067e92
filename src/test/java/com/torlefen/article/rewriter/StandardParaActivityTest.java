/*
 * Checks StandardParaActivity's word replacement. The screen sets up a reader in the background at
 * start, and pressing replace_btn rewrites listed words in the field and makes each replacement a
 * clickable span. Replacement finishes off the main thread, so the test waits, with Await idling
 * the looper, for the field's text to change. Before the second press it waits for reader to be
 * null again.
 */
package com.torlefen.article.rewriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StandardParaActivityTest {
    @Test
    public void replacesListedWordsFromTheAssetsAndHighlightsThem() throws Exception {
        StandardParaActivity activity = Robolectric.buildActivity(StandardParaActivity.class).setup().get();
        // Waits until the background start-up work has set reader.
        Await.until(() -> activity.reader != null);
        EditText editText = activity.findViewById(R.id.tauseef_et);
        editText.setText("good idea today");
        activity.findViewById(R.id.replace_btn).performClick();
        // The replacement finishes later, so the wait ends when the field's text differs from what
        // was typed.
        Await.until(() -> !editText.getText().toString().equals("good idea today"));

        Spanned text = editText.getText();
        // "good" becomes "fine" and "idea" becomes "notion"; "today" is not listed and stays.
        assertEquals("fine notion today", text.toString());
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly one span per replaced word, in text order.
        assertEquals(2, links.length);
        assertEquals("fine", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("notion", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
        // LinkMovementMethod is what lets the spans respond to taps in the field.
        assertTrue(editText.getMovementMethod() instanceof LinkMovementMethod);

        // A second press replaces again: whole words only, whatever their case.
        Await.until(() -> activity.reader == null);
        // "Good" differs from the list only in case, while "goodness" contains "good" without
        // being that whole word.
        editText.setText("Good idea goodness");
        activity.findViewById(R.id.replace_btn).performClick();
        Await.until(() -> !editText.getText().toString().equals("Good idea goodness"));
        // Capitalised "Good" becomes lowercase "fine", so the replacement does not carry over the
        // original's case.
        assertEquals("fine notion goodness", editText.getText().toString());
    }
}
