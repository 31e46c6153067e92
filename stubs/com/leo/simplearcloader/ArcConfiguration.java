// Stand-in for the SimpleArcLoader library, which no registry here serves: what a loader dialog
// shows.
package com.leo.simplearcloader;

import android.content.Context;

public class ArcConfiguration {
    private String text = "";

    public ArcConfiguration(Context context) {
    }

    /** The dialog's spinner is the platform's ProgressBar, whatever the style. */
    public void setLoaderStyle(SimpleArcLoader.STYLE loaderStyle) {
    }

    public void setText(String text) {
        this.text = text;
    }

    String getText() {
        return text;
    }
}
