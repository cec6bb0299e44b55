/*
 * The host that starts the app as a user does (test scope, run by the README's Run command):
 * MainActivity under Robolectric with the stand-in speaker bonded. It lets the splash end, taps in
 * order the on-screen texts given in -Dtaps (comma separated), then writes a PNG screenshot of
 * the screen (-Dshot, default target/screen.png) and prints the texts shown and the speaker's
 * state. A tap written X:Y is a finger put down and lifted at that point of the screenshot;
 * X:Y>X2:Y2 is a finger held at the first point for a second, moved to the second and lifted.
 * The speaker's model, region and jukebox state come from -Dmodel, -Dregion and -Djukebox;
 * -Dlast=true saves it as the last speaker first; -Dlog=true prints the app's log.
 * It does the host's part and no more: all behaviour is the app's own.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import com.zennolor.avc.diga.maxjuke.MainActivity;
import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothManagerService;
import com.zennolor.avc.diga.maxjuke.menu.musicplayer.MusicService;
import com.zennolor.gemini.NfcWrapper;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSpeakerDevice.class, ShadowSpeakerA2dp.class, ShadowPhoneTabHost.class,
        ShadowPhoneTabHost.ShadowPhoneTabSpec.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {
    public static final String SPEAKER_NAME = "SC-MAX770 Stand-in";
    public static final String SPEAKER_ADDRESS = "00:11:22:33:44:55";

    @After
    public void tearDown() {
        SpeakerStandIn.reset();
    }

    @Test
    public void run() throws Exception {
        if (Boolean.getBoolean("log")) {
            ShadowLog.stream = System.out;
        }
        SpeakerStandIn speaker = new SpeakerStandIn(SPEAKER_NAME, SPEAKER_ADDRESS,
                Integer.getInteger("model", 13), Integer.getInteger("region", 0));
        speaker.jukebox = Integer.getInteger("jukebox", speaker.jukebox);
        speaker.folders.add(new SpeakerStandIn.Folder("Folder 1",
                new SpeakerStandIn.Track("Alpha", "Artist A", "Album A", "Pop"),
                new SpeakerStandIn.Track("Bravo", "Artist B", "Album B", "Rock")));
        speaker.bond();
        if (Boolean.getBoolean("last")) {
            saveLastSpeaker(speaker);
        }
        ActivityController<MainActivity> controller = start();
        Activity activity = controller.get();
        for (String text : System.getProperty("taps", "").split(",")) {
            text = text.trim();
            if (text.isEmpty()) {
                continue;
            }
            if (text.matches("\\d+:\\d+(>\\d+:\\d+)?")) {
                touch(activity, text);
            } else if (!tap(activity, text)) {
                System.out.println("not on screen: " + text);
            }
            settle(6000);
        }
        File shot = new File(System.getProperty("shot", "target/screen.png"));
        screenshot(activity, shot);
        System.out.println("screenshot: " + shot.getAbsolutePath());
        System.out.println("texts shown:");
        for (String t : textsShown(activity)) {
            System.out.println("  " + t);
        }
        printSpeaker(speaker);
    }

    /** A finger at the points of {@code points} (X:Y or X:Y>X2:Y2), through the activity. */
    private static void touch(Activity activity, String points) throws InterruptedException {
        String[] p = points.split("[:>]");
        float x = Float.parseFloat(p[0]);
        float y = Float.parseFloat(p[1]);
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (p.length == 4) {
            settle(1000);
            float x2 = Float.parseFloat(p[2]);
            float y2 = Float.parseFloat(p[3]);
            int steps = (int) Math.max(1, Math.hypot(x2 - x, y2 - y) / 10);
            for (int i = 1; i <= steps; i++) {
                x += (x2 - x) / (steps - i + 1);
                y += (y2 - y) / (steps - i + 1);
                activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_MOVE, x, y, 0));
                settle(50);
            }
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis() + 50,
                MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Prints the stand-in speaker's state as the run ends. */
    private static void printSpeaker(SpeakerStandIn s) {
        System.out.println("speaker:");
        System.out.println("  power " + onOff(s.power) + ", selector " + s.selector + ", volume " + s.volume
                + ", mute " + onOff(s.mute));
        System.out.println("  playing folder " + s.playingFolder + ", track " + s.playingId + ", status "
                + s.playStatus + ", play mode " + s.playMode + ", repeat " + s.repeat);
        System.out.println("  EQ preset " + s.preset + ", bass " + s.bass + ", mid " + s.mid + ", treble "
                + s.treble + ", surround " + s.surround + ", D.Bass " + s.dbass + ", beat " + s.beat);
        System.out.println("  karaoke " + Arrays.toString(s.karaoke) + ", DJ effect " + Arrays.toString(s.djEffect));
        System.out.println("  illumination " + onOff(s.illumOn) + ", sync " + onOff(s.musicSync) + ", pattern "
                + s.illumPattern + ", colour " + s.illumColor);
        System.out.println("  auto power down " + onOff(s.autoPowerDown) + ", BT standby " + onOff(s.btStandby)
                + ", AUX level " + s.auxLevel);
        Map<Integer, Integer> pads = new TreeMap<>();
        synchronized (s.sampler) {
            s.sampler.forEach((pad, bytes) -> pads.put(pad, bytes.size()));
        }
        Map<String, Set<String>> files = new TreeMap<>();
        s.files.forEach((folder, names) -> files.put(folder, new TreeSet<>(names.keySet())));
        List<String> keys = new ArrayList<>();
        synchronized (s.keys) {
            for (byte[] k : s.keys) {
                keys.add(NfcWrapper.toHexString(k));
            }
        }
        System.out.println("  jukebox requests " + s.reservations + ", sampler pad bytes " + pads + ", files "
                + files + ", keys " + keys);
    }

    private static String onOff(boolean on) {
        return on ? "on" : "off";
    }

    /** Saves the speaker as the last device, as a connection does. */
    public static void saveLastSpeaker(SpeakerStandIn speaker) {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("last_device_address", speaker.address)
                .putString("last_device_name", speaker.name).commit();
    }

    /** Starts MainActivity and lets the splash end. */
    public static ActivityController<MainActivity> start() throws InterruptedException {
        bindServices();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle(6000);
        return controller;
    }

    /** The system's part of bindService: creates the app's services and hands their binders on. */
    public static void bindServices() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The user grants what the app asks for.
        app.grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.NFC, Manifest.permission.INTERNET);
        // Bluetooth is on, as on the user's phone.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        SERVICES.clear();
        for (Class<? extends Service> c : List.of(MaxBluetoothManagerService.class, MusicService.class)) {
            Intent intent = new Intent(context, c);
            Service service = Robolectric.setupService(c);
            SERVICES.put(c.getName(), service);
            IBinder binder = service.onBind(intent);
            app.setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(context, c), binder);
        }
    }

    private static final Map<String, Service> SERVICES = new HashMap<>();

    /** Ends the services still running, as the system does when the app's process goes. */
    public static void stopServices() {
        for (Service s : SERVICES.values()) {
            s.onDestroy();
        }
        SERVICES.clear();
    }

    /** The system's part of startService and stopService. */
    private static void runServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent i = app.getNextStartedService(); i != null; i = app.getNextStartedService()) {
            Service s = SERVICES.get(i.getComponent().getClassName());
            if (s == null) {
                s = Robolectric.buildService(serviceClass(i), i).create().get();
                SERVICES.put(i.getComponent().getClassName(), s);
            }
            s.onStartCommand(i, 0, 1);
        }
        for (Intent i = app.getNextStoppedService(); i != null; i = app.getNextStoppedService()) {
            Service s = SERVICES.remove(i.getComponent().getClassName());
            if (s != null) {
                s.onDestroy();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(Intent i) {
        try {
            return (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main thread for {@code millis} of app time while the link threads run. */
    public static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            runServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view showing {@code text}: a list row, a dialog button or any clickable view. */
    public static boolean tap(Activity activity, String text) {
        List<View> roots = roots(activity);
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = find(roots.get(i), text);
            if (v != null) {
                return click(v);
            }
        }
        return false;
    }

    private static boolean click(View v) {
        View child = v;
        for (View p = v.getParent() instanceof View ? (View) v.getParent() : null; p != null;
                child = p, p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p;
                int pos = list.getPositionForView(child);
                return list.performItemClick(child, pos, list.getItemIdAtPosition(pos));
            }
        }
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.isClickable() && p.isEnabled()) {
                return p.performClick();
            }
        }
        return v.performClick();
    }

    /** The visible view showing {@code text} below {@code v}, as it is or as it reads trimmed, or null. */
    public static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && (text.contentEquals(((TextView) v).getText())
                || text.equals(((TextView) v).getText().toString().trim()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The activity's window, then each dialog shown over it. */
    public static List<View> roots(Activity activity) {
        List<View> roots = new ArrayList<>();
        roots.add(activity.getWindow().getDecorView());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null) {
                roots.add(d.getWindow().getDecorView());
            }
        }
        return roots;
    }

    /** Every text on screen, the activity's first, then the dialogs'. */
    public static List<String> textsShown(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (View root : roots(activity)) {
            collect(root, texts);
        }
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), texts);
            }
        }
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        List<View> roots = roots(activity);
        View decor = roots.get(0);
        int w = Math.max(1, decor.getWidth());
        int h = Math.max(1, decor.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : roots) {
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
