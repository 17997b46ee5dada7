package com.gardavio.eng100.teacher;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the program here: plays the host's part and no more. It starts the launcher activity, follows the
 * activities and dialogs the app opens, prints each screen (texts and view id names), writes a PNG of it and takes
 * commands on standard input: {@code click ID}, {@code type ID TEXT}, {@code back}, {@code wait}, {@code quit}.
 * Run by build/tools/start.sh.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartDriver {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private int shot;
    private CharSequence lastToast;

    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(StartDriver.class);
        result.getFailures().forEach(f -> System.out.println("[driver] " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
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
                    case "click": find(cmd[1]).performClick(); break;
                    case "type": ((EditText) find(cmd[1])).setText(cmd.length > 2 ? cmd[2] : ""); break;
                    case "back": back(); break;
                    case "wait": ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); break;
                    default: System.out.println("commands: click ID | type ID TEXT | back | wait | quit"); continue;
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
                    open(next);
                } else {
                    System.out.println("[driver] no activity for " + next);
                }
                changed = true;
            }
            while (!stack.isEmpty() && current().isFinishing()) {
                System.out.println("[driver] finished " + current().getClass().getName());
                stack.pop().pause().stop().destroy();
                changed = true;
            }
            quiet = changed ? 0 : quiet + 1;
            Thread.sleep(100);
        }
    }

    private void grant() {
        ShadowActivity.PermissionsRequest request = shadowOf(current()).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        System.out.println("[driver] allowed " + Arrays.toString(request.requestedPermissions));
        current().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private void back() {
        Dialog d = dialog();
        if (d != null) d.dismiss(); else current().onBackPressed();
    }

    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private View find(String idName) {
        int id = RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
        Dialog d = dialog();
        View v = d != null ? d.getWindow().getDecorView().findViewById(id) : null;
        if (v == null) v = current().getWindow().getDecorView().findViewById(id);
        if (v == null) throw new IllegalArgumentException("no view with id " + idName);
        return v;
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
        int w = root.getWidth() > 0 ? root.getWidth() : 720, h = root.getHeight() > 0 ? root.getHeight() : 1280;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File(System.getProperty("screens", "target/screens"), String.format("screen-%02d.png", ++shot));
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("[png] " + out.getAbsolutePath());
    }

    private static void dump(View v, int depth, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        if (v.getId() > 0) {
            try {
                id = "#" + v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException ignored) {
                id = "";
            }
        }
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        if (!id.isEmpty() || (text != null && text.length() > 0)) {
            sb.append("  ".repeat(depth)).append(v.getClass().getSimpleName()).append(id);
            if (text != null && text.length() > 0) sb.append(": ").append(text);
            if (v instanceof EditText && ((EditText) v).getHint() != null) sb.append(" (hint: ").append(((EditText) v).getHint()).append(')');
            sb.append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1, sb);
        }
    }
}
