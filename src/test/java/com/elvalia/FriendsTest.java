package com.elvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import brasaria.android.friends.Brasaria_Friends;
import brasaria.android.pay.Brasaria_Entry_Model;

/** each public call of Brasaria_Friends against the stand-in, with demo01 (10000001) and player02 (10000002) */
public class FriendsTest extends GameTestBase {

    /** player02 registers and looks at its requests, then demo01 plays */
    private void twoPlayers() throws Exception {
        start();
        host.run("sdk Brasaria_Account_Interface.Brasaria_Regist player02 abc123", "wait 800");
        call("Brasaria_FriendsAddInfo");
        login("demo01");
    }

    private void call(String line) throws Exception {
        host.run("sdk Brasaria_Friends." + line, "wait 600");
    }

    /** the last answer the listener got */
    private String last() {
        for (int i = host.out.size() - 1; i >= 0; i--) {
            if (host.out.get(i).startsWith("callback BrasariaFriendsListener.")) {
                return host.out.get(i).substring(33);
            }
        }
        return null;
    }

    /** demo01 asks player02, who accepts; demo01 plays again */
    private void befriend() throws Exception {
        call("Brasaria_FriendsAdd 10000002");
        login("player02");
        call("Brasaria_ReplyAddFriends 1 true");
        login("demo01");
    }

    @Test
    public void lookUpFindsAPlayerAndAnEmptyIdAsksNothing() throws Exception {
        twoPlayers();
        call("Brasaria_FriendLookUp 10000002");
        assertEquals("Brasaria_FriendsSuc([{\"palmId\":\"10000002\",\"nickName\":\"player02\"}])", last());
        call("Brasaria_FriendLookUp ''");
        assertEquals(2, host.out.stream().filter(l -> l.startsWith("callback BrasariaFriendsListener")).count());
    }

    /** a game's listener that keeps what it is told, under its name */
    private static Brasaria_Friends.BrasariaFriendsListener listener(String name, List<String> answers) {
        return new Brasaria_Friends.BrasariaFriendsListener() {
            public void Brasaria_FriendsFal(String result) {
                answers.add(name + " failed " + result);
            }

            public void Brasaria_FriendsSuc(String result) {
                answers.add(name + " " + result);
            }
        };
    }

    @Test
    public void twoRequestsAtOnceAnswerEachItsOwnListener() throws Exception {
        twoPlayers();
        List<String> answers = new ArrayList<String>();
        Brasaria_Friends.getInstance(host.game).Brasaria_FriendLookUp(listener("look-up", answers), "10000002");
        Brasaria_Friends.getInstance(host.game).Brasaria_FriendsAdd(listener("add", answers), "10000002");
        waitUntil(() -> answers.size() == 2, 5000);
        assertTrue(answers.toString(), answers.contains("look-up [{\"palmId\":\"10000002\",\"nickName\":\"player02\"}]"));
        assertTrue(answers.toString(), answers.contains("add {\"status\":\"0\",\"reset\":\"1000\",\"desc\":\"ok\",\"messageId\":\"1\"}"));
    }

    @Test
    public void askingMakesARequestButNotToOneself() throws Exception {
        twoPlayers();
        call("Brasaria_FriendsAdd 10000002");
        assertEquals("Brasaria_FriendsSuc({\"status\":\"0\",\"reset\":\"1000\",\"desc\":\"ok\",\"messageId\":\"1\"})", last());
        call("Brasaria_FriendsAdd 10000001");
        assertTrue(last().startsWith("Brasaria_FriendsFal({\"status\":\"1\",\"reset\":\"2603\""));
    }

    @Test
    public void theRequestsReceivedNeedALogin() throws Exception {
        twoPlayers();
        call("Brasaria_FriendsAdd 10000002");
        login("player02");
        call("Brasaria_FriendsAddInfo");
        assertTrue(last().startsWith("Brasaria_FriendsSuc([{\"messageId\":\"1\",\"palmId\":\"10000001\",\"nickName\":\"demo01\""));
        Brasaria_Entry_Model.getInstance().userInfo.setUserID(null);
        Brasaria_Entry_Model.getInstance().userInfo.setUserToken(null);
        call("Brasaria_FriendsAddInfo");
        assertTrue(last().startsWith("Brasaria_FriendsFal({\"status\":\"1\",\"reset\":\"2601\""));
    }

    @Test
    public void anAnswerGoesOnlyToAPendingRequestForMe() throws Exception {
        twoPlayers();
        call("Brasaria_FriendsAdd 10000002");
        call("Brasaria_ReplyAddFriends 1 true");
        assertTrue(last().startsWith("Brasaria_FriendsFal({\"status\":\"1\",\"reset\":\"2606\""));
        login("player02");
        call("Brasaria_ReplyAddFriends 1 true");
        assertEquals("Brasaria_FriendsSuc({\"status\":\"0\",\"reset\":\"1000\",\"desc\":\"ok\",\"messageId\":\"1\",\"result\":\"1\"})",
                last());
    }

