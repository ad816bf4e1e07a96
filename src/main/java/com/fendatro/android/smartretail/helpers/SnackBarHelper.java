/*
 * Creates a Snackbar on the view, colours its background and message text from two colour
 * resources, and returns it unshown for the caller to show.
 */
package com.fendatro.android.smartretail.helpers;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

/**
 * Builds snackbars in the given colours; the caller shows them.
 */
public class SnackBarHelper {

    public static Snackbar getSnackbar(View view, String message, int duration, @ColorRes int backgroundColor, @ColorRes int textColor) {
        Snackbar snackbar = Snackbar.make(view, message, duration);
        View snackbarView = snackbar.getView();
        // Both colours are resource ids resolved through the view's context, not ARGB values.
        snackbarView.setBackgroundColor(ContextCompat.getColor(view.getContext(), backgroundColor));
        TextView text = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
        text.setTextColor(ContextCompat.getColor(view.getContext(), textColor));
        return snackbar;
    }
}
