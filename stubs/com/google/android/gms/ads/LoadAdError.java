// Stand-in for the Google Mobile Ads SDK, which can't be had here: an error of an ad load.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
