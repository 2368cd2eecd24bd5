package com.melrelor.activities.bus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's single Otto bus. The page's api methods post from the WebView's bridge thread, while
 * subscribers touch the WebView, so every event reaches its subscribers on the main thread.
 */
public class MyBus {

    private static MyBus instance = null;

    private final Bus bus = new Bus(ThreadEnforcer.ANY) {
        @Override
        public void post(final Object event) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        post(event);
                    }
                });
            }
        }
    };

    public static MyBus getInstance() {
        if (instance == null) {
            instance = new MyBus();
        }
        return instance;
    }

    public Bus getBus() {
        return bus;
    }
}
