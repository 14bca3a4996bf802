// Stand-in for Play Games' client for popups: it keeps the view the popups attach to.
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.tasks.Task;

public class GamesClient {
    View mViewForPopups;

    public Task<Void> setViewForPopups(View view) {
        mViewForPopups = view;
        return Task.forResult(null);
    }
}
