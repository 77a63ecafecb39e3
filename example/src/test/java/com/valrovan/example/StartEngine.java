/*
 * Drives the game under Robolectric from text steps. It keeps its own stack of ActivityControllers
 * with a parallel list of stopped flags. tick moves real and looper time forward, builds the
 * activities the game starts and tears down finished ones, handing their results to the one below.
 * After each step, settle ticks until a signature of the stack, front dialog, game log and server
 * calls stops changing; report then prints what is new and saves a screenshot. find and report
 * walk the same kind of collected view tree, so the names report prints can be used in later
 * steps.
 */
package com.valrovan.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * The start's step engine: runs the example game under Robolectric, follows the activities it starts, does one step
 * at a time (tap:&lt;id or text&gt;, type:&lt;id, text or hint&gt;=&lt;text&gt;, type:slider N=&lt;progress&gt;, back,
 * wait:&lt;seconds&gt;, set:&lt;stand-in key&gt;=&lt;value&gt;, pick:&lt;file&gt;) and after each prints the game's new log
 * lines, the intents that leave the game and the texts of the screen in front, and saves it as a PNG.
 */
public class StartEngine {

    private final StandInServer server;
    private final File screens;
    /**
     * Bottom to top; the last entry is the front activity. stopped holds, at the same index,
     * whether that controller has been stopped, so the two lists are always added to and removed
     * from together.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Boolean> stopped = new ArrayList<>();
    /**
     * Kept apart from the stack, so logLines can still read the game's log view while other
     * activities cover it or after it leaves the stack.
     */
    private GameActivity game;
    /**
     * How many log lines report has already printed; lines past this index are new.
     */
    private int logSeen;
    /**
     * Used in both the report heading and the PNG name; it goes up by one on each report.
     */
    private int shot;
    /**
     * The last toast reported, compared by identity so the same toast isn't printed twice.
     */
    private Toast toastSeen;
    /** Intents for the device, not the game (a browser, a chooser), since the last report. */
    private final List<String> leaving = new ArrayList<>();
    /** The last request for a picture (ACTION_PICK or GET_CONTENT, maybe in a chooser) that pick: answers. */
    private Intent pictureRequest;

    /** screens: the directory for the PNGs, or null for none. */
    public StartEngine(StandInServer server, File screens) {
        this.server = server;
        this.screens = screens;
    }

    /**
     * Trims each part and drops empty ones; null gives an empty list. Example: " tap:Login ;;
     * wait:2" gives [tap:Login, wait:2].
     */
    public static List<String> split(String steps) {
        List<String> out = new ArrayList<>();
        for (String s : (steps == null ? "" : steps).split(";")) {
            if (!s.trim().isEmpty()) out.add(s.trim());
        }
        return out;
    }

