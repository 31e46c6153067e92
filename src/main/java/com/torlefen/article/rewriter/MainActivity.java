/*
 * Lets the user type or load text and send it to ResultActivity for rewriting in one of three
 * modes. onCreate binds the views, fills the input field, and starts the consent check; the
 * success path of that check leads to a banner ad. onResume reads a plain text, PDF or Word file
 * named by the launch intent's "mode" and "uri" extras on a background thread, then posts the text
 * to the input field on the UI thread. The static fileText carries the input across activity
 * instances: rewriting sets it, and upload and clear empty it.
 */
package com.torlefen.article.rewriter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

/**
 * One onClick method serves the three mode tabs, the rewrite and upload buttons and the clear
 * icon, choosing its branch by view id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static and public, and loaded in onCreate from the "adCount" key of the "adCounts"
     * preferences, defaulting to 0; this class only reads it.
     */
    public static int adCounter;
    private TextView tvFluencyTab;
    private TextView standardTabTv;
    private TextView creativeTvTab;
    private View viewFluencyTab;
    private View creativeViewTab;
    private View standardTabView;
    private TextView rewriteArticleTv;
    private TextView uploadTv;

    private ImageView clearTextImg;
    EditText inputTextEt;
    /**
     * Static, so it outlives this activity being finished and created again; getFiles lets a
     * non-empty value win over the intent's "text" extra.
     */
    public static String fileText = "";
    ProgressBar progressBar;

    /**
     * Holds "1", "2" or "3" for the fluency, standard and creative tabs, and is sent to
     * ResultActivity as the "modeType" extra.
     */
    private String modeType = "";
    private AdView adView;

    static {
        // Runs once when the class loads, before extractWordFile can use POI, and points POI's XML
        // stream factory properties at the Aalto StAX classes.
        System.setProperty("org.apache.poi.javax.xml.stream.XMLInputFactory", "com.fasterxml.aalto.stax.InputFactoryImpl");
        System.setProperty("org.apache.poi.javax.xml.stream.XMLOutputFactory", "com.fasterxml.aalto.stax.OutputFactoryImpl");
        System.setProperty("org.apache.poi.javax.xml.stream.XMLEventFactory", "com.fasterxml.aalto.stax.EventFactoryImpl");
    }
    /**
     * Set in getConsentStatus and read again in the form callbacks to check the current consent
     * status.
     */
    private ConsentInformation consentInformation;
    private ConsentForm consentForm;
    private FrameLayout adContainerMain;
    private Handler mHandler;
    AdView bannerAdViewMain;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run before getFiles and the listener calls below, because both use the views it
        // looks up.
        initialisation();
        getFiles();
        getConsentStatus();
        adCounter = getAdCounter();

        tvFluencyTab.setOnClickListener(this);
        standardTabTv.setOnClickListener(this);
        creativeTvTab.setOnClickListener(this);
        rewriteArticleTv.setOnClickListener(this);
        uploadTv.setOnClickListener(this);
        clearTextImg.setOnClickListener(this);

        mHandler = new Handler();

    }

    /**
     * The intent's "text" extra is shown first, and a non-empty fileText then replaces it, so
     * input saved by an earlier rewrite wins over the extra. A missing extra gives null, which
     * setText shows as empty.
     */
    private void getFiles() {
        final String text = getIntent().getStringExtra("text");
        inputTextEt.setText(text);
        if (fileText != null && !fileText.isEmpty()) {
            inputTextEt.setText(fileText);
        }
    }

    /**
     * Requests current consent info from the User Messaging Platform. On success it loads the form
     * if one is available and otherwise goes straight to the banner. The failure listener does
     * nothing, so no banner starts from that path.
     */
    private void getConsentStatus() {
        consentInformation = UserMessagingPlatform.getConsentInformation(this);

        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        ConsentInformation.OnConsentInfoUpdateSuccessListener onConsentInfoUpdateSuccessListener = new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
            @Override
            public void onConsentInfoUpdateSuccess() {
                if (consentInformation.isConsentFormAvailable()) {
                    loadform();
                } else {
                    initBannerAd();
                }
            }


        };

        consentInformation.requestConsentInfoUpdate(
                this, params,
                onConsentInfoUpdateSuccessListener,
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                    }
                });


    }

    /**
     * Loads the consent form, and calls itself again from both the dismiss and load-failure
     * callbacks. Loading and showing therefore repeat until the status reaches NOT_REQUIRED or
     * OBTAINED, where initBannerAd is called.
     */
    private void loadform() {


        UserMessagingPlatform.OnConsentFormLoadSuccessListener loadSuccessListener = new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
            @Override
            public void onConsentFormLoadSuccess(ConsentForm consentForm1) {
                // Keeps the latest loaded form in the field; each reload replaces it.
                consentForm = consentForm1;
                // With status UNKNOWN or REQUIRED, dismissing the form loads it again, so it keeps
                // coming back until the status becomes NOT_REQUIRED or OBTAINED. Those two
                // branches show no form and start the banner.
                if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.UNKNOWN) {
                    consentForm1.show(
                            MainActivity.this,
                            new ConsentForm.OnConsentFormDismissedListener() {
                                @Override
                                public void onConsentFormDismissed(@Nullable FormError formError) {
                                    loadform();
                                }
                            });
                } else if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                    consentForm1.show(
                            MainActivity.this,
                            new ConsentForm.OnConsentFormDismissedListener() {
                                @Override
                                public void onConsentFormDismissed(@Nullable FormError formError) {
                                    loadform();
                                }
                            });
                } else if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                    initBannerAd();
                } else if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                    initBannerAd();
                }
            }


        };
        UserMessagingPlatform.loadConsentForm(this, loadSuccessListener, new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
            @Override
            public void onConsentFormLoadFailure(FormError formError) {
                loadform();
            }
        });
    }

    /**
     * Returns 0 when the "adCount" key has never been written.
     */
    private Integer getAdCounter() {
        SharedPreferences preferences = getSharedPreferences("adCounts", MODE_PRIVATE);
        return preferences.getInt("adCount", 0);
    }

    private void initBannerAd() {
        // Initialisation is started without waiting for its callback; loading continues below in
        // the same call.
        MobileAds.initialize(this, initializationStatus -> {
        });

        adContainerMain = findViewById(R.id.ad_container_main);
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);

        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_id));
        // The view is attached to ad_container_main before loadBanner gives it the adaptive size,
        // which has to be set before loadAd is called.
        adContainerMain.addView(adView);
        loadBanner();
    }

    /**
     * Builds a plain request with no extra targeting, and sets the adaptive size just before
     * loading.
     */
    private void loadBanner() {
        AdRequest adRequest = new AdRequest.Builder().build();

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp and truncates. For example, 1080 px at density 2.75 gives 392.7,
        // which becomes an ad width of 392.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void initialisation() {
        // Starts at "1", the same value the fluency tab sets, so a rewrite without any tab click
        // uses that mode.
        modeType = "1";
        tvFluencyTab = findViewById(R.id.tvFluencyTab);
        standardTabTv = findViewById(R.id.standardTabTv);
        creativeTvTab = findViewById(R.id.creativeTvTab);

        viewFluencyTab = findViewById(R.id.viewFluencyTab);
        creativeViewTab = findViewById(R.id.creativeViewTab);
        standardTabView = findViewById(R.id.standardTabView);

        rewriteArticleTv = findViewById(R.id.rewriteArticleTv);

        uploadTv = findViewById(R.id.uploadTv);
        inputTextEt = findViewById(R.id.inputTextEt);
        clearTextImg = findViewById(R.id.clearTextImg);

        progressBar = findViewById(R.id.main_pb);
    }

    @Override
    protected void onResume() {
        super.onResume();
        final Intent intent = getIntent();

        // The launch intent is kept across resumes, so its "mode" extra is removed once the file
        // is being extracted; later resumes keep the user's edits.
        if (intent.hasExtra("mode")) {
            // Only "text", "pdf" and "word" lead to extraction; for each of them the "uri" extra
            // is parsed into the Uri that is read.
            final String mode = intent.getStringExtra("mode");
            final String fileUri = intent.getStringExtra("uri");
            // Each extractor works on its own thread, so its result replaces whatever getFiles put
            // in the field once the read finishes.
            switch (mode) {
                case "text":
                    extractTextFile(Uri.parse(fileUri));
                    break;
                case "pdf":
                    extractPdfFile(Uri.parse(fileUri));
                    break;
                case "word":
                    extractWordFile(Uri.parse(fileUri));
                    break;
                default:
                    // Any other mode value only shows this toast, but the extra is still removed
                    // below.
                    Toast.makeText(this, "No file selected", Toast.LENGTH_SHORT).show();

            }
            intent.removeExtra("mode");
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvFluencyTab:
                // Each tab branch gives its own label and underline #E54D42 and the other two
                // #B1B1B1, then records its mode, so exactly one tab is highlighted at a time.
                tvFluencyTab.setTextColor(Color.parseColor("#E54D42"));
                standardTabTv.setTextColor(Color.parseColor("#B1B1B1"));
                creativeTvTab.setTextColor(Color.parseColor("#B1B1B1"));

                viewFluencyTab.setBackgroundColor(Color.parseColor("#E54D42"));
                creativeViewTab.setBackgroundColor(Color.parseColor("#B1B1B1"));
                standardTabView.setBackgroundColor(Color.parseColor("#B1B1B1"));
                modeType = "1";
                break;
            case R.id.standardTabTv:
                standardTabTv.setTextColor(Color.parseColor("#E54D42"));
                tvFluencyTab.setTextColor(Color.parseColor("#B1B1B1"));
                creativeTvTab.setTextColor(Color.parseColor("#B1B1B1"));
                standardTabView.setBackgroundColor(Color.parseColor("#E54D42"));
                creativeViewTab.setBackgroundColor(Color.parseColor("#B1B1B1"));
                viewFluencyTab.setBackgroundColor(Color.parseColor("#B1B1B1"));
                modeType = "2";
                break;
            case R.id.creativeTvTab:
                creativeTvTab.setTextColor(Color.parseColor("#E54D42"));
                tvFluencyTab.setTextColor(Color.parseColor("#B1B1B1"));
                standardTabTv.setTextColor(Color.parseColor("#B1B1B1"));
                creativeViewTab.setBackgroundColor(Color.parseColor("#E54D42"));
                standardTabView.setBackgroundColor(Color.parseColor("#B1B1B1"));
                viewFluencyTab.setBackgroundColor(Color.parseColor("#B1B1B1"));
                modeType = "3";
                break;
            case R.id.uploadTv:
                // Emptied before leaving, so that getFiles in the next MainActivity shows the text
                // sent back in the intent rather than the old input.
                fileText = "";
                startActivity(new Intent(MainActivity.this, FileSelectActivity.class));
                // This instance is finished, and a later MainActivity is a new one that runs
                // onCreate and getFiles again.
                finish();
                break;
            case R.id.rewriteArticleTv:
                // Counts characters, so at least 21 are needed: a 20-character input gets the
                // too-short toast.
                if (inputTextEt.length() > 20) {
                    if (internetConnectivity()) {
                        final Intent intent = new Intent(MainActivity.this, ResultActivity.class);
                        intent.putExtra("text",  inputTextEt.getText().toString());
                        intent.putExtra("modeType", modeType);

                        // Saved so that a new MainActivity, for example after an upload round
                        // trip, can restore the text through getFiles.
                        fileText = inputTextEt.getText().toString();
                        startActivity(intent);

                    } else {
                        Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(this, "Your Text is too Short or Empty!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.clearTextImg:
                inputTextEt.setText("");
                // Both the field and the static copy are emptied, so a new instance does not bring
                // the text back.
                fileText = "";
                break;
        }
    }

    /**
     * Reads the whole file through the content resolver with the default charset, then shows it in
     * the input field.
     */
    private void extractTextFile(Uri fileUri) {
        progressBar.setVisibility(View.VISIBLE);
        new Thread(() -> {
            BufferedReader reader = null;
            StringBuilder builder = new StringBuilder();
            try {
                reader = new BufferedReader(
                        new InputStreamReader(getContentResolver().openInputStream(fileUri)));
                String line;

                // readLine drops line terminators, so each line is appended with a newline.
                while ((line = reader.readLine()) != null) {
                    builder.append(line).append("\n");
                }

                // Views can only be changed on the UI thread, so the finished text is posted
                // there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        inputTextEt.setText(builder.toString());
                        progressBar.setVisibility(View.GONE);

                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                // On a read error the field keeps its current text; only the progress bar is
                // hidden.
                runOnUiThread(() -> progressBar.setVisibility(View.GONE));
            } finally {
                // Closes the reader whether reading finished or failed; a close error is only
                // logged.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    //extracting content from pdf file
    private void extractPdfFile(Uri fileUri) {
        // Extracts the text of every page of a PDF and shows the pages joined by newlines.
        progressBar.setVisibility(View.VISIBLE);
        new Thread(() -> {
            if (fileUri != null) {
                InputStream inputStream = null;
                try {
                    inputStream = this.getApplicationContext().getContentResolver().openInputStream(fileUri);
                    String text = "";
                    PdfReader reader = new PdfReader(inputStream);
                    int pageNumber = reader.getNumberOfPages();
                    // iText numbers pages from 1, hence i + 1. A 3-page file reads pages 1, 2 and
                    // 3, each trimmed and followed by "\n".
                    for (int i = 0; i < pageNumber; i++) {
                        text = text + PdfTextExtractor.getTextFromPage(reader, i + 1).trim() + "\n";
                    }
                    // Copied into a variable that is never reassigned, because the lambda below
                    // cannot capture text, which the loop reassigns.
                    String resultText = text;
                    runOnUiThread(() -> {
                        inputTextEt.setText(resultText);
                        progressBar.setVisibility(View.GONE);
                    });

                    // Closed after the result is posted; the posted task uses only the finished
                    // string.
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(() -> progressBar.setVisibility(View.GONE));
                }
            }
        }).start();
    }

    //extracting content from docx file
    private void extractWordFile(Uri fileUri) {
        // Extracts all body text of a .docx file with POI and shows it in the input field.
        progressBar.setVisibility(View.VISIBLE);
        new Thread(() -> {
            try {
                final InputStream inputStream = getContentResolver().openInputStream(fileUri);
                // The resolver can return null for a URI it cannot open, so the progress bar is
                // hidden and the thread stops.
                if (inputStream == null) {
                    runOnUiThread(() -> progressBar.setVisibility(View.GONE));
                    return;
                }
                StringBuilder builder = new StringBuilder();
                XWPFDocument doc = new XWPFDocument(inputStream);
                XWPFWordExtractor extractor = new XWPFWordExtractor(doc);
                // getText returns the document's text as one string, which becomes the field's
                // content.
                builder.append(extractor.getText());
                runOnUiThread(() -> {
                    inputTextEt.setText(builder.toString());
                    progressBar.setVisibility(View.GONE);
                });
            } catch (IOException | RuntimeException e) {
                // POI reports a file that is no Word document with a RuntimeException.
                e.printStackTrace();
                // Hides the progress bar and leaves the field unchanged for both I/O errors and
                // POI's runtime errors.
                runOnUiThread(() -> progressBar.setVisibility(View.GONE));
            }
        }).start();
    }

    //checks internet connectivity
    public boolean internetConnectivity() {
        // Returns true only when an active network exists and its type is Wi-Fi or mobile; any
        // other type, or no active network, gives false. It checks the network type only, not
        // whether a server can be reached.
        boolean result = false;
        final ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                result = true;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                result = true;
            }
        }
        return result;
    }
}
