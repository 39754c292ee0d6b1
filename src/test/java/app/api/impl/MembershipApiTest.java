/*
 * Follows one purchase end to end. The buyer lists recharge options and creates a prepay order
 * naming an inviter, then the backend marks it paid. The buyer's orders, the inviter's earnings
 * and the inviter's sales users are then read back through the app's API classes.
 */
package app.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beltatra.tici.module.bean.FinanceDetail;
import com.beltatra.tici.module.bean.OrderRecordDetail;
import com.beltatra.tici.module.bean.RechargeListDataV2;
import com.beltatra.tici.module.bean.SalesUser;
import com.beltatra.tici.wxapi.WXPrepay;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.Backend;
import app.Backend.Result;
import app.Singletons;
import backend.AutocueBackend;

/** recharge/list and pay, order/list, finance/list and user/list. */
@RunWith(RobolectricTestRunner.class)
public class MembershipApiTest {

    AutocueBackend backend;

    @Before
    public void setUp() {
        Singletons.reset();
        backend = Backend.get();
    }

    @Test
    public void aPaidOrderIsListedAndTheInviterEarns() {
        JsonObject inviter = backend.addUser(Backend.newPhone(), "password1");
        String inviterId = inviter.get("userId").getAsString();
        String phone = Backend.newPhone();
        JsonObject buyer = backend.addUser(phone, "password2");
        String id = buyer.get("userId").getAsString();
        // The accounts are made on the backend directly, so the calls below sign with the pass it
        // returns.
        String pass = buyer.get("pass").getAsString();
        RechargeApiImpl recharge = new RechargeApiImpl();

        Result<RechargeListDataV2, String> list = new Result<>();
        recharge.fetchRechargeList(id, pass, list);
        // Relies on the backend's list order: the combo at index 1 is r201, the one bought below.
        assertEquals("r201", list.await().success.getMemberCombos().get(1).getRechargeId());

        Result<WXPrepay, String> prepay = new Result<>();
        recharge.createPrepay(phone, id, pass, "r201", inviterId, "wxpay_app", prepay);
        WXPrepay order = prepay.await().success;
        assertEquals("wxpay_app", order.getChannel());

        // Marks the order paid on the backend directly, so no payment step runs in the app.
        backend.markPaid(order.getTradeNo());

        Result<List<OrderRecordDetail>, String> orders = new Result<>();
        new OrderRecordApi().fetchOrderRecords(id, pass, "99", 1, 20, orders);
        assertEquals(1, orders.await().success.size());
        assertEquals("10.0", orders.success.get(0).getRealTotal());

        String inviterPass = inviter.get("pass").getAsString();
        Result<List<FinanceDetail>, String> finance = new Result<>();
        new FinanceListLoader().loadPage(inviterId, inviterPass, 1, 20, finance);
        // 1.5 on the 10.0 order, that is 15% of it, is the inviter's share; reading it needs the
        // inviter's own id and pass.
        assertEquals("1.5", finance.await().success.get(0).getTotal());

        Result<List<SalesUser>, String> sales = new Result<>();
        new SysConfigRepository().getSalesUsers(inviterId, inviterPass, 1, 20, sales);
        // The buyer shows up as the inviter's first sales user, with a positive total.
        assertEquals(id, sales.await().success.get(0).getUserId());
        assertTrue(sales.success.get(0).getMoneyAll() > 0);
    }
}
