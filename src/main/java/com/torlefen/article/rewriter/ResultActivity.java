/*
 * Shows a rewritten version of the text passed in by intent, got by posting that text with a mode
 * code to a remote endpoint and rendering the HTML reply in the result view. onCreate raises a
 * shared ad counter and saves it, binds the views and click handling, then reads the extras and
 * highlights the tab for the mode, which also sends a request. A loading dialog is created for
 * each request and hidden when the reply or error arrives. Copy puts the result on the clipboard,
 * download hands it to a file screen after a storage-permission check, and back either shows a
 * loaded interstitial once the counter passes three or returns to the main screen.
 */
package com.torlefen.article.rewriter;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

import java.util.HashMap;
import java.util.Map;

public class ResultActivity extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout creativeRl;
    private RelativeLayout standardRl;
    private RelativeLayout fluencyRl;
    private TextView resultTv;
    private TextView copyTv;
    private TextView downloadTv;
    private ImageView backArrowImg;
    /**
     * Mode code read from the intent; "1", "2" and "3" select the fluency, standard and creative
     * tabs in getValues.
     */
    private String modeType;
    private TextView tvFluencyTab,standardTabTv,creativeTvTab;
    private View viewFluencyTab,standardTabView,creativeViewTab;
    /**
     * Set only by a successful load and cleared as soon as the ad is shown, so onBackPressed takes
     * the main-screen path whenever it is null.
     */
    InterstitialAd mInterstitialAd;

    /**
     * Replaced on each getAPIResult call; the hide calls in the request callbacks read this field,
     * so they act on the most recently created dialog.
     */
    SimpleArcDialog mDialog;
    /**
     * Source text from the intent; getParams reads it when the request body is built, so it must
     * be set before getAPIResult runs.
     */
    private String text;

    AdView bannerAdViewResult;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        // Raised on every creation of this screen and saved to preferences so it survives
        // restarts; onBackPressed uses it, e.g. 3 becomes 4 here, which passes the "> 3" test
        // there.
        MainActivity.adCounter = MainActivity.adCounter + 1;
        setAdCounterValue(MainActivity.adCounter);

        // Order matters: the views must be bound before listeners are attached and before
        // getValues, which builds the dialog and writes to the tab views.
        initialization();
        allClickListener();
        getValues();


        // The completion callback does nothing, so the banner and interstitial requests below
        // start without waiting for initialization.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        initInterstitial();
        bannerAdViewResult.loadAd(adRequest);
        bannerAdViewResult.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){
                // Code to be executed when an ad finishes loading.
                super.onAdLoaded();
                // The banner is shown only once it has content and is removed from layout on
                // failure.
                bannerAdViewResult.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError){
                // Code to be executed when an ad request fails.
                super.onAdFailedToLoad(adError);
                bannerAdViewResult.setVisibility(View.GONE);

            }
        });
    }

    private void initInterstitial(){
        // On success the ad is kept in mInterstitialAd and given callbacks; dismissing it finishes
        // this screen, because onBackPressed already passed control to the ad.
        InterstitialAd.load(this,"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // The mInterstitialAd reference will be null until
                // an ad is loaded.
                mInterstitialAd = interstitialAd;
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        finish();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        Log.d("TAG", "The ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        mInterstitialAd = null;
                        Log.d("TAG", "The ad was shown.");
                    }
                });
            }
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.i("TAG", loadAdError.getMessage());
                mInterstitialAd = null;
            }
        });
    }

    /**
     * Reads the intent extras and starts the first request, then highlights the matching tab; each
     * tab method sends its own request with that tab's mode. modeType must be present, as calling
     * equals on a null extra throws NullPointerException; a code outside 1–3 leaves the tab
     * colours unchanged.
     */
    private void getValues() {
        text = getIntent().getStringExtra("text");
        modeType = getIntent().getStringExtra("modeType");
        getAPIResult(modeType);
        // Hides the dialog from the first request before a tab method replaces mDialog with a new
        // one.
        mDialog.hide();
        if (modeType.equals("1")){
            tabFluency();
        }
        if (modeType.equals("2")){
            tabStandard();
        }
        if (modeType.equals("3")){
            tabCreative();
         }
    }

    private void setAdCounterValue(int adCounter) {
        SharedPreferences.Editor counterValue = getSharedPreferences("adCounts", MODE_PRIVATE).edit();
        counterValue.putInt("adCount",adCounter);
        // commit writes synchronously, so the stored count is up to date before onCreate
        // continues.
        counterValue.commit();
    }

    /**
     * Posts text, mode and a fixed language "en" as form fields and shows the reply as HTML.
     * Backslashes are removed before parsing, e.g. a reply of <b>Hi<\/b> becomes <b>Hi</b> and
     * renders as bold "Hi". Both the success and the error path hide the dialog.
     */
    private void getAPIResult(String mode) {
        mDialog = new SimpleArcDialog(this);
        ArcConfiguration configuration = new ArcConfiguration(this);
        configuration.setLoaderStyle(SimpleArcLoader.STYLE.COMPLETE_ARC);
        configuration.setText("Please wait..");
        mDialog.setConfiguration(configuration);
        mDialog.show();

        // A new request queue is created for each call.
        RequestQueue requestQueue = Volley.newRequestQueue(ResultActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getString(R.string.rephraser_url),
                response -> {
                    response = response.replaceAll("\\\\", "");
                    resultTv.setText(Html.fromHtml(response));
                    mDialog.hide();
                }, error -> {
                    mDialog.hide();
                    Toast.makeText(ResultActivity.this, "Failed to get result", Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("text", text);
                params.put("mode", mode);
                params.put("dlang", "en");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Declares the body as form-encoded, matching how StringRequest encodes the map
                // from getParams.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        //request volley policy
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The policy set just above gives each attempt a 10000 ms timeout with Volley's default
        // retry count and backoff; the callbacks are delivered on the main thread, so they can
        // update views directly.
        requestQueue.add(stringRequest);
    }

    private void allClickListener() {
        backArrowImg.setOnClickListener(this);
        copyTv.setOnClickListener(this);
        downloadTv.setOnClickListener(this);
    }

    private void initialization() {
        backArrowImg = findViewById(R.id.backArrowImg);
        resultTv = findViewById(R.id.resultTv);
        copyTv = findViewById(R.id.copyTv);
        downloadTv = findViewById(R.id.downloadTv);

        fluencyRl = findViewById(R.id.fluencyRl);
        standardRl = findViewById(R.id.standardRl);
        creativeRl = findViewById(R.id.creativeRl);
        tvFluencyTab = findViewById(R.id.tvFluencyTab);
        standardTabTv = findViewById(R.id.standardTabTv);
        creativeTvTab = findViewById(R.id.creativeTvTab);
        viewFluencyTab = findViewById(R.id.viewFluencyTab);
        standardTabView = findViewById(R.id.standardTabView);
        creativeViewTab = findViewById(R.id.creativeViewTab);
        bannerAdViewResult = findViewById(R.id.bannerAdViewResult);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backArrowImg:
                onBackPressed();
                break;
            case R.id.copyTv:
                // Empty until a reply arrives; after a failed request the view keeps whatever it
                // showed before.
                if (resultTv.length() == 0){
                    Toast.makeText(this, "Text is Empty", Toast.LENGTH_SHORT).show();

                }else {
                    ClipboardManager clipboardManager = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("label",resultTv.getText().toString());
                    clipboardManager.setPrimaryClip(clipData);
                    Toast.makeText(ResultActivity.this, "Text Copy on Clipboard",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.downloadTv:
                // Below API 23 this branch is skipped and a tap does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (getApplication().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        Intent it = new Intent(ResultActivity.this, DownloadFileActivity.class);
                        it.putExtra("text",resultTv.getText().toString());
                        startActivity(it);
                    } else {
                        // Request code 1 is handled in onRequestPermissionsResult, which opens the
                        // download screen if the permission is granted.
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    }
                }
                break;
        }
    }

    /**
     * Each tab method gives its own label and underline the accent colour, greys the other two,
     * and requests a result with its mode code: 3 here, 2 for standard, 1 for fluency.
     */
    private void tabCreative() {
        tvFluencyTab.setTextColor(Color.parseColor("#B1B1B1"));
        viewFluencyTab.setBackgroundColor(Color.parseColor("#B1B1B1"));
        standardTabTv.setTextColor(Color.parseColor("#B1B1B1"));
        standardTabView.setBackgroundColor(Color.parseColor("#B1B1B1"));
        creativeTvTab.setTextColor(Color.parseColor("#E54D42"));
        creativeViewTab.setBackgroundColor(Color.parseColor("#E54D42"));
        getAPIResult("3");
    }

    private void tabStandard() {
        tvFluencyTab.setTextColor(Color.parseColor("#B1B1B1"));
        viewFluencyTab.setBackgroundColor(Color.parseColor("#B1B1B1"));
        standardTabTv.setTextColor(Color.parseColor("#E54D42"));
        standardTabView.setBackgroundColor(Color.parseColor("#E54D42"));
        creativeTvTab.setTextColor(Color.parseColor("#B1B1B1"));
        creativeViewTab.setBackgroundColor(Color.parseColor("#B1B1B1"));
        getAPIResult("2");
    }

    private void tabFluency() {
        tvFluencyTab.setTextColor(Color.parseColor("#E54D42"));
        viewFluencyTab.setBackgroundColor(Color.parseColor("#E54D42"));
        standardTabTv.setTextColor(Color.parseColor("#B1B1B1"));
        standardTabView.setBackgroundColor(Color.parseColor("#B1B1B1"));
        creativeTvTab.setTextColor(Color.parseColor("#B1B1B1"));
        creativeViewTab.setBackgroundColor(Color.parseColor("#B1B1B1"));
        getAPIResult("1");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // Only the first grant result is checked, since just one permission is requested
                // with code 1.
                if (permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(this, DownloadFileActivity.class)
                            .putExtra("text", resultTv.getText().toString()));
                } else {
                    Toast.makeText(this, "Permission is denied", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * With the counter above 3 and an interstitial loaded, the ad is shown and the counter is
     * reset to 0 and saved; in every other case the main screen is started and this one finished.
     * For example, a counter of 4 with no ad loaded still leads straight back to the main screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (MainActivity.adCounter > 3){
            if (mInterstitialAd != null) {
                mInterstitialAd.show(this);
                MainActivity.adCounter = 0;
                setAdCounterValue(MainActivity.adCounter);
            } else {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        }else{
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }

    }
}
