package com.lanvelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.util.PreferenceStore;
import backend.BackendServer;
import com.lanvelor.application.MyApplication;

/**
 * Plays the device's part around the app in Robolectric, which only records what the app asks
 * for: services the app starts are created and stopped, activities it starts are opened (the one
 * below is paused), finished ones are destroyed, and the main looper runs while the app's own
 * background threads work in real time. Also takes pictures and text dumps of screens.
 */
public class Device {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();

    /** Creates the content providers of the manifest, as the system does when the app starts. */
    @SuppressWarnings("unchecked")
    public Device() {
        resetEventBus();
        connectEthernet();
        // A new app process starts with empty channel caches.
        MyApplication.liveCateList.clear();
        MyApplication.liveChannelMap.clear();
        MyApplication.liveChannelList.clear();
        MyApplication.channelPasswords.clear();
        try {
            ProviderInfo[] providers = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
                Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name)).create(provider);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the backend stand-in on the port the app's settings name, with the shipped data. */
    public static BackendServer startBackend() throws IOException {
        BackendServer server = new BackendServer(18080);
        server.start();
        return server;
    }

    /** Stores the stand-in's demo account as the app's own and makes its subscription valid. */
    public static void storeValidAccount(BackendServer backend) {
        PreferenceStore prefs = new PreferenceStore(RuntimeEnvironment.getApplication());
        prefs.putString("user_account", "demo");
        prefs.putString("user_pwd", "demo1234");
        backend.setSubscriptionValid("demo", true);
    }

    /** Opens the activity that the manifest names as the launcher, as the home screen would. */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(intent, 0)) {
            if (entry.activityInfo.targetActivity == null) {
                return open(intent.setClassName(app, entry.activityInfo.name));
            }
        }
        throw new IllegalStateException("no launcher activity");
    }

    /** Opens an activity from an intent and makes it the top one. */
    @SuppressWarnings("unchecked")
    public Activity open(Intent intent) {
        try {
            // An activity-alias opens its target activity, which sees the alias as its component.
            ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
            String name = info.targetActivity != null ? info.targetActivity : info.name;
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            ActivityController<? extends Activity> below = activities.isEmpty() ? null : activities.get(activities.size() - 1);
            if (below != null && !below.get().isFinishing()) {
                below.pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            activities.add(controller);
            controller.setup();
            if (below != null && !below.get().isFinishing()) {
                below.stop();
            }
            return controller.get();
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity in front, or null. */
    public Activity top() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    /** The running service of a class, or null. */
    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> controller = services.get(cls.getName());
        return controller == null ? null : (T) controller.get();
    }

    /**
     * Runs the device for the given time: the main looper's clock moves on with real time in
     * small steps, so the app's background threads and its delayed messages keep their order; on a
     * slow machine it runs on until the clock has moved on by the whole time.
     */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        long moved = 0;
        do {
            step(20);
            moved += 20;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end || moved < millis);
    }

    /** Runs until the condition holds or the time is up; returns whether it holds. */
    public boolean runUntil(java.util.function.BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            run(30);
        }
        return true;
    }

    /** Moves the main looper's clock on without waiting (for timers the app sets itself). */
    public void idle(long millis) {
        step(millis);
    }

    private void step(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        handOn();
    }

    /** Does what the system does with the services and activities the app asked for. */
    private void handOn() {
        boolean changed = true;
        while (changed) {
            changed = false;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                startService(intent);
                changed = true;
            }
            while ((intent = shadowOf(app).getNextStoppedService()) != null) {
                ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
                if (controller != null) {
                    controller.destroy();
                }
                changed = true;
            }
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (intent.getComponent() == null) {
                    // An implicit intent for another app (the installer, settings): noted, not opened.
                    System.out.println("Device: not opened (another app's): " + intent);
                    continue;
                }
                open(intent);
                changed = true;
            }
            for (int i = activities.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> controller = activities.get(i);
                if (controller.get().isFinishing()) {
                    boolean wasTop = i == activities.size() - 1;
                    activities.remove(i);
                    controller.pause().stop().destroy();
                    if (wasTop && !activities.isEmpty() && !top().isFinishing()) {
                        activities.get(activities.size() - 1).restart().start().resume();
                    }
                    changed = true;
                }
            }
            if (changed) {
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            return;
        }
        ServiceController<? extends Service> controller = services.get(component.getClassName());
        try {
            if (controller == null) {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(component.getClassName());
                controller = Robolectric.buildService(cls, intent).create();
                services.put(component.getClassName(), controller);
            }
            controller.withIntent(intent).startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The dialog shown last that is still showing, or null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The visible texts of a view tree, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Saves a picture (PNG) and a text dump of the top screen and its dialog under the folder. */
    public void snapshot(File folder, String name) throws IOException {
        folder.mkdirs();
        StringBuilder text = new StringBuilder();
        View screen = top() == null ? null : top().getWindow().getDecorView();
        Dialog dialog = dialog();
        View dialogView = dialog == null ? null : dialog.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (screen != null) {
            screen.draw(canvas);
            text.append("[").append(top().getClass().getSimpleName()).append("]\n").append(texts(screen));
        }
        if (dialogView != null) {
            canvas.save();
            canvas.translate((1280 - dialogView.getWidth()) / 2f, (720 - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
            canvas.restore();
            text.append("[").append(dialog.getClass().getSimpleName()).append("]\n").append(texts(dialogView));
        }
        try (FileOutputStream png = new FileOutputStream(new File(folder, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        try (FileOutputStream txt = new FileOutputStream(new File(folder, name + ".txt"))) {
            txt.write(text.toString().getBytes("UTF-8"));
        }
    }

    /**
     * Gives the device a connected Ethernet network with its type name, as a real box reports it
     * (Robolectric's default active network has none, and the home screen's StatusBar reads it).
     */
    public static void connectEthernet() {
        android.net.NetworkInfo ethernet = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_ETHERNET, 0,
                true, android.net.NetworkInfo.State.CONNECTED);
        org.robolectric.util.ReflectionHelpers.setField(ethernet, "mTypeName", "ETHERNET");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class))
                .setActiveNetworkInfo(ethernet);
    }

    /**
     * A new EventBus for each device (test): the default bus outlives a test, and activities that
     * an earlier test left open would otherwise still take the events of the next one.
     */
    public static void resetEventBus() {
        org.robolectric.util.ReflectionHelpers.setStaticField(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
    }
}
