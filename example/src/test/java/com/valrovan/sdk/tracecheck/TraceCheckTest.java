/*
 * Checks the trace-check debug panel. start sets the debug flag, rebuilds the SDK, records three
 * traces (two GAME_LOG, one STAT_SDK_LOG) and asks for the float ball. With debug on, the ball is
 * the only child of the content view. Tapping it opens a panel with one tab per TraceType, per-tab
 * lists, a detail view, copy to clipboard, clear and close. With debug off, no view is added.
 * tearDown destroys the SDK and clears the flag so the next test starts clean.
 */
package com.valrovan.sdk.tracecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.valrovan.sdk.logic.TraceCheckManager;
import com.valrovan.sdk.tracecheck.bean.TraceType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The debug switch decides the float ball; the panel lists, details, copies and clears the traces. */
@RunWith(RobolectricTestRunner.class)
public class TraceCheckTest {

    @After
    public void tearDown() {
        LNTraceCheckSDK.destroy();
        ConfigWrapper.getInstance().put("ln_fusion_enable_debug", null);
    }

    private Activity start(String debug) {
        ConfigWrapper.getInstance().put("ln_fusion_enable_debug", debug);
        // Destroys before init so traces or views from an earlier start do not show up in this
        // one.
        LNTraceCheckSDK.destroy();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TraceCheckManager.init(activity);
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.GAME_LOG, "valroVanInit", "游戏调用valroVanInit");
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.STAT_SDK_LOG, "reportMethod", "method:activate");
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.GAME_LOG, "valroVanLogin", "研发调用valroVanLogin");
        LNTraceCheckSDK.showFloatBallView(activity);
        // Runs the posted view work so the ball is attached before the test inspects the content
        // view.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Builds a row view from the adapter with no recycled view; the cast assumes each row is a
     * single TextView.
     */
    private static String itemText(ListView lv, int position) {
        ListAdapter adapter = lv.getAdapter();
        return ((TextView) adapter.getView(position, null, lv)).getText().toString();
    }

    @Test
    public void debugOnShowsBallAndPanel() {
        Activity activity = start("true");
        ViewGroup content = activity.findViewById(android.R.id.content);
        // With debug on, the ball is the only view added to the content view.
        assertEquals(1, content.getChildCount());
        TextView ball = (TextView) content.getChildAt(0);
        assertEquals(activity.getString(R.string.ln_trackcheck_string_floatball_text), ball.getText().toString());
        assertEquals(View.VISIBLE, ball.getVisibility());

        ball.performClick();
        ListView lv = activity.findViewById(R.id.ln_tracecheck_lv);
        ViewGroup tabs = activity.findViewById(R.id.ln_tracecheck_tab_layout);
        // The panel has one tab for every TraceType value.
        assertEquals(TraceType.values().length, tabs.getChildCount());
        // Game tab first: the two game calls in order, with method and description.
        assertEquals(2, lv.getAdapter().getCount());
        assertTrue(itemText(lv, 0).contains("valroVanInit"));
        assertTrue(itemText(lv, 0).contains("游戏调用valroVanInit"));
        assertTrue(itemText(lv, 1).contains("valroVanLogin"));

        // The second tab lists only the STAT_SDK_LOG trace.
        tabs.getChildAt(1).performClick();
        assertEquals(1, lv.getAdapter().getCount());
        assertTrue(itemText(lv, 0).contains("reportMethod"));
        assertTrue(itemText(lv, 0).contains("method:activate"));

        tabs.getChildAt(0).performClick();
        // Position 1 on the game tab is the second game trace, valroVanLogin.
        lv.performItemClick(null, 1, 1);
        TextView title = activity.findViewById(R.id.ln_tracecheck_detail_title);
        TextView detail = activity.findViewById(R.id.ln_tracecheck_detail_content);
        assertEquals("valroVanLogin", title.getText().toString());
        String text = detail.getText().toString();
        assertTrue(text.contains("研发调用valroVanLogin"));
        // The detail text also carries the SDK-interface label string.
        assertTrue(text.contains(activity.getString(R.string.ln_trackcheck_string_sdk_interface)));
        assertTrue(activity.findViewById(R.id.ln_tracecheck_detail_scrollview).isShown());

        activity.findViewById(R.id.ln_tracecheck_ll_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts exactly the detail text on the clipboard.
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        activity.findViewById(R.id.ln_tracecheck_ll_clear).performClick();
        // Clear empties the list currently shown.
        assertEquals(0, lv.getAdapter().getCount());

        activity.findViewById(R.id.ln_tracecheck_ll_close).performClick();
        // Close removes the panel from the view tree but leaves the ball visible.
        assertNull(activity.findViewById(R.id.ln_tracecheck_lv));
        assertEquals(View.VISIBLE, ball.getVisibility());
    }

    @Test
    public void debugOffShowsNoBall() {
        Activity activity = start("false");
        ViewGroup content = activity.findViewById(android.R.id.content);
        // With debug off, nothing is added to the content view.
        assertEquals(0, content.getChildCount());
    }
}
