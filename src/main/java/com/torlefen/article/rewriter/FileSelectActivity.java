/*
 * Lets the user pick a plain-text, Word or PDF file and hands its content uri to MainActivity. A
 * click on one of the three rows checks read-storage permission. If the permission is missing, it
 * asks for it with request code 1 (text), 2 (Word) or 3 (PDF), and onRequestPermissionsResult maps
 * that code back to the matching chooser. Each chooser records the kind in mFileType and opens the
 * system document picker through resultLauncher. The picker's callback turns mFileType into a
 * "mode" extra plus the uri string, starts MainActivity and finishes. Going back by arrow or
 * system back also returns to MainActivity.
 */
package com.torlefen.article.rewriter;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

public class FileSelectActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout textFileRL,wordFileRL,pdfFileRL;
    /**
     * Holds "word", "txt" or "pdf" once a chooser has run; before that it is null unless restored
     * from saved state.
     */
    private String mFileType;
    ImageView fileSelectBackArrowImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_select);
        // Restores the kind chosen before a recreation, so the picker result still maps to the
        // right mode.
        if (savedInstanceState != null) {
            mFileType = savedInstanceState.getString("fileType");
        }
        initialization();
        clickListener();
    }

    private void initialization() {
        textFileRL = findViewById(R.id.textFileRL);
        wordFileRL = findViewById(R.id.wordFileRL);
        pdfFileRL = findViewById(R.id.pdfFileRL);
        fileSelectBackArrowImg = findViewById(R.id.fileSelectBackArrowImg);

    }

    private void clickListener() {
        textFileRL.setOnClickListener(this);
        wordFileRL.setOnClickListener(this);
        pdfFileRL.setOnClickListener(this);
        fileSelectBackArrowImg.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.wordFileRL:
                // Below Android 6 (M) none of the three branches runs, so a row click does
                // nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (getApplication().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        chooseWordFile();
                    }else {
                        String[] mPermission = {Manifest.permission.READ_EXTERNAL_STORAGE};
                        // Code 2 marks a Word request; onRequestPermissionsResult relies on these
                        // codes matching its branches.
                        requestPermissions(mPermission, 2);
                    }
                }
                break;
            case R.id.textFileRL:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (getApplication().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        chooseTextFile();
                    }else {
                        String[] mPermission = {Manifest.permission.READ_EXTERNAL_STORAGE};
                        requestPermissions(mPermission, 1);
                    }
                }
                break;
            case R.id.pdfFileRL:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (getApplication().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        choosePdfFile();
                    }else {
                        String[] mPermission = {Manifest.permission.READ_EXTERNAL_STORAGE};
                        requestPermissions(mPermission, 3);
                    }
                }
                break;
            case R.id.fileSelectBackArrowImg:
                onBackPressed();
                break;


        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is requested, so grantResults[0] is the only result to check. The
        // length test covers an interrupted request, where the arrays come back empty.
        if(requestCode == 1){
            if (permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                chooseTextFile();
            } else {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
            }
        }
        // Separate ifs rather than else-if; at most one branch runs because each request uses one
        // code.
        if(requestCode == 2) {
            if (permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                chooseWordFile();
            } else {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
            }
        }
        if(requestCode == 3) {
            if (permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                choosePdfFile();
            } else {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void chooseWordFile() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The wildcard type is needed because the accepted kinds are given in EXTRA_MIME_TYPES.
        // This limits the picker to .docx and legacy .doc documents.
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/vnd.openxmlformats-officedocument.wordprocessingml.document","application/msword"});
        // mFileType is set before launching so the result callback knows which mode to forward; it
        // is kept in the saved state, so it outlives a recreation while the picker is open.
        mFileType = "word";
        resultLauncher.launch(intent);
    }
    private void chooseTextFile() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/plain");
        // The picker's "txt" kind is sent on as mode "text" in the result callback.
        mFileType = "txt";
        resultLauncher.launch(intent);
    }

    private void choosePdfFile() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/pdf");
        mFileType = "pdf";
        resultLauncher.launch(intent);
    }


    /**
     * The launcher is registered in a field initializer, so registration happens before the
     * activity starts, as the result API requires. A null result intent means the picker was
     * cancelled. In that case the user stays on this screen with a toast.
     */
    ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getData() == null) {
            Toast.makeText(this, "No file selected", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(FileSelectActivity.this,MainActivity.class);
        if (mFileType.equals("word")) {
            intent.putExtra("mode", "word");
            // The uri is passed as its string form, so MainActivity must parse it back into a Uri.
            intent.putExtra("uri", String.valueOf(result.getData().getData()));
        }
        if (mFileType.equals("pdf")) {
            intent.putExtra("mode", "pdf");
            intent.putExtra("uri", String.valueOf(result.getData().getData()));
        }
        if (mFileType.equals("txt")) {
            intent.putExtra("mode", "text");
            intent.putExtra("uri", String.valueOf(result.getData().getData()));
        }
        startActivity(intent);
        // finish removes this screen, so back from MainActivity does not return here.
        finish();

    });

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a recreation while the picker is open keeps the pending kind.
        outState.putString("fileType", mFileType);
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity, and MainActivity is then started explicitly rather than
        // relying on the back stack.
        super.onBackPressed();
        startActivity(new Intent(FileSelectActivity.this,MainActivity.class));
        finish();
    }
}
