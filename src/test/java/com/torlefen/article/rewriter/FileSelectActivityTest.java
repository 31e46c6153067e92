/*
 * Follows the import path from the main screen's upload control, through FileSelectActivity's
 * three pickers, into a new MainActivity under Robolectric. openFromUpload clicks upload and
 * builds the file screen from the intent the main screen started. importThrough checks the picker
 * intent's action and MIME type and feeds a file URI back through the activity result registry. It
 * then waits, idling the main looper, until the reopened main screen's progress bar is gone.
 * MainActivity.fileText is static state shared with the main screen and is cleared by each upload.
 */
package com.torlefen.article.rewriter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileSelectActivityTest {
    /**
     * The only permission the file screen asks for before it opens a picker.
     */
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;

    /**
     * A fresh directory for each test holds the files handed to the pickers; JUnit deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The main screen that the last import opened. */
    private ActivityController<MainActivity> main;

    /** Upload on the main screen, as the user reaches the file screen. */
    private ActivityController<FileSelectActivity> openFromUpload() {
        // Starts the main screen through MainActivityTest's launch helper, with text already in
        // its field.
        MainActivity main = MainActivityTest.launch("some text");
        // Puts retained text in place so the upload click can be seen to clear it.
        MainActivity.fileText = "some text";
        main.findViewById(R.id.uploadTv).performClick();
        // Upload leaves the main screen and empties the retained text, so an import starts from
        // nothing.
        assertTrue(main.isFinishing());
        assertEquals("", MainActivity.fileText);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(FileSelectActivity.class.getName(), started.getComponent().getClassName());
        // Builds the file screen from the exact intent the main screen sent, extras included.
        ActivityController<FileSelectActivity> controller = Robolectric.buildActivity(FileSelectActivity.class, started).setup();
        // Drops whatever the file screen started during setup, so the next lookups see only what a
        // click starts.
        shadowOf(controller.get()).clearNextStartedActivities();
        return controller;
    }

    /**
     * Picks FILE through ROW's picker, the file screen being recreated while the picker is open
     * if RECREATE, and returns the text that the MainActivity it opens shows.
     */
    private String importThrough(int row, String type, File file, boolean recreate) throws Exception {
        // With the permission already held, a row click opens the picker directly instead of
        // requesting it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
        ActivityController<FileSelectActivity> controller = openFromUpload();
        controller.get().findViewById(row).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        assertEquals(type, picker.intent.getType());
        if (recreate) {
            // Recreating the screen while the picker is open checks that the new instance's
            // registry still delivers the result under the old request code.
            controller.recreate();
        }
        FileSelectActivity activity = controller.get();
        // Delivers the pick the way registered result callbacks receive it, as a file: URI to the
        // chosen file.
        activity.getActivityResultRegistry().dispatchResult(picker.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertTrue(activity.isFinishing());
        // Builds the new main screen from the intent the file screen started and keeps it in main,
        // because the first test goes on using it.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        // Reading the file runs off the main thread; the bar turning GONE marks the end, and
        // Await's idling lets the posted result land.
        Await.until(() -> main.get().progressBar.getVisibility() == View.GONE);
        return main.get().inputTextEt.getText().toString();
    }

    @Test
    public void importsTextWordAndPdfFilesIntoTheMainScreen() throws Exception {
        File text = folder.newFile("a.txt");
        Files.write(text.toPath(), "first line\nsecond line".getBytes());
        // Each line read comes back followed by a newline, the last line included.
        assertEquals("first line\nsecond line\n", importThrough(R.id.textFileRL, "text/plain", text, false));

        // Back from the result screen, the user's edits stay.
        main.get().inputTextEt.setText("edited after the import");
        // Rewrite opens the result screen. The lifecycle steps after it are what returning from
        // that screen does to the main screen.
        main.get().findViewById(R.id.rewriteArticleTv).performClick();
        main.pause().stop().restart().start().resume();
        Await.until(() -> main.get().progressBar.getVisibility() == View.GONE);
        // The user's edit must survive the return, not the imported file's text.
        assertEquals("edited after the import", main.get().inputTextEt.getText().toString());

        File word = folder.newFile("a.docx");
        // Writes a one-paragraph .docx with POI; try-with-resources closes both document and
        // stream before the import reads the file.
        try (XWPFDocument document = new XWPFDocument(); OutputStream out = new FileOutputStream(word)) {
            document.createParagraph().createRun().setText("words of a docx");
            document.write(out);
        }
        // This import also recreates the file screen while the picker is open.
        assertEquals("words of a docx\n", importThrough(R.id.wordFileRL, "*/*", word, true));

        File pdf = folder.newFile("a.pdf");
        Document document = new Document();
        // iText writes into the file as the document is filled, and close() completes it, so
        // close() must come before the import.
        PdfWriter.getInstance(document, new FileOutputStream(pdf));
        document.open();
        document.add(new Paragraph("words of a pdf"));
        document.close();
        assertEquals("words of a pdf\n", importThrough(R.id.pdfFileRL, "application/pdf", pdf, false));
    }

    @Test
    public void aFileThatCannotBeReadLeavesTheFieldEmptyWithoutACrash() throws Exception {
        // Routes exceptions that no one catches, on any thread, into crashes instead of ending the
        // run; finally restores the earlier handler.
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // Never created, so opening it fails.
            File notThere = new File(folder.getRoot(), "gone.txt");
            File notAPdf = folder.newFile("a.pdf");
            File notADocx = folder.newFile("a.docx");
            // Both files hold plain text under names that claim other formats, so the PDF and Word
            // readers fail on them.
            Files.write(notAPdf.toPath(), "plain text".getBytes());
            Files.write(notADocx.toPath(), "plain text".getBytes());
            // Each failure must leave the field empty and still hide the progress bar, or
            // importThrough's wait would time out after 20 seconds.
            assertEquals("", importThrough(R.id.textFileRL, "text/plain", notThere, false));
            assertEquals("", importThrough(R.id.pdfFileRL, "application/pdf", notAPdf, false));
            assertEquals("", importThrough(R.id.wordFileRL, "*/*", notADocx, false));
            // Gives a late background failure time to reach the handler before the list is
            // checked.
            Thread.sleep(200);
            assertEquals(new ArrayList<>(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void askedPermissionOpensThePickerOnlyWhenGranted() {
        // Parallel arrays: the row at index i opens a picker for types[i].
        int[] rows = {R.id.textFileRL, R.id.wordFileRL, R.id.pdfFileRL};
        String[] types = {"text/plain", "*/*", "application/pdf"};
        for (int i = 0; i < 3; i++) {
            // No permission is granted in this test, so a click asks for it instead of opening a
            // picker.
            FileSelectActivity activity = openFromUpload().get();
            activity.findViewById(rows[i]).performClick();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // The request codes are 1, 2 and 3 for the text, Word and PDF rows, in that order.
            assertEquals(i + 1, request.requestCode);
            assertArrayEquals(new String[]{READ}, request.requestedPermissions);
            // Robolectric records the permission request as a started activity, which must be
            // taken off before the picker's intent can be read.
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                    shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

            // A grant for a row's code opens that row's picker, so the code alone decides the MIME
            // type.
            activity.onRequestPermissionsResult(i + 1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
            assertEquals(types[i], shadowOf(activity).getNextStartedActivityForResult().intent.getType());
            // A denial opens nothing and shows a toast instead.
            activity.onRequestPermissionsResult(i + 1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
            assertNull(shadowOf(activity).getNextStartedActivityForResult());
            assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void cancelledPickerStaysAndBackReturnsToMain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
        FileSelectActivity activity = openFromUpload().get();
        activity.findViewById(R.id.pdfFileRL).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled pick comes back with no data intent.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertEquals("No file selected", ShadowToast.getTextOfLatestToast());
        // After a cancel the user stays on the file screen.
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.fileSelectBackArrowImg).performClick();
        // Back explicitly starts MainActivity as well as finishing the file screen.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
