package com.sylanix.apps.tamil.kamarajar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The last step of the guided tour: how the reader's gestures turn pages and show the menu.
 */
public class MenuHelpDialog extends AlertDialog {

    public MenuHelpDialog(Context context) {
        super(context);
        setTitle("How to read");
        setMessage("Swipe left or tap the right half of the page for the next page.\n"
                + "Swipe right or tap the left half of the page for the previous page.\n"
                + "Tap the page briefly to show or hide the menu.");
        // The cast picks the DialogInterface.OnClickListener overload; with a null listener the
        // button just dismisses the dialog.
        setButton(DialogInterface.BUTTON_POSITIVE, "OK", (OnClickListener) null);
    }
}
