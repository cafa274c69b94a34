package com.lanvelor;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backend.BackendServer;
import backend.ForceTvProxy;

/**
 * The start command (README: {@code mvn -B test -Pstart}), not one of the tests: starts the
 * backend stand-in and the local ForceTV proxy stand-in, starts the app from the manifest's
 * launcher as a device would, and leaves a PNG and a text dump of each screen it reaches in
 * target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        BackendServer backend = Device.startBackend();
        ForceTvProxy proxy = new ForceTvProxy(ForceTvProxy.PORT);
        proxy.start();
        try {
            Device device = new Device();
            device.launch();
            File folder = new File("target/screens");
            Activity shownActivity = null;
            Dialog shownDialog = null;
            int count = 0;
            long end = System.currentTimeMillis() + Long.getLong("start.seconds", 40) * 1000;
            while (System.currentTimeMillis() < end && device.top() != null) {
                device.run(500);
                if (device.top() != shownActivity || Device.dialog() != shownDialog) {
                    shownActivity = device.top();
                    shownDialog = Device.dialog();
                    device.run(1000);
                    String name = String.format("%02d", ++count);
                    device.snapshot(folder, name);
                    System.out.println("Screen " + name + ":\n"
                            + new String(Files.readAllBytes(new File(folder, name + ".txt").toPath()), StandardCharsets.UTF_8));
                }
            }
        } finally {
            proxy.stop();
            backend.stop();
        }
    }
}
