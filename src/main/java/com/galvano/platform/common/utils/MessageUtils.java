/*
 * Shows a message as a short toast through the given context.
 */
package com.galvano.platform.common.utils;

import android.content.Context;
import android.widget.Toast;

public class MessageUtils {
    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
