// Stand-in for Google's User Messaging Platform, which can't be had here: a consent form error.
package com.google.android.ump;

public class FormError {
}
