package com.galvano.platform.common.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

/**
 * Trampoline activity that starts the wrapped intent for result, relays its creation, result and
 * permission answers to the listener, then finishes.
 */
public class JoypleProxyActivity extends Activity {
    public static final String JOYPLE_EXTRA_INTENT = "joyple_extra_intent";

    public interface JoypleActivityListener {
        void onCreate(Activity joypleProxyActivity, Bundle savedInstanceState);

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    /** A listener cannot travel in an Intent, so the one of the latest launch is kept here. */
    private static JoypleActivityListener sListener;

    private static final String TAG = JoypleUtil.GetClassTagName(JoypleProxyActivity.class);

    public static void RunJoypleActivity(Activity act, Intent extraIntent, JoypleActivityListener listener) {
        Intent proxyIntent = new Intent(act, JoypleProxyActivity.class);
        sListener = listener;

        if (extraIntent != null)
            proxyIntent.putExtra(JOYPLE_EXTRA_INTENT, extraIntent);

        act.startActivity(proxyIntent);
    }

    /**
     * Pre-incremented on launch, so the first request code is 1. onActivityResult does not check
     * it.
     */
    private int mRequestCode = 0;
    private JoypleActivityListener mListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        JoypleLogger.d(TAG + "Launching Joyple ProxyActivity");
        // onActivityResult dereferences the listener, so callers must always supply one.
        mListener = sListener;
        mListener.onCreate(this, savedInstanceState);

        // A recreated proxy's wrapped activity is already open, so it is launched only once.
        if (savedInstanceState == null && getIntent().hasExtra(JOYPLE_EXTRA_INTENT)) {
            Intent extraIntent = getIntent().getParcelableExtra(JOYPLE_EXTRA_INTENT);

            if (extraIntent == null) {
                JoypleLogger.d(TAG + "Intent is null!!");
                return;
            }

            startActivityForResult(extraIntent, ++mRequestCode);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mListener.onActivityResult(requestCode, resultCode, data);
        // Finishes right after relaying so the proxy does not stay on the back stack.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
