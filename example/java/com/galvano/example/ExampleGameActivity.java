/*
 * Forwards each Android lifecycle callback, the activity result and the permission result to the
 * UE4JoypleActivityLifeCycle singleton.
 */
package com.galvano.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galvano.platform.ue4.UE4JoypleActivityLifeCycle;

/**
 * The game's activity: it forwards its lifecycle to the SDK, as an Unreal game's activity does.
 */
public class ExampleGameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UE4JoypleActivityLifeCycle.GetInstance().onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes this activity, so the SDK is handed the activity that has just resumed.
        UE4JoypleActivityLifeCycle.GetInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        // Forwarded before super.onPause(), the reverse of create and resume, which forward after
        // super.
        UE4JoypleActivityLifeCycle.GetInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        UE4JoypleActivityLifeCycle.GetInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes are not filtered; every result is forwarded after the platform's own
        // handling.
        UE4JoypleActivityLifeCycle.GetInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        UE4JoypleActivityLifeCycle.GetInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
