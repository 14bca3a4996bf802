package com.galvano.platform.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

/**
 * Trampoline activity that starts the wrapped intent for result, relays the result code and extras
 * to the ResultReceiver, then finishes.
 */
public class JoypleProxyActivity extends Activity {
    public static final String JOYPLE_KEY_RESULT_RECEIVER = "joyple_result_receiver";
    public static final String JOYPLE_EXTRA_INTENT = "joyple_extra_intent";

    private static final String TAG = JoypleUtil.GetClassTagName(JoypleProxyActivity.class);

    public static void RunJoypleActivity(Activity act, Intent extraIntent, ResultReceiver receiever) {
        Intent proxyIntent = new Intent(act, JoypleProxyActivity.class);
        proxyIntent.putExtra(JOYPLE_KEY_RESULT_RECEIVER, receiever);
        proxyIntent.putExtra(JOYPLE_EXTRA_INTENT, proxyIntent);

        // Uses the same key, so this replaces the value stored above.
        if (extraIntent != null)
            proxyIntent.putExtra(JOYPLE_EXTRA_INTENT, extraIntent);

        act.startActivity(proxyIntent);
    }

    /**
     * Pre-incremented on launch, so the first request code is 1. onActivityResult does not check
     * it.
     */
    private int mReqeustCode = 0;
    private ResultReceiver mResultReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        JoypleLogger.d(TAG + "Launching Joyple ProxyActivity");
        // onActivityResult dereferences the receiver, so callers must always supply one.
        mResultReceiver = getIntent().getParcelableExtra(JOYPLE_KEY_RESULT_RECEIVER);

        if (getIntent().hasExtra(JOYPLE_EXTRA_INTENT)) {
            Intent extraIntent = getIntent().getParcelableExtra(JOYPLE_EXTRA_INTENT);

            if (extraIntent == null) {
                JoypleLogger.d(TAG + "Intent is null!!");
                return;
            }

            startActivityForResult(extraIntent, ++mReqeustCode);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Missing data or extras become an empty Bundle, so the receiver never gets null.
        Bundle extras = (data != null) ? data.getExtras() : null;
        if (extras == null) {
            extras = new Bundle();
        }
        mResultReceiver.send(resultCode, extras);
        // Finishes right after relaying so the proxy does not stay on the back stack.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
