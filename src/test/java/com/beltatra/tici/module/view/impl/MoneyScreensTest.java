/*
 * Robolectric tests drive the membership, payment, balance, withdrawal, promotion, Mine tab,
 * about, help and feedback screens against an in-process AutocueBackend, then check what reaches
 * it. setUp resets the singletons, takes the backend and the application context, and calls
 * WeChat.install so that later WeChat.answerPay and WeChat.answerSignIn calls can reply to the
 * screens. Screens are opened through open, which records each controller so tearDown can destroy
 * it after the test. lastOrder reads the newest order id from the backend's order list. Each test
 * signs in, acts on views or presenters, waits with Backend.await for the backend or UI to reach a
 * state, and then asserts.
 */
package com.beltatra.tici.module.view.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.beltatra.tici.R;
import com.beltatra.tici.module.bean.MemberCombo;
import com.beltatra.tici.module.bean.User;
import com.beltatra.tici.widgets.dialog.CustomAlertDialog;
import com.beltatra.tici.wxapi.WXPrepay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.text.MessageFormat;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import app.Backend;
import app.Singletons;
import app.WeChat;
import app.account.UserSession;
import app.cache.PermissionConfig;
import backend.AutocueBackend;
import run.AppStart;

/** Membership, money, the Mine tab, sharing, about, help and feedback. */
@RunWith(RobolectricTestRunner.class)
public class MoneyScreensTest {

    /**
     * Reassigned in every setUp after the reset, so each test reads orders, accounts, configs and
     * feedback from the backend that Backend.get returns at that point.
     */
    AutocueBackend backend;
    Context app;

    @Before
    public void setUp() {
        // Runs before Backend.get, so the backend and any later sign-in are taken after the reset
        // rather than from an earlier test's state.
        Singletons.reset();
        backend = Backend.get();
        app = RuntimeEnvironment.getApplication();
        WeChat.install();
    }

    /**
     * Holds every controller built through open, in creation order; tearDown destroys them all at
     * the end of each test.
     */
    final List<ActivityController<?>> opened = new ArrayList<>();

