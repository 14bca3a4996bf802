/*
 * Gives the app one shared place to run work on a background thread pool or post it to the Android
 * main thread. The single instance is created lazily through a holder class. The pool is built on
 * the first execute and discarded by shutdown, after which the next execute builds a fresh one.
 */
package com.galvano.platform.common.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JoypleThreadManager {
    private static final class JoypleThreadManagerHolder {
        public static final JoypleThreadManager instance = new JoypleThreadManager(new MainThreadExecutor());
    }

    public static JoypleThreadManager GetInstance() {
        return JoypleThreadManagerHolder.instance;
    }

    private ExecutorService _executorService;
    private final Executor _mainThread;

    /**
     * Posts each command to the main looper's queue, so it runs later on the UI thread rather than
     * inline.
     */
    private static class MainThreadExecutor implements Executor {
        private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            mainThreadHandler.post(command);
        }
    }

    private JoypleThreadManager(Executor mainThread) {
        _mainThread = mainThread;
    }

    public synchronized void execute(Runnable command) {
        if (_executorService == null) {
            // Sizes the pool to the processor count, for example eight threads on an eight-core
            // device.
            int numberOfCore = Runtime.getRuntime().availableProcessors();
            _executorService = Executors.newFixedThreadPool(numberOfCore);
        }

        _executorService.execute(command);
    }

    /**
     * 강제 종료가 필요할 때
     */
    public synchronized void shutdown() {
        if (_executorService != null) {
            Log.d("Test", "JoypleThreadManager : shutdown");
            // shutdownNow interrupts running tasks and drops queued ones. Nulling the field lets
            // execute start a new pool.
            _executorService.shutdownNow();
            _executorService = null;
        }
    }

    public Executor mainThread() {
        return _mainThread;
    }
}
