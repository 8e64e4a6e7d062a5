package com.elvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import brasaria.android.activitynotice.Brasaria_ActivityNotice;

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
}