    <T extends android.app.Activity> T open(Class<T> cls, Intent intent) {
        // setup drives the activity through create, start, resume and visible, so its views and
        // presenter exist when this returns.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** The screens close, so their pay receivers don't outlive the test. */
    @After
    public void tearDown() {
        // Goes over every recorded controller, including those whose activity has already finished
        // on its own, such as a closed upgrade or bind screen.
        for (ActivityController<?> controller : opened) controller.destroy();
    }

    String lastOrder() {
        List<com.google.gson.JsonObject> orders = backend.orders();
        // Needs at least one order: on an empty list the index is -1 and get throws. With three
        // orders this reads index 2, the one added last.
        return orders.get(orders.size() - 1).get("orderId").getAsString();
    }

    @Test
    public void upgradeChargesTheShownPriceKeepsOrdersUnpaidShowsEachPayResultAndClosesWhenTheVipChanges() {
        User user = Backend.signIn("password1");
        UpgradeMemberActivity upgrade = open(UpgradeMemberActivity.class, new Intent());
        // Waits for the four combos that the loop below selects by index 0 to 3.
        Backend.await(() -> upgrade.presenter.combos.size() == 4);
        for (int i = 0; i < 4; i++) {
            upgrade.presenter.onItemClick(null, i);
            // Price shown after selecting combo i; the order that the pay tap creates must carry
            // exactly this realTotal, with a delta of 0.
            float shown = Float.parseFloat(((TextView) upgrade.findViewById(R.id.tv_real_price)).getText().toString());
            // Order count before the tap, so the new order sits at index before and the await
            // knows when it has arrived.
            int before = backend.orders().size();
            upgrade.findViewById(R.id.btn_pay).performClick();
            Backend.await(() -> backend.orders().size() == before + 1);
            assertEquals(shown, backend.orders().get(before).get("realTotal").getAsFloat(), 0f);
            // If the presenter sets needsUserRefresh, no pay receiver is awaited for this combo.
            // Otherwise a success answer is sent, yet the order stays at status 0 and vip stays 0,
            // because the backend never marked the order paid.
            if (!upgrade.presenter.needsUserRefresh) {
                Backend.await(() -> upgrade.presenter.payResultReceiver != null);
                WeChat.answerPay(0);
                // Cleared so that the next iteration's await sees a receiver registered by its own
                // tap, not by this one.
                upgrade.presenter.payResultReceiver = null;
            }
            AppStart.idle(300);
            assertEquals(0, backend.orders().get(before).get("status").getAsInt());
            assertEquals(0, backend.account(user.getUserId()).user.get("vip").getAsInt());
        }
        upgrade.presenter.onItemClick(null, 1);
        // Pairs of WeChat result code and the expected toast string: -2 maps to pay_cancel and -1
        // to pay_failed.
        int[][] outcomes = {{-2, R.string.pay_cancel}, {-1, R.string.pay_failed}};
        for (int[] outcome : outcomes) {
            upgrade.findViewById(R.id.btn_pay).performClick();
            Backend.await(() -> upgrade.presenter.payResultReceiver != null);
            WeChat.answerPay(outcome[0]);
            AppStart.idle(300);
            // The toast uses a custom view, so its text is read from the tv_result child rather
            // than from the toast message.
            assertEquals(upgrade.getString(outcome[1]), ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_result)).getText().toString());
            upgrade.presenter.payResultReceiver = null;
        }
        upgrade.findViewById(R.id.btn_pay).performClick();
        Backend.await(() -> upgrade.presenter.payResultReceiver != null);
        // The backend marks the order paid before the success answer arrives; this combination
        // finishes the screen and raises the session vip to 2 after buying the combo at index 1.
        backend.markPaid(lastOrder());
        WeChat.answerPay(0);
        Backend.await(upgrade::isFinishing);
        assertEquals(2, UserSession.getInstance().getVip());
    }

    @Test
    public void eachH5PaymentLoadsItsOwnPageOnBothPayScreens() {
        // For each trade number, the same prepay object goes to both screens' presenters. Each
        // webView must show the current round's url, so the second prepay has to load a new page
        // rather than keep the first.
        Backend.signIn("password1");
        UpgradeMemberActivity upgrade = open(UpgradeMemberActivity.class, new Intent());
        BuyMemberActivity buy = open(BuyMemberActivity.class, new Intent());
        for (String tradeNo : new String[]{"1", "2"}) {
            WXPrepay prepay = new WXPrepay();
            prepay.setChannel("wxpay_wap");
            prepay.setH5_url("https://pay.example/h5?tradeNo=" + tradeNo);
            upgrade.presenter.handlePrepay(prepay);
            buy.presenter.handlePrepayResult(prepay);
            assertEquals(prepay.getH5_url(), shadowOf(upgrade.presenter.webView).getLastLoadedUrl());
            assertEquals(prepay.getH5_url(), shadowOf(buy.presenter.webView).getLastLoadedUrl());
        }
    }

    @Test
    public void combosBelowTheUsersVipAreDisabledAndNoneAtVipTwenty() {
        // Runs at vip 2 and at vip 20. At 2, combos at or above the user's vip stay enabled; at
        // 20, every combo and the pay button are disabled.
        for (int vip : new int[]{2, 20}) {
            // Reset inside the loop so that the second sign-in replaces the first user instead of
            // adding to it.
            Singletons.reset();
            Backend.signIn("password1", vip);
            UpgradeMemberActivity upgrade = open(UpgradeMemberActivity.class, new Intent());
            Backend.await(() -> upgrade.presenter.combos.size() == 4);
            for (MemberCombo combo : upgrade.presenter.combos) {
                // Expected flag per combo: with a user at vip 2, a combo at vip 1 gives false and
                // one at vip 3 gives true; at vip 20 it is always false.
                assertEquals(combo.getVip() >= vip && vip != 20, combo.isEnable());
            }
            assertEquals(vip != 20, upgrade.payButton.isEnabled());
        }
    }

    @Test
    public void buyMembershipAppliesThePromotionCodeToThePrice() {
        // The first user's id serves as the promotion code; after the reset, a fresh sign-in
        // becomes the buyer.
        String inviter = Backend.signIn("password1").getUserId();
        Singletons.reset();
        Backend.signIn("password1");
        BuyMemberActivity buy = open(BuyMemberActivity.class, new Intent());
        Backend.await(() -> buy.presenter.versions.size() == 4);
        buy.presenter.onComboClick(null, 1);
        // The code is entered and then focus is lost with false, and only after that sequence is
        // promotionApplied awaited.
        buy.presenter.onPromotionInput(inviter);
        buy.presenter.onPromotionFocusChange(inviter, false);
        Backend.await(() -> buy.presenter.promotionApplied);
        // With the code applied, combo 1 shows 10. The order stores the same amount as a float, so
        // its Gson string is "10.0".
        assertEquals("10", ((TextView) buy.findViewById(R.id.tv_real_price)).getText().toString());
        int before = backend.orders().size();
        buy.findViewById(R.id.btn_pay).performClick();
        Backend.await(() -> backend.orders().size() == before + 1);
        assertEquals("10.0", backend.orders().get(before).get("realTotal").getAsString());
    }

    @Test
    public void promotionShowsTheCodeAndCopiesIt() {
        User user = Backend.signIn("password1");
        PromotionActivity promotion = open(PromotionActivity.class, new Intent());
        // The code shown is the user id itself, and tapping it puts the same text into the
        // clipboard's first item.
        assertEquals(user.getUserId(), promotion.codeText.getText().toString());
        promotion.codeText.performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(user.getUserId(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void ordersAndFinanceOpenOnTheirTabAndListTheOrders() {
        Backend.signIn("password1");
        UpgradeMemberActivity upgrade = open(UpgradeMemberActivity.class, new Intent());
        Backend.await(() -> upgrade.presenter.combos.size() == 4);
        // A single pay tap gives exactly one order, which the record list at page 0 must then
        // show.
        upgrade.findViewById(R.id.btn_pay).performClick();
        Backend.await(() -> !backend.orders().isEmpty());
        // The type extra selects the starting page, here index 2 of the pager.
        OrderFinanceDetailsActivity orders = open(OrderFinanceDetailsActivity.class, new Intent().putExtra("type", 2));
        assertEquals(2, orders.viewPager.getCurrentItem());
        orders.viewPager.setCurrentItem(0);
        // Fragments are indexed in page order: 0 is the record list and 2 is the sales list, which
        // has nothing to show and so makes its empty text visible.
        WithdrawRecordFragment records = (WithdrawRecordFragment) orders.presenter.fragments.get(0);
        Backend.await(() -> records.presenter.records.size() == 1);
        SalesManagerFragment sales = (SalesManagerFragment) orders.presenter.fragments.get(2);
        Backend.await(() -> sales.emptyText.getVisibility() == android.view.View.VISIBLE);
    }

    @Test
    public void withdrawBindsWeChatThenTransfers() {
        User user = Backend.signIn("password1");
        // The balance is set in both the backend account and the session, so the withdraw button
        // is enabled and the transfer has 12.5 to move.
        backend.account(user.getUserId()).user.addProperty("money", 12.5f);
        UserSession.getInstance().setMoney(12.5f);
        WithdrawPreviewActivity withdraw = open(WithdrawPreviewActivity.class, new Intent());
        assertTrue(withdraw.withdrawButton.isEnabled());
        withdraw.withdrawButton.performClick();
        // Answers the WeChat sign-in that the withdraw tap starts. Binding fills the session's
        // WeChat nickname, and the transfer brings both the session and backend balances to 0.
        WeChat.answerSignIn("wxcode1", user.getUserId());
        Backend.await(() -> !UserSession.getInstance().getWxNickname().isEmpty() && UserSession.getInstance().getMoney() == 0f);
        assertEquals(0f, backend.account(user.getUserId()).user.get("money").getAsFloat(), 0f);
    }

    @Test
    public void withdrawOpensTheAlipayBindingForAResultThatKeepsTheAccount() {
        User user = Backend.signIn("password1");
        WithdrawPreviewActivity withdraw = open(WithdrawPreviewActivity.class, new Intent());
        withdraw.alipayText.performClick();
        // Type 0 is the request for a first binding; this same intent, with its extra, is used to
        // open the bind screen.
        Intent started = shadowOf(withdraw).getNextStartedActivityForResult().intent;
        assertEquals(0, started.getIntExtra("type", -1));
        BindAlipayActivity bind = open(BindAlipayActivity.class, started);
        ((TextView) bind.findViewById(R.id.et_account)).setText("alice@example.com");
        ((TextView) bind.findViewById(R.id.et_name)).setText("Alice");
        bind.findViewById(R.id.btn_bind).performClick();
        Backend.await(bind::isFinishing);
        // The bound account is stored in the backend under alUsername.
        assertEquals("alice@example.com", backend.account(user.getUserId()).user.get("alUsername").getAsString());
        // Session money is set before the result arrives, so a shown 2.5 shows that the result
        // handler re-read the balance.
        UserSession.getInstance().setMoney(2.5f);
        // Passes the bind screen's own result code back to the withdraw screen, using the request
        // intent it was started with.
        shadowOf(withdraw).receiveResult(started, shadowOf(bind).getResultCode(), null);
        assertEquals("2.5", withdraw.balanceText.getText().toString());
        withdraw.alipayText.performClick();
        // With an account now bound, the same tap asks for type 1.
        assertEquals(1, shadowOf(withdraw).getNextStartedActivityForResult().intent.getIntExtra("type", -1));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void ordersScreenSavesTheInvitePoster() {
        Backend.signIn("password1");
        // Storage permission is granted before the tap. The poster save ends with the
        // saved_to_album toast and at least one content resolver insert.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionConfig.STORAGE_PERMISSIONS);
        OrderFinanceDetailsActivity orders = open(OrderFinanceDetailsActivity.class, new Intent());
        orders.posterText.performClick();
        Backend.await(() -> app.getString(R.string.saved_to_album).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
    }

    /** A phone's screen: the poster is drawn through a drawing cache sized by the display. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void mineTabShowsTheHeaderOpensItsEntriesAndShares() {
        // Signs in at vip 2. The Mine page is index 2 of the main pager and fills in the user id
        // asynchronously, hence the await.
        User user = Backend.signIn("password1", 2);
        MainActivity main = open(MainActivity.class, new Intent());
        MineFragment mine = (MineFragment) main.presenter.pages.get(2);
        Backend.await(() -> mine.userIdText.getText().toString().equals(user.getUserId()));
        // The phone shows its first three characters, four stars, then characters from index 7 on;
        // for example, 13812345678 becomes 138****5678.
        assertEquals(user.getPhone().substring(0, 3) + "****" + user.getPhone().substring(7), mine.phoneText.getText().toString());
        mine.findViewById(R.id.tv_feedback).performClick();
        // Only the started intent's class is checked; the feedback screen is not opened here.
        assertEquals(FeedbackActivity.class, shadowOf(shadowOf(main).getNextStartedActivity()).getIntentClass());

        // Share mode 0 copies a link containing f= and the user id to the clipboard. Mode 1 needs
        // storage and inserts an image into external media.
        mine.presenter.share(main, 0);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("f=" + user.getUserId()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionConfig.STORAGE_PERMISSIONS);
        mine.presenter.share(main, 1);
        Backend.await(() -> !shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());
        // Sums every counter of the account, so the two shares count whether they land in one key
        // or in two.
        Backend.await(() -> backend.account(user.getUserId()).counts.values().stream().mapToInt(i -> i).sum() == 2);
    }

    @Test
    public void aboutChecksTheUpdateDownloadsAndInstalls() throws Exception {
        ContactAuthorActivity about = open(ContactAuthorActivity.class, new Intent());
        // Before any config change, the version text is V1.0.0, and the first check reports no new
        // version with 1.0.0 in the message.
        assertEquals("V1.0.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        about.findViewById(R.id.ll_check_update).performClick();
        Backend.await(() -> MessageFormat.format(about.getString(R.string.not_found_new_ver), "1.0.0").equals(ShadowToast.getTextOfLatestToast()));

        // Raising the version code to 2 and pointing the download url at a file the backend serves
        // makes the next check offer an update.
        backend.setConfig("AUTOCUE_ANDROID", "autocue_android_version_code", "2");
        backend.setConfig("AUTOCUE_ANDROID", "autocue_android_auto_url", backend.baseUrl() + "/files/tici-2.apk");
        // The download body is the bytes of the packaged resources file under target, so that file
        // must exist when the test runs.
        backend.putFile("/files/tici-2.apk", Files.readAllBytes(Paths.get("target/resources.ap_")));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionConfig.STORAGE_PERMISSIONS);
        // External storage is reported as mounted for the download that follows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try {
            about.findViewById(R.id.ll_check_update).performClick();
            Backend.await(() -> about.alertDialog != null && about.alertDialog.isShowing());
            CustomAlertDialog update = about.alertDialog;
            // The negative button on the first dialog leads to a second dialog, a different
            // object, whose negative button then starts the install.
            update.findViewById(R.id.tv_negative).performClick();
            Backend.await(() -> about.alertDialog != update && about.alertDialog.isShowing());
            about.alertDialog.findViewById(R.id.tv_negative).performClick();
            Intent[] install = new Intent[1];
            // The array slot lets the lambda keep the intent it found. peek leaves the intent
            // queued.
            Backend.await(() -> (install[0] = shadowOf(about).peekNextStartedActivity()) != null);
            assertEquals(Intent.ACTION_VIEW, install[0].getAction());
            // The install intent is ACTION_VIEW with a content uri under the app's install
            // authority.
            assertEquals("com.beltatra.tici.install", install[0].getData().getAuthority());
        } finally {
            // Restores version code 1 even when an assertion fails, so later checks against this
            // backend config see no update.
            backend.setConfig("AUTOCUE_ANDROID", "autocue_android_version_code", "1");
        }
    }

    @Test
    public void helpLoadsTheDatedPage() {
        UseCourseActivity help = open(UseCourseActivity.class, new Intent());
        // The field name webWiew is used as it stands.
        String url = shadowOf(help.webWiew).getLastLoadedUrl();
        // The help url ends with t= followed by exactly eight digits.
        assertTrue(url.matches("https://www\\.helpsite\\.example/about/help\\.html\\?t=\\d{8}"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, help.webWiew.getSettings().getMixedContentMode());
    }

    @Test
    public void feedbackSendsTheTextAndIgnoresAnEmptyOne() {
        Backend.signIn("password1");
        FeedbackActivity feedback = open(FeedbackActivity.class, new Intent());
        // The count is taken first, because the empty submit must leave it unchanged after 200 ms
        // of idle.
        int before = backend.feedback().size();
        feedback.submitButton.performClick();
        AppStart.idle(200);
        assertEquals(before, backend.feedback().size());
        feedback.contentEdit.setText("希望增加横屏提词");
        feedback.submitButton.performClick();
        Backend.await(feedback::isFinishing);
        // The sent text is stored under remark in the entry at index before.
        assertEquals("希望增加横屏提词", backend.feedback().get(before).get("remark").getAsString());
    }
}
