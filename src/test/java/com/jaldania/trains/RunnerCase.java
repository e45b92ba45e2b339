package com.jaldania.trains;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/** The runner's start before each test, and the log lines (async events among them) it sees. */
@RunWith(RobolectricTestRunner.class)
public abstract class RunnerCase
{
    @Before
    public void startRunner()
    {
        Robolectric.buildActivity(RunnerActivity.class).create();
    }

    static List<String> logged(String tag, String text)
    {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            if (item.msg.contains(text)) found.add(item.msg);
        return found;
    }

    /** Idles the main looper in steps until such a line is logged, for at most 20 s. */
    static void waitFor(String tag, String text) throws InterruptedException
    {
        for (int i = 0; i < 200 && logged(tag, text).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        if (logged(tag, text).isEmpty()) throw new AssertionError("not logged under " + tag + ": " + text);
    }
}
