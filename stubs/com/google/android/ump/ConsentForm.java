// Stand-in for Google's User Messaging Platform, which can't be had here: a form that is dismissed
// as soon as it is shown, on the main thread.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        // The form is dismissed with no error and nothing shown, unlike UMP, which shows the form
        // first.
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }
}
