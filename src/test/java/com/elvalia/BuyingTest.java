package com.elvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.telephony.SmsManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import com.unity3d.player.UnityPlayer;

import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_SendOrderLog;

/** the cashier, SMS pay inside it, gift codes */
public class BuyingTest extends GameTestBase {
    private static final String DELIVER = " http://127.0.0.1:18765/game/deliver";

    /** what the SDK reports to a payment callback, one line a call */
    static class Results extends Brasaria_PaymentCallBack {
        final List<String> calls = new ArrayList<String>();

        public void Brasaria_PaymentSuccess(int code, String orderId, String propId) {
            calls.add("success " + code + " " + orderId);
        }

        public void Brasaria_PaymentFail(int code, String orderId, String propId) {
            calls.add("fail " + code + " " + orderId);
        }

        public void Brasaria_OrderSuccess(int code, String orderId, String propId) {
            calls.add("order " + code + " " + orderId);
        }
    }

    /** starts the game, which then plays its part: clears canBuy while it waits for results */
    private void startShop() throws Exception {
        UnityPlayer.messages.clear();
        start();
        host.run("setCanBuy false");
    }

    private String lastOrder() {
        synchronized (server.orders) {
            return new ArrayList<String>(server.orders.keySet()).get(server.orders.size() - 1);
        }
    }

    private String state(String orderId) throws Exception {
        return server.orders.get(orderId).getString("state") + " " + server.orders.get(orderId).optString("method");
    }

    private String pay(Results results, String chargeCash, String... steps) throws Exception {
        Brasaria_Entry.getInstance(host.game).Brasaria_Pay_Console("P001", chargeCash, "1", "60 Gems", "1", "", "", results);
        host.run("wait 1500");
        host.run(steps);
        return lastOrder();
    }

    private ShadowSmsManager.TextSmsParams lastSms() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void buyAProductThroughTheCashier() throws Exception {
        startShop();
        host.run("doPay gems_small", "wait 1500", "link 'Stand-in wallet'", "wait 300");
        String id = lastOrder();
        assertEquals("PAID wallet", state(id));
        assertEquals(Arrays.asList("IAPCNManager.purchaseSucceeded " + id), UnityPlayer.messages);
        JSONObject orderLog = server.statLogs.get(server.statLogs.size() - 1);
        assertEquals("12 P001", orderLog.getString("id") + " " + orderLog.getJSONObject("val").getString("itemId"));
    }

    @Test
    public void theOrderLogCarriesAPriceWithADecimalPart() throws Exception {
        startShop();
        host.run("doPay gems_small", "wait 1500", "back", "wait 300");
        JSONObject orderLog = server.statLogs.get(server.statLogs.size() - 1);
        assertEquals("600", orderLog.getJSONObject("val").get("currencyAmount").toString());
        // the same order with a price that has a decimal part, as the game writes its prices
        Brasaria_Entry_Model.getInstance().mChargeInfo.setCurrencyPrice("6.00");
        new Brasaria_SendOrderLog().SendOrderLog();
        host.run("wait 1000");
        orderLog = server.statLogs.get(server.statLogs.size() - 1);
        assertEquals("12 6", orderLog.getString("id") + " " + orderLog.getJSONObject("val").get("currencyAmount"));
    }

    @Test
    public void theCashierReportsBackPayLaterAndCancel() throws Exception {
        startShop();
        Results results = new Results();
        String back = pay(results, "600", "back");
        String later = pay(results, "600", "link 'Pay later'");
        String cancel = pay(results, "600", "link Cancel");
        assertEquals(Arrays.asList("fail 103 " + back, "order 104 " + later, "fail 102 " + cancel), results.calls);
        assertEquals(Arrays.asList("PENDING ", "ORDERED ", "CANCELLED "),
                Arrays.asList(state(back), state(later), state(cancel)));
    }

