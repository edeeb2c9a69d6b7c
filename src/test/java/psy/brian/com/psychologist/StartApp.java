/*
 * Runs the app for a person watching the console, not to check results. It launches the app, skips
 * the guide when it appears, and follows up to ten started activities, printing each activity and
 * its page. After each page it advances the clock 3 s so splash delays fire, and it stops when no
 * new activity has been started.
 */
package psy.brian.com.psychologist;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import org.junit.Test;

import psy.brian.com.psychologist.ui.activity.GuideActivity;

/**
 * The README's start command (`mvn -q test -Dtest=StartApp`): starts the backend stand-in and the app from its
 * launcher activity, follows the pages the app opens and prints each one.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        System.out.println("backend stand-in: " + server.baseUrl());
        Activity activity = show(launchApp());
        // The 10-step cap stops a chain of pages that keep starting each other.
        for (int step = 0; step < 10; step++) {
            if (activity instanceof GuideActivity) {
                activity.findViewById(R.id.tv_skip).performClick();
            }
            idleFor(3000);
            Intent next = nextStarted();
            if (next == null) {
                break;
            }
            activity = show(start(next));
        }
    }

    private static Activity show(Activity activity) {
        // page is null when nothing sits in R.id.fragment_container, and then only the activity
        // name is printed.
        Fragment page = page(activity);
        System.out.println("page: " + activity.getClass().getSimpleName()
                + (page == null ? "" : " / " + page.getClass().getSimpleName()));
        return activity;
    }
}
