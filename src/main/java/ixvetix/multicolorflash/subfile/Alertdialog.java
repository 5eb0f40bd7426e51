/*
 * Wraps one alert dialog that has only an OK button. Each showMessage call replaces the text and
 * shows the dialog again.
 */
package ixvetix.multicolorflash.subfile;

import android.app.AlertDialog;
import android.content.Context;

public class Alertdialog {
    private final AlertDialog dialog;

    public Alertdialog(Context context) {
        // The OK button has a null listener, so tapping it only dismisses the dialog.
        dialog = new AlertDialog.Builder(context)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public void showMessage(String message) {
        dialog.setMessage(message);
        dialog.show();
    }
}
