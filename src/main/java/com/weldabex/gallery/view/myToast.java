/*
 * Shows a toast of the given text, passing timeTag to Toast.makeText as its duration.
 */
package com.weldabex.gallery.view;

import android.content.Context;
import android.widget.Toast;

public class myToast {

    public static void toast(Context context, String str,int timeTag) {

        Toast toast = Toast.makeText(context, str, timeTag);
        toast.show();
    }
}
