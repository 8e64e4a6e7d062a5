package com.elvalia;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import brasaria.android.ranklist.Brasaria_RankList_Util;

/** the rank list: the running activity and its table, signed score operations */
public class RankListTest extends GameTestBase {

    @Test
    public void theRunningActivityAndItsTableComeBackAndNoActivityIsAFailure() throws Exception {
        start();
        login("demo01");
        host.run("sdk Brasaria_RankList_Util.getData", "wait 800");
        assertTrue(host.printed("GetSuccess({\"status\":\"0\",\"reset\":\"1000\",\"desc\":\"ok\",\"actFlag\":\"1\",\"actId\":\"1\","
                + "\"actName\":\"Season 1\""));
        server.set("rankActivity", "");
        host.run("sdk Brasaria_RankList_Util.getData", "wait 800");
        assertTrue(host.printed("GetFail({\"status\":\"0\",\"reset\":\"1000\",\"desc\":\"ok\",\"actFlag\":\"0\"})"));
    }

    @Test
    public void aSignedScoreIsAddedAndRankedWhileABadTypeOrNoCallbackIsNot() throws Exception {
        start();
        login("demo01");
        new Brasaria_RankList_Util(host.game).jifencaozuo(70, "1", null);
        host.run("sdk Brasaria_RankList_Util.jifencaozuo 50 1", "wait 800", "sdk Brasaria_RankList_Util.jifencaozuo 5 3",
                "wait 800", "sdk Brasaria_RankList_Util.getData", "wait 800");
        assertTrue(host.printed("\"type\":\"1\",\"score\":\"50\"})"));
        assertTrue(host.printed("GetFail({\"status\":\"1\",\"reset\":\"2504\""));
        assertTrue(host.printed("\"myScore\":\"50\",\"myRank\":\"1\",\"rankList\":[{\"rank\":\"1\",\"nickName\":\"demo01\","
                + "\"score\":\"50\"}]"));
    }
}