    @Test
    public void theAnswersToMyRequestsAreReportedOnce() throws Exception {
        twoPlayers();
        befriend();
        call("Brasaria_FriendsAddResult");
        assertEquals("Brasaria_FriendsSuc([{\"messageId\":\"1\",\"palmId\":\"10000002\",\"nickName\":\"player02\",\"result\":\"1\"}])",
                last());
        call("Brasaria_FriendsAddResult");
        assertEquals("Brasaria_FriendsSuc([])", last());
    }

    @Test
    public void recommendationsLeaveOutPlayersWithARequestPending() throws Exception {
        twoPlayers();
        call("Brasaria_FriendsRecommended");
        assertEquals("Brasaria_FriendsSuc([{\"palmId\":\"10000002\",\"nickName\":\"player02\"}])", last());
        call("Brasaria_FriendsAdd 10000002");
        call("Brasaria_FriendsRecommended");
        assertEquals("Brasaria_FriendsSuc([])", last());
    }

    @Test
    public void theBestScoreIsKeptAndAScoreMustBeANumber() throws Exception {
        twoPlayers();
        call("Brasaria_FriendsUploadScore 120 1");
        call("Brasaria_FriendsUploadScore 90 1");
        assertTrue(last().endsWith("\"palmId\":\"10000001\",\"categoryId\":\"1\",\"score\":\"120\",\"rank\":\"1\"})"));
        call("Brasaria_FriendsUploadScore many 1");
        assertTrue(last().startsWith("Brasaria_FriendsFal({\"status\":\"1\",\"reset\":\"2609\""));
    }

    @Test
    public void oneListRanksItsScoresAndNeedsAnId() throws Exception {
        twoPlayers();
        call("Brasaria_FriendsUploadScore 120 1");
        login("player02");
        call("Brasaria_FriendsUploadScore 200 1");
        call("Brasaria_FriendsUploadScore 999 2");
        call("Brasaria_FriendsALLRankList 1");
        assertEquals("Brasaria_FriendsSuc([{\"rank\":\"1\",\"palmId\":\"10000002\",\"nickName\":\"player02\",\"score\":\"200\"},"
                + "{\"rank\":\"2\",\"palmId\":\"10000001\",\"nickName\":\"demo01\",\"score\":\"120\"}])", last());
        call("Brasaria_FriendsALLRankList ''");
        assertTrue(last().startsWith("Brasaria_FriendsFal({\"status\":\"1\",\"reset\":\"2608\""));
    }

    @Test
    public void theFriendsRankingHoldsMeAndMyFriendsOnly() throws Exception {
        twoPlayers();
        call("Brasaria_FriendsUploadScore 120 1");
        call("Brasaria_FriendsRankList");
        assertEquals("Brasaria_FriendsSuc([{\"rank\":\"1\",\"palmId\":\"10000001\",\"nickName\":\"demo01\",\"score\":\"120\"}])",
                last());
        befriend();
        call("Brasaria_FriendsRankList");
        assertTrue(last().endsWith("{\"rank\":\"2\",\"palmId\":\"10000002\",\"nickName\":\"player02\",\"score\":\"0\"}])"));
    }

    @Test
    public void aNicknameIsShownToOthersButNotAnOverlongOne() throws Exception {
        twoPlayers();
        call("Brasaria_FriendsUpdateNickName Ace");
        call("Brasaria_FriendsUpdateNickName Aaaaaaaaaaaaaaaaa");
        assertTrue(last().startsWith("Brasaria_FriendsFal({\"status\":\"1\",\"reset\":\"2607\""));
        login("player02");
        call("Brasaria_FriendLookUp 10000001");
        assertEquals("Brasaria_FriendsSuc([{\"palmId\":\"10000001\",\"nickName\":\"Ace\"}])", last());
    }

    @Test
    public void theWinnersAreTheTopThreeOfAList() throws Exception {
        twoPlayers();
        call("Brasaria_FriendsUploadScore 120 1");
        call("Brasaria_FriendsWinningList 1");
        assertEquals("Brasaria_FriendsSuc([{\"rank\":\"1\",\"palmId\":\"10000001\",\"nickName\":\"demo01\",\"score\":\"120\"}])",
                last());
        call("Brasaria_FriendsWinningList ''");
        assertTrue(last().startsWith("Brasaria_FriendsFal({\"status\":\"1\",\"reset\":\"2608\""));
    }
}
