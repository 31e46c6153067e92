/*
 * Saves a text passed in by intent as a PDF or Word file in the shared Downloads collection.
 * onCreate reads the text once into a field and wires three views to one click handler. onClick
 * refuses an empty file name, then calls one of two save methods. Each save method creates a
 * MediaStore Downloads entry named after the text box and writes the text into it with iText or
 * Apache POI. An entry is only created on Android 10 (Q) and later; on older versions the uri
 * stays null, and nothing is written or shown.
 */
package com.torlefen.article.rewriter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;

public class DownloadFileActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tvSavePdf,tvSaveDocx;
    private String text;
    private EditText etFileName;
    private ImageView backArrowImgDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_file);

        // ResultActivity sends its result as the "text" extra; both save paths write it unchanged.
        text = getIntent().getStringExtra("text");
        etFileName = findViewById(R.id.etFileName);
        tvSavePdf= findViewById(R.id.tvSavePdf);
        tvSaveDocx= findViewById(R.id.tvSaveDocx);
        backArrowImgDownload=findViewById(R.id.backArrowImgDownload);

        tvSaveDocx.setOnClickListener(this);
        tvSavePdf.setOnClickListener(this);
        backArrowImgDownload.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tvSavePdf:
                // length() counts every character of the box, so a name made only of spaces passes
                // this check.
                if (etFileName.length()==0){
                    Toast.makeText(this, "Enter file name", Toast.LENGTH_SHORT).show();
                }else {
                    savePdfFile();
                }
                break;
            case R.id.backArrowImgDownload:
                onBackPressed();
                break;
            case R.id.tvSaveDocx:
                if (etFileName.length()==0){
                    Toast.makeText(this, "Enter file name", Toast.LENGTH_SHORT).show();
                }else {
                    saveWordFile();
                }
                break;

        }
    }

    private void saveWordFile() {
        // For a box holding "report", the entry is named "report.docx".
        String fullName = etFileName.getText().toString() + ".docx";

        ContentResolver contentResolver = getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fullName);

        Uri uri = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // RELATIVE_PATH places the entry under Download/Article Rewriter/, and MediaStore
            // creates the subfolder when needed.
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/Article Rewriter/");
            // insert returns the uri of the new, empty entry, or null if it could not be created,
            // in which case the block below is skipped.
            uri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
        }

        OutputStream fos = null;
        // The document is built in memory and only reaches storage through document.write below.
        XWPFDocument document = new XWPFDocument();

        if (uri != null) {
            try {
                // The entry was just created, so write-append mode "wa" starts on an empty file.
                fos = contentResolver.openOutputStream(uri, "wa");
                XWPFParagraph paragraph = document.createParagraph();
                XWPFRun run = paragraph.createRun();
                run.setText(text); // Set the text from the intent
                document.write(fos);
                // The name is cleared only after a successful write; on an IOException the name
                // stays, no toast appears and the stack trace is only printed.
                etFileName.setText("");
                fos.close(); // Close the output stream
                Toast.makeText(DownloadFileActivity.this, "Word file saved in downloads", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void savePdfFile() {
        Document document = new Document();
        // For "notes" the entry is named "notes.pdf"; apart from the writer library, the steps
        // follow saveWordFile.
        String fullName = etFileName.getText().toString() + ".pdf";

        ContentResolver contentResolver = getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fullName);


        Uri uri = null;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS+"/Article Rewriter/");
            uri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
        }

        OutputStream fos = null;

        if (uri != null) {
            try {
                // Opening the stream has its own try block, so a FileNotFoundException is printed
                // and control goes on to the writing step.
                fos = contentResolver.openOutputStream(uri,"wa");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            try {
                // getInstance ties the writer to the document and stream; it must run before
                // open() so that added content goes to the output.
                PdfWriter.getInstance(document,fos);

                document.open();
                document.addAuthor("Check_Dash_Plagiarism");

                Paragraph paragraph = new Paragraph(text);
                document.add(paragraph);
                // close() finishes the PDF structure; the toast and clearing of the name below
                // happen only if no DocumentException was thrown.
                document.close();
                Toast.makeText(DownloadFileActivity.this, "File saved into downloads", Toast.LENGTH_SHORT).show();
                etFileName.setText("");
            } catch (DocumentException e) {
                e.printStackTrace();
            }
        }
    }



}
