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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileSelectActivityTest {
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Upload on the main screen, as the user reaches the file screen. */
    private FileSelectActivity openFromUpload() {
        MainActivity main = MainActivityTest.launch("some text");
        MainActivity.fileText = "some text";
        main.findViewById(R.id.uploadTv).performClick();
        assertTrue(main.isFinishing());
        assertEquals("", MainActivity.fileText);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(FileSelectActivity.class.getName(), started.getComponent().getClassName());
        FileSelectActivity activity = Robolectric.buildActivity(FileSelectActivity.class, started).setup().get();
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    /** Picks FILE through ROW's picker and returns the text that the MainActivity it opens shows. */
    private String importThrough(int row, String type, File file) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
        FileSelectActivity activity = openFromUpload();
        activity.findViewById(row).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        assertEquals(type, picker.intent.getType());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertTrue(activity.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        Await.until(() -> main.progressBar.getVisibility() == View.GONE);
        return main.inputTextEt.getText().toString();
    }

    @Test
    public void importsTextWordAndPdfFilesIntoTheMainScreen() throws Exception {
        File text = folder.newFile("a.txt");
        Files.write(text.toPath(), "first line\nsecond line".getBytes());
        assertEquals("first linesecond line", importThrough(R.id.textFileRL, "text/plain", text));

        File word = folder.newFile("a.docx");
        try (XWPFDocument document = new XWPFDocument(); OutputStream out = new FileOutputStream(word)) {
            document.createParagraph().createRun().setText("words of a docx");
            document.write(out);
        }
        assertEquals("words of a docx\n", importThrough(R.id.wordFileRL, "*/*", word));

        File pdf = folder.newFile("a.pdf");
        Document document = new Document();
        PdfWriter.getInstance(document, new FileOutputStream(pdf));
        document.open();
        document.add(new Paragraph("words of a pdf"));
        document.close();
        assertEquals("words of a pdf\n", importThrough(R.id.pdfFileRL, "application/pdf", pdf));
    }

    @Test
    public void askedPermissionOpensThePickerOnlyWhenGranted() {
        int[] rows = {R.id.textFileRL, R.id.wordFileRL, R.id.pdfFileRL};
        String[] types = {"text/plain", "*/*", "application/pdf"};
        for (int i = 0; i < 3; i++) {
            FileSelectActivity activity = openFromUpload();
            activity.findViewById(rows[i]).performClick();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(i + 1, request.requestCode);
            assertArrayEquals(new String[]{READ}, request.requestedPermissions);
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                    shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

            activity.onRequestPermissionsResult(i + 1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
            assertEquals(types[i], shadowOf(activity).getNextStartedActivityForResult().intent.getType());
            activity.onRequestPermissionsResult(i + 1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
            assertNull(shadowOf(activity).getNextStartedActivityForResult());
            assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void cancelledPickerStaysAndBackReturnsToMain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
        FileSelectActivity activity = openFromUpload();
        activity.findViewById(R.id.pdfFileRL).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertEquals("No file selected", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.fileSelectBackArrowImg).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