    /** Launches the game; returns its log lines so far. */
    public List<String> start() {
        // setup takes the game through create, start and resume, so it is resumed before the first
        // settle.
        ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class).setup();
        game = c.get();
        stack.add(c);
        stopped.add(false);
        settle(500);
        return report("start");
    }

    /** Does one step; returns the game's new log lines. */
    public List<String> run(String step) {
        // Everything after the first colon is the argument, so an argument may itself contain
        // colons: "pick:/tmp/a:b.png" gives "/tmp/a:b.png".
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        if (step.startsWith("tap:")) {
            tap(arg);
        } else if (step.startsWith("type:")) {
            // Splits at the first '=', so the name can't contain '=' but the text can.
            View v = find(arg.substring(0, arg.indexOf('=')));
            String text = arg.substring(arg.indexOf('=') + 1);
            // A slider gets a touch at the point for that progress instead of setProgress, so its
            // listener reacts as it would to a finger. In text, {sms} is replaced by the newest
            // code the server sent.
            if (v instanceof SeekBar) slide((SeekBar) v, Integer.parseInt(text));
            else ((TextView) v).setText(text.replace("{sms}", lastSmsCode(arg)));
        } else if (step.equals("back")) {
            Dialog d = frontDialog();
            // A showing dialog takes back first; only when there is none does the top activity get
            // it.
            if (d != null) d.onBackPressed(); else top().onBackPressed();
        } else if (step.startsWith("wait:")) {
            // Waiting runs ticks, so both looper time and background work move forward; wait:1.5
            // runs about 30 ticks over 1500 ms of wall time.
            long end = System.currentTimeMillis() + (long) (Double.parseDouble(arg) * 1000);
            while (System.currentTimeMillis() < end) tick();
        } else if (step.startsWith("set:")) {
            server.set(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
        } else if (step.startsWith("pick:")) {
            if (pictureRequest == null) throw new IllegalStateException("no request for a picture to answer");
            File file = new File(arg);
            if (!file.isFile()) throw new IllegalArgumentException("no file " + file.getAbsolutePath());
            // Answers the request recorded by leave with the file as the picked data; it is
            // cleared afterwards, so each request is answered once.
            shadowOf(top()).receiveResult(pictureRequest, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            pictureRequest = null;
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
        // Every step, set: included, settles before the report, so the changes it started appear
        // in it.
        settle(500);
        return report(step);
    }

    /**
     * Chooses how to deliver the tap: a raw touch when nothing up the chain is clickable, an item
     * click when the target is a non-clickable list row, otherwise performClick on the nearest
     * clickable view.
     */
    private void tap(String what) {
        View v = find(what);
        View c = target(v);
        if (c == null) {
            touch(v);
        } else if (c.getParent() instanceof AdapterView && !c.isClickable()) {
            // A non-clickable row only reacts through its AdapterView, so the click goes there
            // with the row's position and id.
            AdapterView<?> list = (AdapterView<?>) c.getParent();
            int pos = list.getPositionForView(c);
            list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
        } else {
            c.performClick();
        }
    }

    /** A finger's tap for a view that takes touches, not clicks: down and up at its centre, through its window. */
    private static void touch(View v) {
        touch(v, v.getWidth() / 2f);
    }

    /** A finger's tap on a slider's track at the point of the given progress: the bar's listener hears the release. */
    private static void slide(SeekBar bar, int progress) {
        // Maps progress linearly onto the track between the paddings. With width 300, paddings 10
        // and 10, min 0, max 100 and progress 50: track 280, x = 10 + round(50 * 280 / 100) = 150.
        int track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        touch(bar, bar.getPaddingLeft() + Math.round((progress - bar.getMin()) * track / (float) (bar.getMax() - bar.getMin())));
    }

    /** Down and up at x (from the view's left) and the view's middle height, through its window's root. */
    private static void touch(View v, float x) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Both events share one down time, which ties the up to its down. Sending them through the
        // root lets the window route them by coordinates, the way a real touch is routed.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(now, now, action, at[0] + x, at[1] + v.getHeight() / 2f, 0);
            v.getRootView().dispatchTouchEvent(e);
            // Recycled after dispatch, because obtain takes events from a pool.
            e.recycle();
        }
    }

    /** The code of the last SMS that the stand-in sent, for {sms} in a type: step. */
    private String lastSmsCode(String arg) {
        // Returns "" when there is no placeholder, so a type: step without {sms} never throws just
        // because no SMS exists yet; otherwise the newest kept SMS wins.
        if (!arg.contains("{sms}")) return "";
        List<JSONObject> sms = server.kept("official_sms");
        if (sms.isEmpty()) throw new IllegalStateException("the stand-in has sent no SMS code");
        try {
            return sms.get(sms.size() - 1).getString("code");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The view itself or the ancestor that takes the tap: a clickable one, or an item of a list; null if none. */
    private static View target(View v) {
        // Walks up from v until a parent isn't a View. A direct child of an AdapterView counts
        // even when it isn't clickable, so tap can send it as an item click.
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.isClickable() || c.getParent() instanceof AdapterView) return c;
        }
        return null;
    }

    /** A shown view of the front window (else of the top activity) whose id name, slider name, text or hint is the one given. */
    private View find(String what) {
        List<View> views = new ArrayList<>();
        Dialog d = frontDialog();
        if (d != null) collect(d.getWindow().getDecorView(), views);
        if (top() != null) collect(top().getWindow().getDecorView(), views);
        int sliders = 0;
        for (View v : views) {
            // The slider counter rises for each SeekBar visited, so "slider 2" is the second one
            // in collection order.
            if (what.equals(idName(v)) || v instanceof SeekBar && what.equals("slider " + ++sliders)) return v;
        }
        View first = null;
        for (View v : views) {
            if (v instanceof TextView && what.equals(((TextView) v).getText().toString().trim())) {
                // Among equal texts, one with a tap target wins, such as a button over a
                // same-worded label; otherwise the first match is kept as a fallback.
                if (target(v) != null) return v;
                if (first == null) first = v;
            }
        }
        if (first != null) return first;
        for (View v : views) {
            if (v instanceof TextView && ((TextView) v).getHint() != null && what.equals(((TextView) v).getHint().toString())) return v;
        }
        // An IllegalStateException, so the runner prints just the message without a stack trace.
        throw new IllegalStateException("no view '" + what + "' on the screen");
    }

    /** Idles the main looper while real threads (network) finish: until nothing changed for quietMs (at most 20 s). */
    private void settle(long quietMs) {
        long start = System.currentTimeMillis(), quiet = start;
        String sig = signature();
        while (System.currentTimeMillis() - quiet < quietMs && System.currentTimeMillis() - start < 20000) {
            tick();
            String now = signature();
            if (!now.equals(sig)) {
                sig = now;
                quiet = System.currentTimeMillis();
            }
        }
    }

    private String signature() {
        // A cheap summary of progress: stack depth, top class, the front dialog's string form (or
        // "null"), and the numbers of log lines and server calls; any change in these counts as
        // activity.
        return stack.size() + "/" + (top() == null ? "" : top().getClass().getName()) + "/" + frontDialog() + "/"
                + logLines().size() + "/" + server.calls().size();
    }

    /** 50 ms of real and of looper time; opens started activities, closes finished ones. */
    private void tick() {
        try {
            // The real sleep gives network threads time to run; the looper idle then runs whatever
            // they posted.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // An intent without a component is one the device would resolve, such as a browser or
            // chooser; it is noted, not started.
            if (next.getComponent() == null) {
                leave(next);
                continue;
            }
            try {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                Activity below = top();
                // Follows the platform's order: the activity below pauses before the new one is
                // built, and it is stopped only if the new one covers it, that is, isn't floating
                // or translucent.
                if (below != null) stack.get(stack.size() - 1).pause();
                stack.add(Robolectric.buildActivity(cls, next).setup());
                stopped.add(false);
                if (below != null && !floating(top())) {
                    stack.get(stack.size() - 2).stop();
                    stopped.set(stack.size() - 2, true);
                }
            } catch (ClassNotFoundException e) {
                // A class not on the classpath is printed and its intent dropped.
                System.out.println("  (not started: " + next + ")");
            }
        }
        // Scans from the top down, so removing index i leaves the indexes below it unchanged.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (!a.isFinishing()) continue;
            ActivityController<? extends Activity> c = stack.remove(i);
            boolean wasStopped = stopped.remove(i);
            if (i > 0) {
                try {
                    // Hands the finished activity's result code and data to the one right below
                    // it, matched by the finished one's intent.
                    shadowOf(stack.get(i - 1).get()).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // started without a request code
                }
            }
            // Only when the removed activity was the top (i now equals the new size) does the one
            // below come back: it is restarted if it was stopped, then resumed.
            if (i == stack.size() && i > 0) {
                if (stopped.get(i - 1)) stack.get(i - 1).restart();
                stack.get(i - 1).resume();
                stopped.set(i - 1, false);
            }
            // A controller that was already stopped is only destroyed; any other goes through
            // pause and stop first, so its lifecycle runs in order.
            if (!wasStopped) c.pause().stop();
            c.destroy();
        }
    }

    /** Notes an intent that the device, not the game, would answer; keeps a request for a picture for pick:. */
    private void leave(Intent intent) {
        // For a chooser the wrapped intent describes the request, but the chooser itself is kept
        // as pictureRequest, because that is the intent the game started and a result must match
        // it.
        Intent inner = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class) : intent;
        leaving.add((inner == intent ? "" : "chooser of ") + inner.getAction() + " "
                + (inner.getData() != null ? inner.getData() : "type " + inner.getType()));
        if (Intent.ACTION_PICK.equals(inner.getAction()) || Intent.ACTION_GET_CONTENT.equals(inner.getAction())) pictureRequest = intent;
    }

    private static boolean floating(Activity a) {
        TypedArray t = a.obtainStyledAttributes(new int[]{android.R.attr.windowIsFloating, android.R.attr.windowIsTranslucent});
        // Either attribute counts, since a translucent window also leaves the activity below it in
        // view.
        boolean f = t.getBoolean(0, false) || t.getBoolean(1, false);
        t.recycle();
        return f;
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The last showing dialog of the top activity. */
    private Dialog frontDialog() {
        Dialog front = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            if (d.isShowing() && (c == top() || !(c instanceof Activity))) front = d;
        }
        return front;
    }

    private List<String> logLines() {
        // Reads the game's log view even when other activities are above it; empty text gives an
        // empty list rather than one empty line.
        String text = game == null ? "" : ((TextView) game.findViewById(R.id.txt_log)).getText().toString();
        return text.isEmpty() ? new ArrayList<>() : Arrays.asList(text.split("\n"));
    }

    private List<String> report(String step) {
        List<String> lines = logLines();
        // If logSeen is larger than the current count, min makes the slice empty instead of
        // throwing.
        List<String> fresh = new ArrayList<>(lines.subList(Math.min(logSeen, lines.size()), lines.size()));
        logSeen = lines.size();
        StringBuilder out = new StringBuilder(String.format("== %02d %s%n", shot, step));
        for (String l : fresh) out.append("  game log: ").append(l).append('\n');
        for (String l : leaving) out.append("  leaves the game: ").append(l).append('\n');
        leaving.clear();
        Toast toast = ShadowToast.getLatestToast();
        // Only a toast object not yet reported is printed.
        if (toast != null && toast != toastSeen) out.append("  toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        toastSeen = toast;
        Dialog d = frontDialog();
        if (top() == null) {
            out.append("  screen: none (the game has finished)\n");
        } else {
            out.append("  screen: ").append(top().getClass().getName()).append(d == null ? "" : " + dialog " + d.getClass().getName()).append('\n');
            List<View> views = new ArrayList<>();
            // Only the front window is listed: the dialog if one is showing, else the top
            // activity.
            collect(d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView(), views);
            int sliders = 0;
            for (View v : views) {
                String t = describe(v);
                String name = v instanceof SeekBar ? "slider " + ++sliders : null;
                // An id name replaces a slider number; views with no description are skipped even
                // when they have a name.
                if (idName(v) != null) name = idName(v);
                if (t != null) out.append("    ").append(name == null ? "" : "[" + name + "] ").append(t).append('\n');
            }
            if (screens != null) out.append("  png: ").append(save(step, d)).append('\n');
        }
        shot++;
        System.out.print(out);
        System.out.flush();
        return fresh;
    }

    /**
     * Depth first, parent before children. A hidden view prunes its whole subtree, and WebViews
     * are treated as leaves, so their inner children stay out of the list.
     */
    private static void collect(View v, List<View> out) {
        if (!v.isShown()) return;
        out.add(v);
        if (v instanceof ViewGroup && !(v instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /**
     * Returns null for views without a resource id or whose name can't be resolved, so callers
     * fall back to slider numbers or text.
     */
    private static String idName(View v) {
        try {
            // generated ids (package byte 0) are no resource ids
            return v.getId() == View.NO_ID || (v.getId() >>> 24) == 0 ? null : v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Returns null for views that add nothing, and report skips those. A long text keeps both
     * ends: a 200-character text becomes its first 80 characters, " … ", and its last 80.
     */
    private static String describe(View v) {
        if (v instanceof WebView) {
            String url = shadowOf((WebView) v).getLastLoadedUrl();
            return "web page " + url + (url != null && url.startsWith("http") ? ": " + pageText(url) : "");
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String box = v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") : "";
            String text = t.getText().toString().trim().replace("\n", " | ");
            if (text.length() > 0) return box + (text.length() > 160 ? text.substring(0, 80) + " … " + text.substring(text.length() - 80) : text);
            return t.getHint() != null ? "(hint: " + t.getHint() + ")" : null;
        }
        if (v instanceof SeekBar) return ((SeekBar) v).getProgress() + "/" + ((SeekBar) v).getMax();
        // Only clickable images with an id name are listed, as "(image)".
        return v instanceof ImageView && v.isClickable() && idName(v) != null ? "(image)" : null;
    }

    /**
     * Caches each address's text for the whole run, failures included as their message, so a page
     * is fetched once even though describe and draw both ask for it.
     */
    private static final Map<String, String> PAGES = new HashMap<>();

    private static String pageText(String url) {
        return PAGES.computeIfAbsent(url, StartEngine::fetch);
    }

    private static String fetch(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(2000);
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                String text = s.hasNext() ? s.next() : "";
                // First drops script, style and title elements with their content (\1 makes the
                // closing tag match the opening one), then all other tags, then collapses
                // whitespace; the result is cut to 200 characters.
                text = text.replaceAll("(?is)<(script|style|title)[^>]*>.*?</\\1>", " ").replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim();
                return text.length() > 200 ? text.substring(0, 200) + "…" : text;
            }
        } catch (Exception e) {
            // Any failure becomes text in the report instead of an exception.
            return "(not readable: " + e.getMessage() + ")";
        }
    }

    /** Draws the top full-screen activity, the floating ones above it, and the dialog, each over a dim layer. */
    private String save(String step, Dialog dialog) {
        DisplayMetrics dm = top().getResources().getDisplayMetrics();
        Bitmap bmp = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.BLACK);
        // The base is the highest non-floating activity, or the bottom one; for a stack [game,
        // full, floating], full is drawn, then floating over a dimming fill, and game is skipped.
        int base = stack.size() - 1;
        while (base > 0 && floating(stack.get(base).get())) base--;
        for (int i = base; i < stack.size(); i++) {
            // A translucent black fill between layers dims whatever lies below.
            if (i > base) canvas.drawColor(0x99000000);
            draw(canvas, stack.get(i).get().getWindow().getDecorView(), dm);
        }
        if (dialog != null) {
            canvas.drawColor(0x99000000);
            draw(canvas, dialog.getWindow().getDecorView(), dm);
        }
        // The name joins the shot number and the step, with runs of other characters turned into
        // '_': shot 3 with "tap:Log in" gives "03-tap_Log_in.png".
        File file = new File(screens, String.format("%02d-%s.png", shot, step.replaceAll("[^\\p{L}\\p{N}._-]+", "_")));
        // Creates the directory on the first save.
        screens.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return "(not saved: " + e + ")";
        }
        return file.getPath();
    }

    private static void draw(Canvas canvas, View root, DisplayMetrics dm) {
        // A window that was never laid out is measured with the screen as its upper bound and laid
        // out at its own size.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        int save = canvas.save();
        // Centres windows smaller than the screen, as dialogs are; on a 400-pixel-wide screen a
        // 300-wide window moves 50 right, while a window as large as the screen stays at the
        // origin.
        canvas.translate(Math.max(0, (dm.widthPixels - root.getWidth()) / 2f), Math.max(0, (dm.heightPixels - root.getHeight()) / 2f));
        root.draw(canvas);
        List<View> views = new ArrayList<>();
        collect(root, views);
        for (View v : views) {
            String url = v instanceof WebView ? shadowOf((WebView) v).getLastLoadedUrl() : null;
            if (url == null || !url.startsWith("http")) continue;
            // Robolectric neither draws nor lays out web views: the page's text stands in for it, below the view's
            // previous sibling
            ViewGroup parent = (ViewGroup) v.getParent();
            int i = parent.indexOfChild(v);
            int x = 0, y = i > 0 ? parent.getChildAt(i - 1).getBottom() : 0;
            // Adds up the offsets of every ancestor up to root, minus their scroll, turning the
            // parent-relative position into root coordinates.
            for (View p = parent; p != root; p = (View) p.getParent()) {
                x += p.getLeft() - p.getScrollX();
                y += p.getTop() - p.getScrollY();
            }
            TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(14 * dm.density);
            // The text wraps to the parent's width minus a 16 dp margin on each side.
            int w = parent.getWidth() - (int) (32 * dm.density);
            canvas.save();
            canvas.translate(x + 16 * dm.density, y + 16 * dm.density);
            StaticLayout.Builder.obtain(pageText(url), 0, pageText(url).length(), paint, w).build().draw(canvas);
            canvas.restore();
        }
        // restoreToCount also undoes the centring translation.
        canvas.restoreToCount(save);
    }
}
