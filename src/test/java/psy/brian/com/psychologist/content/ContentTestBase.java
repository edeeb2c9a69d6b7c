/*
 * Shared helpers that open app pages as Robolectric activities, read their views and query the
 * backend directly. A page is opened with the exact intent IntentHelper would start; the intent is
 * captured instead of launched and then handed to the base class's start. View helpers idle the
 * main looper before reading, so posted work such as adapter updates has run. The waitFor-based
 * helpers poll until a condition holds. ask parses the backend's reply and turns any failure into
 * an AssertionError so the test fails with the cause.
 */
package psy.brian.com.psychologist.content;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.isat.lib.util.EncryptUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import psy.brian.com.psychologist.AppTestBase;
import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.ui.widget.BigKnockTextView;
import psy.brian.com.psychologist.ui.widget.KnockTextView;
import psy.brian.com.psychologist.util.IntentHelper;

/** Helpers shared by the article, Q&A, favourite and search tests; a tall screen lays out whole lists. */
@Config(qualifiers = "h2000dp")
abstract class ContentTestBase extends AppTestBase {
    /** Seeded user 小林 (id 31), as another device. */
    static final String OTHER = "user1";

    /** Opens a page with the intent IntentHelper.startCommonActivityWithBundle builds for it. */
    static Activity open(Class<? extends Fragment> page, Bundle args) {
        // A one-slot array lets the anonymous wrapper hand the captured intent back out.
        Intent[] built = new Intent[1];
        // Overriding startActivity captures the intent instead of launching it. If IntentHelper
        // never calls it, built[0] stays null.
        IntentHelper.startCommonActivityWithBundle(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public void startActivity(Intent intent) {
                built[0] = intent;
            }
        }, page.getName(), args);
        return start(built[0]);
    }

    /**
     * Takes alternating key/value pairs. A Long goes in with putLong and a Parcelable with
     * putParcelable; any other value is cast to String. An Integer therefore throws
     * ClassCastException, which is why callers write ids such as 202L. An odd number of arguments
     * throws ArrayIndexOutOfBoundsException.
     */
    static Bundle args(Object... kv) {
        Bundle b = new Bundle();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof Long) b.putLong((String) kv[i], (Long) v);
            else if (v instanceof Parcelable) b.putParcelable((String) kv[i], (Parcelable) v);
            else b.putString((String) kv[i], (String) v);
        }
        return b;
    }

    static View root(Activity activity) {
        return page(activity).getView();
    }

    /**
     * KnockTextView and BigKnockTextView are checked before the TextView cast so that they read
     * through their own getText. String.valueOf turns null text into "null".
     */
    protected static String text(View root, int id) {
        View v = root.findViewById(id);
        return String.valueOf(v instanceof KnockTextView ? ((KnockTextView) v).getText()
                : v instanceof BigKnockTextView ? ((BigKnockTextView) v).getText() : ((TextView) v).getText());
    }

    /** The first laid-out row of the list whose view `id` shows `text`, or null. */
    static View row(RecyclerView list, int id, String text) {
        // Idling first lets pending layout and adapter changes land. Only children that are
        // currently laid out are scanned.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    static View waitForRow(RecyclerView list, int id, String text) {
        View[] found = new View[1];
        // The found row is assigned inside the predicate so the poll and the result share one
        // lookup.
        waitFor("a row showing " + text, () -> (found[0] = row(list, id, text)) != null);
        return found[0];
    }

    static void pressEnter(View root, int id) {
        // Only ACTION_DOWN is sent, and idling afterwards runs whatever the key listener posts.
        root.findViewById(id).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void menu(Activity activity, int itemId) {
        Toolbar toolbar = page(activity).getView().findViewById(psy.brian.com.psychologist.R.id.toolbar);
        // Runs the toolbar item as if it had been tapped, then idles so its handler finishes.
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a button of the dialog shown last. */
    static void dialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        // Handles both the platform and the support AlertDialog; any other dialog type fails the
        // cast.
        if (dialog instanceof android.app.AlertDialog) ((android.app.AlertDialog) dialog).getButton(which).performClick();
        else ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitForToast(String toast) {
        waitFor("the toast " + toast, () -> toast.equals(lastToast()));
    }

    static String token(String account) {
        // Performs a fresh login on every call and returns the tid field as the token.
        return ask("login/userLogin", "{\"account\":\"" + account + "\",\"pwd\":\"" + EncryptUtils.md5("123456")
                + "\",\"loginType\":1003001}", null).get("tid").getAsString();
    }

    static String myToken() {
        // The token of the user the app itself is logged in as, which differs from token(OTHER).
        return ISATApplication.getToken();
    }

    /** Calls the stand-in as another device and answers the JSON object. */
    static JsonObject ask(String method, String body, String token) {
        try {
            return JsonParser.parseString(call(method, body, token)).getAsJsonObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The window added last (a popup). */
    static View lastWindow(Activity activity) {
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getWindowManager());
        // Throws if the window manager holds no views.
        return wm.getViews().get(wm.getViews().size() - 1);
    }

    /** The first view of this class in the tree. */
    static <T extends View> T find(View root, Class<T> type) {
        // Depth-first search that checks the root itself before its children and returns the first
        // match in child order.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
