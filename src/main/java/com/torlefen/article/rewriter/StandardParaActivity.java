/*
 * Replaces words in typed text with substitutes from a bundled asset of "word|replacement" lines
 * and styles each inserted word as a touchable link. onResume opens a reader on the asset in the
 * background. A button press reads every line on a worker thread, splits the input on spaces,
 * finds each word's first case-insensitive match and replaces all whole-word occurrences. The
 * reader field is shared by these threads and is closed and nulled after each press so the next
 * press opens a new one, while results and errors go back to the UI thread.
 */
package com.torlefen.article.rewriter;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.klinker.android.link_builder.TouchableMovementMethod;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandardParaActivity extends AppCompatActivity {
    private static final String TAG = "SimpleParaphrasingActiv";

    private EditText editText;
    private Button replace_btn;
    List<HashMap<BigInteger, String[]>> hashMap;
    String finalValue;
    /**
     * Shared between the onResume thread and the button threads; null means no open stream.
     */
    BufferedReader reader = null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_standard_para);
        editText = findViewById(R.id.tauseef_et);
        replace_btn = findViewById(R.id.replace_btn);
        hashMap = new ArrayList<>();
        finalValue = "";
        List<String> replacementWordList = new ArrayList<>();
        replace_btn.setOnClickListener((view ->{
            finalValue = editText.getText().toString();
            // Cleared on each press so only this press's substitutes are turned into links.
            replacementWordList.clear();
            new Thread(() -> {
                try {
                    // The reader of onResume serves the first press; later presses open their own.
                    if (reader == null) {
                        reader = new BufferedReader(new InputStreamReader(getAssets().open("en_db.txt")));
                    }
                    // Splitting on single spaces keeps punctuation attached, so "good," fails
                    // compareToIgnoreCase against "good" and is not replaced.
                    String [] sourceWordsArray = editText.getText().toString().split(" ");
                    List<String> lines = new ArrayList<>();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        lines.add(line);
                    }
                    // Chunks keep file order, so scanning them in turn visits the lines in the
                    // same order as the flat list.
                    List<List<String>> chunkList = chunkedLists(lines, 100);
                    String finalString = editText.getText().toString();
                    // each word is replaced by its first matching entry only
                    out:
                    for (String word : sourceWordsArray){
                        for (List<String> set : chunkList){
                            for (String data : set){
                                // Each line must hold the word before "|" and its replacement
                                // after it.
                                String keyValuePairs[] = data.split("\\|");
                                if (word.compareToIgnoreCase(keyValuePairs[0]) == 0){
                                    // The key is used as a regex and the value as a replacement
                                    // string; (?i) with \b makes "cat" match "Cat" but not
                                    // "category".
                                    finalString = finalString.replaceAll("(?i)\\b" + keyValuePairs[0] + "\\b",keyValuePairs[1]);
                                    replacementWordList.add(keyValuePairs[1]);
                                    continue out;
                                }
                            }
                        }
                    }

                    CharSequence spannable = LinkBuilder.from(this,finalString).
                            addLinks(getExampleLinks(replacementWordList)).build();
                    runOnUiThread(() -> {
                            editText.setText(spannable);
                            editText.setMovementMethod(TouchableMovementMethod.getInstance());
                    });
                } catch (IOException e) {
                    //in case of failure to read a file
                    runOnUiThread(() -> Toast.makeText(this,"Failed to read file",Toast.LENGTH_SHORT).show());
                } finally {
                    // Runs after both success and IOException, leaving reader null so the next
                    // press reopens the asset.
                    if (reader != null) try { reader.close(); } catch (IOException ignored) {}
                    reader = null;
                }
            }).start();
        }));

    }

    @Override
    protected void onResume() {
        super.onResume();
        new Thread(() -> {
            try {
                if (reader == null) {
                    reader = new BufferedReader(new InputStreamReader(getAssets().open("en_db.txt")));
                }
            } catch (IOException e) {
                runOnUiThread(() -> Toast.makeText(this,"Failed to read file",Toast.LENGTH_SHORT).show());
            }
        }).start();
    }

    /**
     * Builds one styled link per substitute; LinkBuilder applies each style to the matching text
     * in the string.
     */
    private List<Link> getExampleLinks(List<String> replacementWords){
        List<Link> linkList = new ArrayList<>();

        for (String replacementWord : replacementWords){
            Link replaceLink = new Link(replacementWord)
                    .setTextColor(Color.parseColor("#259B24"))
                    .setTextColorOfHighlightedLink(Color.parseColor("#0D3D0C"))
                    .setHighlightAlpha(.4f)
                    .setUnderlined(false)
                    .setBold(true);
            linkList.add(replaceLink);
        }
        return linkList;
    }

    /**
     * Case-sensitive whole-word search, with searchString taken as a regex.
     */
    private boolean isContainExactWord(String string,String searchString){
        Pattern p = Pattern.compile("\\b" + searchString + "\\b");
        Matcher m = p.matcher(string);
        return m.find();
    }


    /**
     * Returns the MD5 digest as a non-negative BigInteger (signum 1), or null if MD5 is not
     * available.
     */
    private BigInteger encryptValue(String value){
        BigInteger baseValue = null;

        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(value.getBytes(), 0, value.length());
            baseValue = new BigInteger(1, md.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return baseValue;
    }

    /**
     * Splits a list into consecutive copies of at most chunkSize items, e.g. 250 lines with size
     * 100 give lists of 100, 100 and 50; an empty input gives an empty result.
     */
    public static <T> List<List<T>> chunkedLists(List<T> inputList, int chunkSize) {
        // some validation:
        if(inputList == null) throw new IllegalArgumentException("Input list must not be null");
        if(chunkSize <= 0) throw new IllegalArgumentException("Chunk Size must be > 0");

        List<List<T>> chunkedList = new ArrayList<>();
        int inputListSize = inputList.size();
        for(int i=0; i<inputListSize; i+=chunkSize) {
            chunkedList.add(new ArrayList<>(inputList.subList(i, Math.min(inputListSize, i + chunkSize))));
        }
        return chunkedList;
    }

}