    @Test
    public void anUnknownProductOrARefusedOrderFails() throws Exception {
        startShop();
        host.run("doPay gems_huge", "wait 300");
        assertEquals(Arrays.asList("IAPCNManager.purchaseFailed 000000"), UnityPlayer.messages);
        assertTrue(host.printed("100支付失败##null"));
        assertTrue(server.orders.isEmpty());
        Results results = new Results();
        Brasaria_Entry.getInstance(host.game).Brasaria_Pay_Console("P009", "0", "1", "Free gems", "1", "", "", results);
        host.run("wait 1000");
        assertEquals(Arrays.asList("fail 105 null"), results.calls);
        assertTrue(host.printed("toast: The order could not be created"));
    }

    @Test
    public void payBySmsInsideTheCashier() throws Exception {
        startShop();
        host.run("doPay gems_small", "wait 1500", "link SMS", "wait 300");
        String id = lastOrder();
        assertEquals("1065800000 PAY " + id, lastSms().getDestinationAddress() + " " + lastSms().getText());
        host.run("sms-sent", "wait 1000");
        assertEquals(Arrays.asList("IAPCNManager.purchaseSucceeded " + id), UnityPlayer.messages);
        assertEquals("PAID sms", state(id));
        assertTrue(host.printed("toast: Payment succeeded"));
    }

    @Test
    public void aboveTheTwoStepLimitTwoSmsGoOutTheSecond6sAfterTheFirst() throws Exception {
        startShop();
        host.run("doPay gems_medium", "wait 1500", "link SMS", "wait 300", "sms-sent", "wait 4000");
        String id = lastOrder();
        assertEquals("PAY " + id, lastSms().getText());
        host.run("wait 2500");
        assertEquals("OK " + id, lastSms().getText());
        assertTrue(UnityPlayer.messages.isEmpty());
        host.run("sms-sent", "wait 1000");
        assertEquals(Arrays.asList("IAPCNManager.purchaseSucceeded " + id), UnityPlayer.messages);
        assertEquals("PAID sms", state(id));
    }

    @Test
    public void anSmsNotSentOrAChargeTypeNotInThisBuildFails() throws Exception {
        startShop();
        Results results = new Results();
        String refused = pay(results, "600", "link SMS", "wait 300");
        lastSms().getSentIntent().send(host.game, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
        host.run("wait 300");
        // no report at all: the payment's 30 s timer task, run now instead of 30 s later
        String silent = pay(results, "600", "link SMS", "wait 300");
        for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent("brasaria_send_sms"))) {
            TimerTask timeout = (TimerTask) field(field(r, "this$0"), "mTimerTask");
            timeout.cancel();
            timeout.run();
        }
        host.run("wait 300");
        String alipay = pay(results, "600", "link Alipay", "wait 300");
        assertEquals(Arrays.asList("fail 102 " + refused, "fail 102 " + silent, "fail 107 " + alipay), results.calls);
        assertEquals("PENDING ", state(silent));
        assertTrue(host.printed("toast: Payment failed"));
        assertTrue(host.printed("toast: This payment method is not available"));
    }

    @Test
    public void exchangeAGiftCodeOnce() throws Exception {
        startShop();
        host.run("doNewPlayerGift NEWPLAYER" + DELIVER, "wait 1000", "doNewPlayerGift NEWPLAYER" + DELIVER, "wait 1000");
        assertEquals(Arrays.asList("IAPCNManager.purchaseSucceeded G1001", "IAPCNManager.purchaseFailed 21186"),
                UnityPlayer.messages);
        assertEquals(1, server.redemptions.size());
    }

    @Test
    public void unknownOrEmptyGiftCodesAndAnEmptyUrlFail() throws Exception {
        startShop();
        host.run("doNewPlayerGift BOGUS" + DELIVER, "wait 1000", "doNewPlayerGift ''" + DELIVER,
                "doNewPlayerGift NEWPLAYER ''", "wait 300");
        // the stand-in would answer 21185 for the empty code and 1001 for the empty URL: 111 and 112 never reach it
        assertEquals(Arrays.asList("IAPCNManager.purchaseFailed 21185", "IAPCNManager.purchaseFailed 111",
                "IAPCNManager.purchaseFailed 112"), UnityPlayer.messages);
        assertTrue(server.redemptions.isEmpty());
    }
}
