package com.galvano.platform.common.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.Patterns;
import android.view.View;

import com.galvano.platform.common.server.JoypleServer;

public class JoypleUtil {
    /** "[SimpleName] ", put in front of each log line of a class. */
    public static String GetClassTagName(Class<?> clazz) {
        return "[" + clazz.getSimpleName() + "] ";
    }

    /** Hides the navigation and status bars on top of the flags the view already has. */
    public static void hideSoftHomeKey(View decorView, int uiOption) {
        decorView.setSystemUiVisibility(uiOption
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static boolean isValidateEmailAddress(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** 6 to 16 characters without spaces. */
    public static boolean isValidatePassword(String password) {
        return password != null && password.matches("\\S{6,16}");
    }

    /** True when the URL's host is the host of one of the service URLs the server handed out. */
    public static boolean isServiceDomain(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        JoypleServer server = JoypleServer.getInstance();
        for (String serviceUrl : new String[]{server.getAccountServerUrl(), server.getCommonServerUrl(),
                server.getBillServerUrl(), server.getPushServerUrl(), server.getContentServerUrl()}) {
            if (host.equals(Uri.parse(serviceUrl).getHost())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The activity's screen, scaled down by the radius and back up, which blurs it. Null when the
     * screen has no size yet.
     */
    public static Bitmap getBackgroundWithBlur(Activity activity, int radius) {
        View view = activity.getWindow().getDecorView();
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        Bitmap small = Bitmap.createScaledBitmap(screen, Math.max(1, screen.getWidth() / radius), Math.max(1, screen.getHeight() / radius), true);
        return Bitmap.createScaledBitmap(small, screen.getWidth(), screen.getHeight(), true);
    }
}
