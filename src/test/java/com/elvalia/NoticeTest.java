package com.elvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import brasaria.android.activitynotice.Brasaria_ActivityNotice;
import brasaria.android.pay.Brasaria_Entry_Model;

/** the activity notice: is there a new one (the stored latest time), and its page */
public class NoticeTest extends GameTestBase {

    static String[] steps(String name) throws Exception {
        return Files.readAllLines(Paths.get("steps/" + name + ".txt")).toArray(new String[0]);
    }

    /** each test is a new start of the game, but Robolectric keeps static fields: drop the singleton and its activity */
    @Before
    public void newStart() throws Exception {
        java.lang.reflect.Field f = Brasaria_ActivityNotice.class.getDeclaredField("activityNotice");
        f.setAccessible(true);
        f.set(null, null);
    }

    private List<String> answers() {
        List<String> found = new ArrayList<String>();
        for (String line : host.out) {
            if (line.startsWith("callback ActivityNoticeListener.")) {
                found.add(line.substring(32));
            }
        }
        return found;
    }

    @Test
    public void aNewNoticeIsReportedOnceThenItsStoredTimeSaysNo() throws Exception {
        start();
        // no listener: the check returns before asking, so nothing is stored and the next check still says yes
        Brasaria_ActivityNotice.getInstance(host.game).Brasaria_isNotice(null);
        host.run(steps("notice-check"));
        assertEquals("[Brasaria_ExistNewNotice(), Brasaria_NoNewNotice()]", answers().toString());
    }

    @Test
    public void theNoticePageOpensAndItsCloseLinkClosesIt() throws Exception {
        start();
        host.run(steps("notice-open"));
        assertTrue(host.printed("page http://127.0.0.1:18765/notice/1.htm"));
        assertEquals("WebView  http://127.0.0.1:18765/notice/1.htm", host.out.get(host.out.indexOf("> screen") + 2).trim());
        assertFalse(host.out.subList(host.out.lastIndexOf("> screen"), host.out.size()).toString().contains("WebView"));
    }

    @Test
    public void withNoNoticeTheCheckSaysNoAndNoPageOpens() throws Exception {
        start("noticeTitle", "");
        host.run("sdk Brasaria_ActivityNotice.Brasaria_isNotice", "wait 800",
                "sdk Brasaria_ActivityNotice.Brasaria_OpenNoticeWebView", "wait 800");
        assertEquals("[Brasaria_NoNewNotice()]", answers().toString());
        assertFalse(host.printed("page "));
    }

    /** a game shipped without its SDK settings file (brasaria.cfg), so without the notice address */
    public static class WithoutSettings extends Activity {
        @Override
        public AssetManager getAssets() {
            return new AssetManager();
        }
    }

    @Test
    public void withoutTheNoticeAddressTheCheckSaysNoAndTheLoadingEnds() throws Exception {
        start();
        Activity game = Brasaria_Entry_Model.mActivity;
        Brasaria_Entry_Model.mActivity = Robolectric.buildActivity(WithoutSettings.class).get();
        try {
            host.run("sdk Brasaria_ActivityNotice.Brasaria_isNotice", "sdk Brasaria_ActivityNotice.Brasaria_OpenNoticeWebView",
                    "screen");
        } finally {
            Brasaria_Entry_Model.mActivity = game;
        }
        assertEquals("[Brasaria_NoNewNotice()]", answers().toString());
        assertFalse(host.out.subList(host.out.lastIndexOf("> screen"), host.out.size()).toString().contains("brasaria_loading"));
    }

    @Test
    public void theNoticeOpensOnTheActivityThatAsksNotOnOneThatIsGone() throws Exception {
        start();
        ActivityController<Activity> gone = Robolectric.buildActivity(Activity.class).setup();
        Brasaria_ActivityNotice.getInstance(gone.get());
        gone.pause().stop().destroy();
        host.run("sdk Brasaria_ActivityNotice.Brasaria_OpenNoticeWebView", "wait");
        assertTrue(host.printed("page http://127.0.0.1:18765/notice/1.htm"));
        assertSame(host.game, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }
}
