/*
 * Drives the account screens as a user would, typing into fields and tapping views and dialogs
 * while the shared backend answers the app's requests. Each test resets the singletons, opens
 * screens with open and waits with Backend.await for asynchronous results. It then checks the
 * backend's records, the session singletons and the next started activity. type sets field text,
 * tapDialog presses a button in the newest dialog and started reads which screen was launched.
 */
package com.beltatra.tici.module.view.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.beltatra.tici.R;
import com.beltatra.tici.module.bean.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.Backend;
import app.Singletons;
import app.account.LoginHistoryManager;
import app.account.LoginStatusManager;
import app.account.UserSession;
import app.cache.CacheManager;
import backend.AutocueBackend;
import run.AppStart;

/** The account screens against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    AutocueBackend backend;

    @Before
    public void setUp() {
        Singletons.reset();
        backend = Backend.get();
    }

    /**
     * setup() runs the activity to resumed, so its views and listeners exist; the intent's extras,
     * such as type, choose the screen's mode.
     */
    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * setText fires the field's text watchers, so a screen that reacts to input acts at once, as
     * the login screen does once a code is typed.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Only the newest dialog is reachable; the assertion fails the test if the expected dialog was
     * never shown.
     */
    static void tapDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(id).performClick();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so repeated calls report successive
     * launches; null means nothing was started.
     */
    static Class<?> started(Activity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        return next == null ? null : shadowOf(next).getIntentClass();
    }

    @Test
    public void loginWithTheSmsCodeOpensTheMainScreen() {
        LoginActivity login = open(LoginActivity.class, new Intent());
        // The login screen opens with the agreement dialog, and agreeing records that it need not
        // show again.
        tapDialog(R.id.tv_agree);
        assertFalse(CacheManager.getInstance().getBoolean("show_agreement_dialog", true));
        String phone = Backend.newPhone();
        type(login, R.id.et_phone, phone);
        login.findViewById(R.id.btn_captcha).performClick();
        // Waits for both the recorded code and the disabled button, meaning the countdown has
        // started.
        Backend.await(() -> backend.lastSmsCode(phone) != null && !login.findViewById(R.id.btn_captcha).isEnabled());
        // The protocol box is ticked before the code goes in, because typing the code starts the
        // login with no button press.
        login.findViewById(R.id.cb_protocol).performClick();
        type(login, R.id.et_captcha, backend.lastSmsCode(phone));
        Backend.await(() -> UserSession.getInstance().getPhone().equals(phone));
        assertEquals(MainActivity.class, started(login));
        // A successful login puts the phone first in the saved history.
        assertEquals(phone, LoginHistoryManager.getInstance().getHistoryList().get(0).getPhone());
    }

    @Test
    public void loginRefusesWithoutAgreementOrPhoneAndShowsTheServerTips() {
        String phone = Backend.newPhone();
        backend.addUser(phone, "password1");
        LoginActivity login = open(LoginActivity.class, new Intent());
        tapDialog(R.id.tv_agree);
        login.tabLayout.getTabAt(0).select();
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, "password2");
        login.findViewById(R.id.btn_login).performClick();
        AppStart.idle(10);
        // Without the protocol ticked, the screen refuses locally with a toast.
        assertEquals(login.getString(R.string.please_read_and_agree_protocol), ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.cb_protocol).performClick();
        login.findViewById(R.id.btn_login).performClick();
        // With the box ticked, the wrong password reaches the backend, and the backend's tip text
        // is shown as the toast.
        Backend.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));

        type(login, R.id.et_phone, "");
        login.findViewById(R.id.btn_captcha).performClick();
        AppStart.idle(300);
        // With an empty phone no code is requested and the button stays enabled, so no countdown
        // began.
        assertNull(backend.lastSmsCode(""));
        assertTrue(login.findViewById(R.id.btn_captcha).isEnabled());
    }

    @Test
    public void registerWithACodeAndRetrieveThePassword() {
        // Type 0 opens registration; type 1, below, opens password retrieval on the same screen
        // class.
        RegisterAndRetrieveActivity register = open(RegisterAndRetrieveActivity.class, new Intent().putExtra("type", 0));
        String phone = Backend.newPhone();
        type(register, R.id.et_phone, phone);
        register.findViewById(R.id.btn_captcha).performClick();
        Backend.await(() -> backend.lastSmsCode(phone) != null);
        type(register, R.id.et_captcha, backend.lastSmsCode(phone));
        type(register, R.id.et_password, "password1");
        type(register, R.id.et_repeat_password, "password1");
        register.findViewById(R.id.btn_submit).performClick();
        // A successful submit finishes the screen, so isFinishing marks the end of the request.
        Backend.await(register::isFinishing);
        assertNotNull(backend.accountByPhone(phone));
        assertEquals(MainActivity.class, started(register));

        RegisterAndRetrieveActivity retrieve = open(RegisterAndRetrieveActivity.class, new Intent().putExtra("type", 1));
        // Clearing the codes recorded for the phone makes the next wait see the retrieval code,
        // not the one used to register.
        backend.smsCodes.remove(phone);
        type(retrieve, R.id.et_phone, phone);
        retrieve.findViewById(R.id.btn_captcha).performClick();
        Backend.await(() -> backend.lastSmsCode(phone) != null);
        type(retrieve, R.id.et_captcha, backend.lastSmsCode(phone));
        type(retrieve, R.id.et_password, "password9");
        type(retrieve, R.id.et_repeat_password, "password9");
        retrieve.findViewById(R.id.btn_submit).performClick();
        Backend.await(retrieve::isFinishing);
        assertEquals("password9", backend.accountByPhone(phone).password);
    }

    @Test
    public void savedAccountLogsInWithOneTapAndIsDeletedAfterConfirming() {
        String phone = Backend.newPhone();
        backend.addUser(phone, "password1");
        LoginHistoryManager.getInstance().addPhoneHistory(phone, "password1");
        LoginHistoryActivity list = open(LoginHistoryActivity.class, new Intent());
        // Measuring and laying out the list by hand makes the RecyclerView bind its first row, so
        // the view holder fetched next exists.
        list.historyList.measure(0, 0);
        list.historyList.layout(0, 0, 1000, 2000);
        // Tapping a saved entry logs in with its stored password, with nothing typed.
        list.historyList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_root).performClick();
        Backend.await(() -> phone.equals(UserSession.getInstance().getPhone()));
        assertEquals(MainActivity.class, started(list));

        list.findViewById(R.id.tv_manager).performClick();
        // Management mode is entered first, then the delete callback is called directly for
        // position 0 with no view.
        list.presenter.onDeleteClick(null, 0);
        tapDialog(R.id.tv_positive);
        assertEquals(null, LoginHistoryManager.getInstance().getHistoryList());
    }

    @Test
    public void changePasswordChecksBothEntriesAndKeepsTheNewPassword() {
        User user = Backend.signIn("password1");
        String phone = user.getPhone();
        AlterPasswordActivity alter = open(AlterPasswordActivity.class, new Intent());
        type(alter, R.id.et_old_password, "password1");
        type(alter, R.id.et_new_password, "short");
        type(alter, R.id.et_confirm_password, "short");
        alter.findViewById(R.id.btn_alter).performClick();
        // A five-character password is refused, so the backend keeps the old one; this is checked
        // at once, without waiting.
        assertEquals("password1", backend.accountByPhone(phone).password);
        type(alter, R.id.et_new_password, "password2");
        type(alter, R.id.et_confirm_password, "password3");
        // Mismatched new and confirm entries are refused too; only the third tap, with both equal,
        // changes the password.
        alter.findViewById(R.id.btn_alter).performClick();
        type(alter, R.id.et_confirm_password, "password2");
        alter.findViewById(R.id.btn_alter).performClick();
        Backend.await(() -> "password2".equals(backend.accountByPhone(phone).password));
        assertTrue(backend.feedback().stream().noneMatch(item -> user.getUserId().equals(item.get("userId").getAsString())));
        // The new password is also stored in LoginStatusManager, so the saved login keeps working.
        Backend.await(() -> "password2".equals(LoginStatusManager.getInstance().getPassword()));
    }

    @Test
    public void changeBoundPhoneMovesTheSessionAndTheSavedAccount() {
        String phone = Backend.signIn("password1").getPhone();
        // A saved entry under the old phone lets the test see the history move to the new one.
        LoginHistoryManager.getInstance().addPhoneHistory(phone, "password1");
        AlterPhoneActivity alter = open(AlterPhoneActivity.class, new Intent());
        String newPhone = Backend.newPhone();
        type(alter, R.id.et_phone, newPhone);
        alter.findViewById(R.id.btn_captcha).performClick();
        Backend.await(() -> backend.lastSmsCode(newPhone) != null);
        type(alter, R.id.et_captcha, backend.lastSmsCode(newPhone));
        alter.findViewById(R.id.btn_alter).performClick();
        Backend.await(() -> newPhone.equals(UserSession.getInstance().getPhone()));
        assertNotNull(backend.accountByPhone(newPhone));
        // LoginStatusManager's user name and the history's newest entry take the new phone along
        // with the session.
        assertEquals(newPhone, LoginStatusManager.getInstance().getUserName());
        assertEquals(newPhone, LoginHistoryManager.getInstance().getHistoryList().get(0).getPhone());
    }

    @Test
    public void cancelAccountClearsTheDeviceAfterConfirming() {
        String phone = Backend.signIn("password1").getPhone();
        LoginHistoryManager.getInstance().addPhoneHistory(phone, "password1");
        CancelAccountActivity cancel = open(CancelAccountActivity.class, new Intent());
        cancel.findViewById(R.id.btn_confirm).performClick();
        // Cancelling asks for confirmation first, and only the positive button goes ahead.
        tapDialog(R.id.tv_positive);
        AppStart.idle(2100);
        assertTrue(cancel.isFinishing());
        // Afterwards the session's user id is empty, the history is gone and the login screen has
        // been started.
        assertEquals("", UserSession.getInstance().getUserId());
        assertEquals(null, LoginHistoryManager.getInstance().getHistoryList());
        assertEquals(LoginActivity.class, started(cancel));
    }

    @Test
    public void securitySettingsOpenTheAccountScreensAndLogOut() {
        Backend.signIn("password1");
        // Main is opened first because logout launches the history screen from it, which
        // started(main) reads at the end.
        MainActivity main = open(MainActivity.class, new Intent());
        SecuritySettingActivity security = open(SecuritySettingActivity.class, new Intent());
        security.findViewById(R.id.tv_alter_phone).performClick();
        assertEquals(AlterPhoneActivity.class, started(security));
        security.findViewById(R.id.tv_cancel_account).performClick();
        // The earlier started call consumed the previous launch, so this one sees only the
        // cancel-account screen.
        assertEquals(CancelAccountActivity.class, started(security));
        security.findViewById(R.id.btn_logout).performClick();
        tapDialog(R.id.tv_positive);
        assertEquals("", UserSession.getInstance().getUserId());
        // Confirming logout clears the session and turns auto-login off.
        assertFalse(LoginStatusManager.getInstance().isAutoLogin());
        assertTrue(security.isFinishing());
        assertEquals(LoginHistoryActivity.class, started(main));
    }

    @Test
    public void agreementAndPrivacyShowTheirTextsWithTheAppName() {
        // Type 0 shows the agreement and type 1 shows the privacy text.
        ProtocolsActivity agreement = open(ProtocolsActivity.class, new Intent().putExtra("type", 0));
        String text = ((TextView) agreement.findViewById(R.id.tv_content)).getText().toString();
        assertTrue(text.contains(agreement.getString(R.string.app_name)));
        // The placeholders must be replaced with real values in the shown text.
        assertFalse(text.contains("@appName@") || text.contains("@company@"));
        ProtocolsActivity privacy = open(ProtocolsActivity.class, new Intent().putExtra("type", 1));
        assertFalse(text.equals(((TextView) privacy.findViewById(R.id.tv_content)).getText().toString()));
    }
}
