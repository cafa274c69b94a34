/*
 * Stand-in for the TVBus engine (com.tvbus.engine): the service that hosts the engine. Written
 * from the call sites.
 */
package com.tvbus.engine;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Creating the service initialises TVCore, which reports onInited. */
public class TVService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        TVCore.getInstance().init();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
