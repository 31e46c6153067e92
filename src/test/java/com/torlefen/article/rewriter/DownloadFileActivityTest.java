/*
 * Drives DownloadFileActivity under Robolectric. It checks that a typed name plus one of two save
 * buttons inserts a row into the Downloads collection. The bytes written to that row must be a PDF
 * or a Word file holding the text passed as the "text" extra. The save helper builds the screen,
 * routes the row it will insert to an in-memory stream, and clicks. Each test then reads back the
 * inserted values, the latest toast and the captured bytes. An empty name must insert nothing at
 * all.
 */
package com.torlefen.article.rewriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.EditText;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DownloadFileActivityTest {
    /**
     * Receives every byte the activity writes to the inserted row. It is shared by all save calls
     * within one test, so the empty-name loop can show that neither button wrote anything.
     */
    private final ByteArrayOutputStream saved = new ByteArrayOutputStream();

    /**
     * Set by each save call and kept so the empty-name test can press back on the last screen it
     * built.
     */
    private DownloadFileActivity activity;

    /** Types NAME and presses BUTTON; returns what was inserted, its stream kept in saved. */
    private ContentValues save(int button, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadFileActivity.class)
                .putExtra("text", "The rewritten text");
        activity = Robolectric.buildActivity(DownloadFileActivity.class, intent).setup().get();
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        // Fixes the ids the resolver hands out, so the row the activity inserts gets the URI
        // registered on the next line, ending in 1.
        resolver.setNextDatabaseIdForInserts(0);
        // Writes the activity opens on that URI land in saved instead of on storage.
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1), saved);
        EditText etFileName = activity.findViewById(R.id.etFileName);
        etFileName.setText(name);
        activity.findViewById(button).performClick();
        // An empty name stops before any insert, so there are no values to return and callers get
        // null.
        if (name.isEmpty()) {
            assertTrue(resolver.getInsertStatements().isEmpty());
            return null;
        }
        // A successful save clears the name field.
        assertEquals("", etFileName.getText().toString());
        ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
        // Both formats go to the app's own folder under Download.
        assertEquals("Download/Article Rewriter/", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        return values;
    }

    @Test
    public void savesThePdfInDownloads() throws Exception {
        // The typed name "report" gains the chosen format's extension: report.pdf.
        assertEquals("report.pdf", save(R.id.tvSavePdf, "report").getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("File saved into downloads", ShadowToast.getTextOfLatestToast());
        // Parses the captured bytes as a PDF; page 1 must hold exactly the extra's text.
        PdfReader reader = new PdfReader(saved.toByteArray());
        assertEquals("The rewritten text", PdfTextExtractor.getTextFromPage(reader, 1));
    }

    @Test
    public void savesTheWordFileInDownloads() throws Exception {
        assertEquals("report.docx", save(R.id.tvSaveDocx, "report").getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("Word file saved in downloads", ShadowToast.getTextOfLatestToast());
        XWPFDocument document = new XWPFDocument(new ByteArrayInputStream(saved.toByteArray()));
        // Word text extraction ends each paragraph with a newline, hence the "\n" after the single
        // paragraph.
        assertEquals("The rewritten text\n", new XWPFWordExtractor(document).getText());
    }

    @Test
    public void emptyNameAsksForOneAndSavesNothingAndBackLeaves() {
        // Both buttons must give the same refusal. saved is one stream for the whole loop, so a
        // size of 0 means neither button wrote.
        for (int button : new int[]{R.id.tvSavePdf, R.id.tvSaveDocx}) {
            save(button, "");
            assertEquals("Enter file name", ShadowToast.getTextOfLatestToast());
            assertEquals(0, saved.size());
        }
        // activity is the screen built by the last pass of the loop, the Word button's.
        activity.findViewById(R.id.backArrowImgDownload).performClick();
        assertTrue(activity.isFinishing());
    }
}
