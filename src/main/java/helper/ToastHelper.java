/*
 * Shows a short toast with the given text; it must run on a thread with a Looper, normally the
 * main thread.
 */
package helper;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    public static void showSuccessToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
