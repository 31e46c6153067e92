// Stand-in for the Google Mobile Ads SDK, which can't be had here: the status of initialising.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
