package com.gardavio.eng100.teacher;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the program here: plays the host's part and no more. It starts the launcher activity, follows the
 * activities and dialogs the app opens, prints each screen (texts and view id names), writes a PNG of it and takes
 * commands on standard input: {@code click ID [N]}, {@code tap TEXT}, {@code link URL}, {@code touch ID [X Y]},
 * {@code swipe ID [left|right]}, {@code drag ID [X Y] DX DY}, {@code type ID [N] TEXT}, {@code back}, {@code wait},
 * {@code quit}; as a finger, it scrolls a view into sight first and refuses one that is not on screen. As the
 * device, it opens activities by their launch mode and intent flags, runs the services the app starts until they stop,
 * gives every MediaPlayer data source the length of its audio and every media retriever's source a frame, and keeps
 * the calendar the app writes its reminders to. Run by build/tools/start.sh.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = StartDriver.DeviceMediaRetriever.class)
public class StartDriver {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;
    private int shot;
    private CharSequence lastToast;

    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(StartDriver.class);
        result.getFailures().forEach(f -> System.out.println("[driver] " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source ->
                new ShadowMediaPlayer.MediaInfo(lengthOf(ReflectionHelpers.getField(source, "dataSource")), 0));
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        ShadowEnvironment.addExternalDir("sdcard"); // the device's shared storage
        TestBackend.storageWithRoom(); // with room
        // the microphone gives its samples in real time (silence here)
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                return inRealTime(record, size, size);
            }

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                return inRealTime(record, size * 2, size);
            }

            @Override
            public int readInDirectBuffer(java.nio.ByteBuffer buffer, int size, boolean blocking) {
                return inRealTime(record, size, size);
            }
        });
        // a call in a state the player can't take goes to the error state and its listener, as on a device
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        open(main.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name)));
        settle();
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while (!stack.isEmpty() && (line = prompt(in)) != null) {
            String[] cmd = line.trim().split("\\s+", 3);
            try {
                switch (cmd[0]) {
                    case "quit": return;
                    case "click": press(find(cmd[1], cmd.length > 2 ? Integer.parseInt(cmd[2]) : 1)); break;
                    case "tap": press(findText(line.trim().substring(4).trim())); break;
                    case "link": link(cmd[1]); break;
                    case "touch": touch(line.trim().split("\\s+")); break;
                    case "hold": hold(cmd); break;
                    case "swipe": swipe(find(cmd[1], 1), cmd.length > 2 && cmd[2].equals("right")); break;
                    case "drag": drag(line.trim().split("\\s+")); break;
                    case "type": type(line.trim().split("\\s+", 4)); break;
                    case "back": back(); break;
                    case "wait": ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); break;
                    default: System.out.println("commands: click ID [N] | tap TEXT | link URL | touch ID [X Y] | hold ID [N] | swipe ID [left|right] | drag ID [X Y] DX DY | type ID [N] TEXT | back | wait | quit"); continue;
                }
            } catch (RuntimeException e) {
                System.out.println("[driver] " + e);
            }
            settle();
            show();
        }
    }

    private static String prompt(BufferedReader in) throws Exception {
        System.out.print("> ");
        System.out.flush();
        return in.readLine();
    }

    private void open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("[driver] start " + cls.getName());
        stack.push(Robolectric.buildActivity(cls, intent).setup().visible());
    }

    /**
     * Opens the activity as the device does: NEW_TASK with CLEAR_TASK finishes every other; an open one is brought
     * forward with onNewIntent, the ones above it finished, when it is singleTask (or CLEAR_TOP), or when it is on top
     * and singleTop (or SINGLE_TOP); CLEAR_TOP on a standard one finishes it too and opens a new one.
     */
    private void launch(Intent intent) throws Exception {
        int mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        int flags = intent.getFlags();
        boolean singleTop = mode != ActivityInfo.LAUNCH_MULTIPLE || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        boolean clearTop = mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
                || (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        boolean clearTask = (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        List<Activity> above = new ArrayList<>();
        for (ActivityController<? extends Activity> c : stack) {
            Activity a = c.get();
            if (a.isFinishing()) continue;
            if (!clearTask && a.getClass().getName().equals(intent.getComponent().getClassName()) && (clearTop || above.isEmpty() && singleTop)) {
                above.forEach(Activity::finish);
                if (!singleTop) {
                    a.finish();
                    break;
                }
                System.out.println("[driver] bring forward " + a.getClass().getName());
                c.newIntent(intent);
                return;
            }
            above.add(a);
            if (clearTask) a.finish();
        }
        open(intent);
    }

    /** Runs a service the app starts (creating it if it is not running), as the device does. */
    private void startService(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> service = services.get(name);
        if (service == null) {
            System.out.println("[driver] start service " + name);
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
            services.put(name, service = Robolectric.buildService(cls, intent).create());
        }
        service.withIntent(intent).startCommand(0, ++startId);
    }

    private void stopService(String name) {
        ServiceController<? extends Service> service = services.remove(name);
        if (service == null) return;
        System.out.println("[driver] stop service " + name);
        service.destroy();
    }

    private Activity current() {
        return stack.peek().get();
    }

    /**
     * Lets the app's threads and main looper run as time passes; follows started activities, answers permission
     * requests as a user who allows them, and drops finished activities.
     */
    private void settle() throws Exception {
        for (int quiet = 0, i = 0; quiet < 5 && i < 100; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            boolean changed = false;
            Intent next = stack.isEmpty() ? null
                    : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null && !stack.isEmpty()) next = shadowOf(current()).getNextStartedActivity();
            if (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                grant();
                changed = true;
            } else if (next != null) {
                ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
                if (ri != null) {
                    if (next.getComponent() == null) next.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
                    launch(next);
                } else {
                    System.out.println("[driver] no activity for " + next);
                }
                changed = true;
            }
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null) startService(service);
            Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
            if (stopped != null) stopService(stopped.getComponent().getClassName());
            for (String name : new ArrayList<>(services.keySet())) {
                if (shadowOf(services.get(name).get()).isStoppedBySelf()) stopService(name);
            }
            changed |= service != null || stopped != null;
            for (Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext(); ) {
                ActivityController<? extends Activity> c = it.next();
                if (!c.get().isFinishing()) continue;
                System.out.println("[driver] finished " + c.get().getClass().getName());
                it.remove();
                c.pause().stop().destroy();
                changed = true;
            }
            quiet = changed ? 0 : quiet + 1;
            Thread.sleep(100);
        }
    }

    private void grant() {
        ShadowActivity.PermissionsRequest request = shadowOf(current()).getLastRequestedPermission();
        if (request == null) return; // asked by a screen that has closed since
        int[] results = new int[request.requestedPermissions.length];
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        System.out.println("[driver] allowed " + Arrays.toString(request.requestedPermissions));
        current().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The back key: a dialog takes it as the device hands it on (its key listener, then a cancelable one is cancelled). */
    private void back() {
        Dialog d = dialog();
        if (d == null) {
            current().onBackPressed();
            return;
        }
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) d.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
    }

    /** The last opened dialog still showing (a later one may have been built and not shown, or closed). */
    private static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
        return null;
    }

    /** The windows a user sees, topmost first: a showing popup window, a showing dialog, the current activity. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) roots.add(popup.getContentView());
        Dialog d = dialog();
        if (d != null) roots.add(d.getWindow().getDecorView());
        roots.add(current().getWindow().getDecorView());
        return roots;
    }

    /** The nth (from 1) shown view with that id name (as printed) in the topmost window holding one, in the printed order. */
    private View find(String idName, int nth) {
        List<View> found = new ArrayList<>();
        for (View root : roots()) if (found.isEmpty()) collect(root, v -> idName.equals(idName(v)), found);
        if (found.size() < nth) throw new IllegalArgumentException("no view " + nth + " with id " + idName);
        return reach(found.get(nth - 1));
    }

    /**
     * The first shown text holding that text, topmost window first; one on screen comes before one scrolled out of
     * sight (a page of a pager beside the current one, a row below the fold).
     */
    private View findText(String text) {
        List<View> found = new ArrayList<>();
        for (View root : roots()) collect(root, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text), found);
        if (found.isEmpty()) throw new IllegalArgumentException("no text " + text);
        return reach(found.stream().filter(v -> unseen(v).isEmpty()).findFirst().orElse(found.get(0)));
    }

    /**
     * The view once a user has scrolled it into sight (its scrolling parents, a list to its row); one that no finger
     * reaches even so is refused.
     */
    private static View reach(View v) {
        if (v.getWidth() > 0 && v.getHeight() > 0 && v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true)) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the layout pass after the scroll
        }
        String unseen = unseen(v);
        if (unseen.isEmpty()) return v;
        throw new RuntimeException("not on screen: " + label(v) + unseen) {
            @Override
            public String toString() {
                return getMessage();
            }
        };
    }

    /** " [0x0]" for a view with no size, " [off screen]" for one outside its window or clipped away by its parents. */
    private static String unseen(View v) {
        if (v.getWidth() == 0 || v.getHeight() == 0) return " [0x0]";
        Rect r = new Rect();
        View root = v.getRootView();
        DisplayMetrics screen = v.getResources().getDisplayMetrics();
        return v.getGlobalVisibleRect(r) && r.intersect(0, 0, Math.min(root.getWidth(), screen.widthPixels),
                Math.min(root.getHeight(), screen.heightPixels)) ? "" : " [off screen]";
    }

    private static void collect(View v, java.util.function.Predicate<View> match, List<View> found) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (match.test(v)) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), match, found);
        }
    }

    /** {@code type ID [N] TEXT}: types TEXT into the Nth field with that id name (a number before a text is N). */
    private void type(String[] cmd) {
        boolean nth = cmd.length > 3 && cmd[2].matches("\\d{1,2}");
        String text = nth ? cmd[3] : cmd.length > 3 ? cmd[2] + " " + cmd[3] : cmd.length > 2 ? cmd[2] : "";
        ((EditText) find(cmd[1], nth ? Integer.parseInt(cmd[2]) : 1)).setText(text);
    }

    /**
     * Clicks as a finger on the view would: the view or the nearest clickable view around it; a row of a list
     * (AdapterView) without a click listener of its own is clicked as the list's item.
     */
    private static void press(View v) {
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.getParent() instanceof AdapterView && !c.hasOnClickListeners()) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int position = list.getPositionForView(c);
                list.performItemClick(c, position, list.getItemIdAtPosition(position));
                return;
            }
            if (c.hasOnClickListeners() || c.isClickable()) {
                c.performClick();
                return;
            }
        }
        System.out.println("[driver] nothing clickable at or around " + v);
    }

    /** A finger down and up on the first shown view of that id, at X Y inside it (its centre without them). */
    private void touch(String[] cmd) {
        View v = find(cmd[1], 1);
        float x = cmd.length > 3 ? Float.parseFloat(cmd[2]) : v.getWidth() / 2f;
        float y = cmd.length > 3 ? Float.parseFloat(cmd[3]) : v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, SystemClock.uptimeMillis(), action, x, y, 0);
            v.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** A finger held on the centre of the Nth (default 1) shown view of that id past the long-press time, then lifted. */
    private void hold(String[] cmd) {
        View v = find(cmd[1], cmd.length > 2 ? Integer.parseInt(cmd[2]) : 1);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            if (action == MotionEvent.ACTION_UP)
                ShadowLooper.idleMainLooper(android.view.ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
            v.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private static int inRealTime(android.media.AudioRecord record, int bytes, int read) {
        try {
            Thread.sleep(bytes * 1000L / (record.getSampleRate() * record.getChannelCount() * 2L));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return read;
    }

    /** A finger drawn across the view to the left (the next page) or to the right (the one before). */
    private static void swipe(View v, boolean right) {
        draw(v, v.getWidth() * (right ? 0.2f : 0.8f), v.getHeight() / 2f, v.getWidth() * (right ? 0.6f : -0.6f), 0, 10);
    }

    /**
     * {@code drag ID [X Y] DX DY}: a finger put on the first shown view with that id, at X Y in it (default its centre),
     * and drawn by DX, DY.
     */
    private void drag(String[] cmd) {
        View v = find(cmd[1], 1);
        boolean at = cmd.length > 5;
        draw(v, at ? Float.parseFloat(cmd[2]) : v.getWidth() / 2f, at ? Float.parseFloat(cmd[3]) : v.getHeight() / 2f,
                Float.parseFloat(cmd[at ? 4 : 2]), Float.parseFloat(cmd[at ? 5 : 3]), 30);
    }

    /**
     * A finger put down at X Y in the view and drawn by DX DY in ten moves of STEP ms, sent to its window as the
     * device sends it (the parents see it first: a refresh layout, a scrolling parent).
     */
    private static void draw(View v, float x, float y, float dx, float dy, long step) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + i * step, action, at[0] + x + dx * i / 10, at[1] + y + dy * i / 10, 0);
            v.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Hands the URL to the shown web view's client as a tap on a link does; the page loads it unless the client takes it. */
    private void link(String url) {
        List<View> found = new ArrayList<>();
        for (View root : roots()) collect(root, v -> v instanceof WebView, found);
        if (found.isEmpty()) throw new IllegalArgumentException("no web page on the screen");
        WebView web = (WebView) found.get(0);
        WebViewClient client = shadowOf(web).getWebViewClient();
        if (client == null || !client.shouldOverrideUrlLoading(web, url)) web.loadUrl(url);
    }

    /**
     * The length in ms of the audio or video a data source names (a file, or a URL that the stand-in backend serves): from
     * a WAV/AIFF/AU header, an MP4's movie header, or an MP3's first frame header and the size; 10 s where the source can't
     * be read.
     */
    static int lengthOf(String source) {
        try {
            byte[] b;
            try (InputStream in = source.startsWith("http") ? new URL(source).openStream()
                    : source.contains(":/") ? RuntimeEnvironment.getApplication().getContentResolver().openInputStream(Uri.parse(source))
                    : new FileInputStream(source)) {
                b = in.readAllBytes();
            }
            try {
                AudioFileFormat format = AudioSystem.getAudioFileFormat(new ByteArrayInputStream(b));
                if (format.getFrameLength() > 0) return (int) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate());
            } catch (Exception notSampled) {
                // not a sampled-audio file: an MP4 or an MP3
            }
            int mvhd = new String(b, java.nio.charset.StandardCharsets.ISO_8859_1).indexOf("mvhd");
            if (mvhd > 0) {
                java.nio.ByteBuffer header = java.nio.ByteBuffer.wrap(b, mvhd + 16, 8); // version 0: time scale, duration
                int scale = header.getInt();
                return (int) (header.getInt() * 1000L / scale);
            }
            int i = b.length > 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3'
                    ? 10 + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | (b[9] & 0x7f)) : 0;
            for (; i + 2 < b.length; i++) {
                if ((b[i] & 0xff) != 0xff || (b[i + 1] & 0xe6) != 0xe2) continue; // frame sync, layer III
                int index = (b[i + 2] >> 4) & 0xf;
                int kbps = ((b[i + 1] >> 3) & 3) == 3
                        ? new int[] {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0}[index]
                        : new int[] {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0}[index];
                if (kbps > 0) return (int) ((b.length - i) * 8L / kbps);
            }
        } catch (Exception unreadable) {
            System.out.println("[driver] audio " + source + ": " + unreadable);
        }
        return 10_000;
    }

    /** The device's media retriever: every data source gives a plain frame, and the length of its audio. */
    @Implements(MediaMetadataRetriever.class)
    public static class DeviceMediaRetriever extends ShadowMediaMetadataRetriever {
        @Implementation
        @Override
        protected Bitmap getFrameAtTime(long timeUs, int option) {
            Bitmap frame = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.DKGRAY);
            return frame;
        }

        @Implementation
        @Override
        protected String extractMetadata(int keyCode) {
            String value = super.extractMetadata(keyCode);
            if (value != null || keyCode != MediaMetadataRetriever.METADATA_KEY_DURATION) return value;
            return String.valueOf(lengthOf(ReflectionHelpers.getField(ReflectionHelpers.getField(this, "dataSource"), "dataSource")));
        }

        /** As on the device, a URL that doesn't open (the server has no such file) fails. */
        @Implementation
        @Override
        protected void setDataSource(String uri, Map<String, String> headers) {
            try (InputStream in = new URL(uri).openStream()) {
                super.setDataSource(uri, headers);
            } catch (java.io.IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    /**
     * The device's calendar provider (authority com.android.calendar): keeps the calendars, events and reminders rows
     * inserted, each under a new _id, and answers queries and deletes on a table or on one row's id (no selections).
     */
    public static class CalendarProvider extends ContentProvider {
        private final Map<String, List<ContentValues>> tables = new HashMap<>();
        private long lastId;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ContentValues row = new ContentValues(values);
            row.put("_id", ++lastId);
            tables.computeIfAbsent(uri.getPathSegments().get(0), table -> new ArrayList<>()).add(row);
            return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), lastId);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            List<ContentValues> rows = rows(uri);
            Set<String> columns = new LinkedHashSet<>();
            if (projection != null) columns.addAll(Arrays.asList(projection));
            else rows.forEach(row -> columns.addAll(row.keySet()));
            columns.add("_id");
            MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
            for (ContentValues row : rows) cursor.addRow(columns.stream().map(row::get).toArray());
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            List<ContentValues> rows = rows(uri);
            tables.getOrDefault(uri.getPathSegments().get(0), new ArrayList<>()).removeAll(rows);
            return rows.size();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            List<ContentValues> rows = rows(uri);
            rows.forEach(row -> row.putAll(values));
            return rows.size();
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        private List<ContentValues> rows(Uri uri) {
            List<ContentValues> rows = new ArrayList<>(tables.getOrDefault(uri.getPathSegments().get(0), new ArrayList<>()));
            if (uri.getPathSegments().size() > 1) rows.removeIf(row -> row.getAsLong("_id") != ContentUris.parseId(uri));
            return rows;
        }
    }

    private void show() throws Exception {
        if (stack.isEmpty()) {
            System.out.println("[driver] no activity left");
            return;
        }
        Activity a = current();
        View root = a.getWindow().getDecorView();
        StringBuilder sb = new StringBuilder();
        dump(root, 0, sb);
        System.out.println("[screen] " + a.getClass().getName() + "\n" + sb);
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && toast != lastToast) System.out.println("[toast] " + (lastToast = toast));
        Dialog d = dialog();
        if (d != null) {
            StringBuilder ds = new StringBuilder();
            dump(d.getWindow().getDecorView(), 0, ds);
            System.out.println("[dialog] " + d.getClass().getName() + "\n" + ds);
            root = d.getWindow().getDecorView();
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            StringBuilder ps = new StringBuilder();
            dump(popup.getContentView(), 0, ps);
            System.out.println("[popup]\n" + ps);
        }
        // a window no wider or higher than the screen (a dialog of unbounded content measures at the size limit)
        int w = root.getWidth() > 0 ? Math.min(root.getWidth(), 720) : 720, h = root.getHeight() > 0 ? Math.min(root.getHeight(), 1280) : 1280;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File(System.getProperty("screens", "target/screens"), String.format("screen-%02d.png", ++shot));
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("[png] " + out.getAbsolutePath());
    }

    /** A shown view with an id name or a text, marked where a user can't see it ([0x0], [off screen]). */
    private static void dump(View v, int depth, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        String label = label(v);
        if (!label.equals(v.getClass().getSimpleName())) {
            sb.append("  ".repeat(depth)).append(label);
            if (v instanceof EditText && ((EditText) v).getHint() != null) sb.append(" (hint: ").append(((EditText) v).getHint()).append(')');
            sb.append(unseen(v)).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1, sb);
        }
    }

    /** The view as the screen print names it: its class, #id name and text. */
    private static String label(View v) {
        String id = idName(v);
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        return v.getClass().getSimpleName() + (id.isEmpty() ? "" : "#" + id) + (text != null && text.length() > 0 ? ": " + text : "");
    }

    private static String idName(View v) {
        if (v.getId() <= 0) return "";
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException ignored) {
            return "";
        }
    }
}
