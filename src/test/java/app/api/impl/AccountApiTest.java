/*
 * Runs the account flow through the app's repositories against the shared backend: an inviter
 * exists, a new phone gets an SMS code, registering with it links the inviter, and the profile
 * call succeeds only with the user's own pass.
 */
package app.api.impl;

import static org.junit.Assert.assertEquals;

import com.beltatra.tici.module.bean.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.Backend;
import app.Backend.Result;
import app.Singletons;
import backend.AutocueBackend;

/** user/msg_notify, user/login and user/info through the app's repositories. */
@RunWith(RobolectricTestRunner.class)
public class AccountApiTest {

    AutocueBackend backend;

    @Before
    public void setUp() {
        Singletons.reset();
        backend = Backend.get();
    }

    @Test
    public void smsCodeLoginRegistersTheInviteeAndSignedCallsNeedTheRightPass() {
        String inviterId = backend.addUser(Backend.newPhone(), "password1").get("userId").getAsString();
        String phone = Backend.newPhone();
        AccountRepository accounts = new AccountRepository();
        Result<String, String> sent = new Result<>();
        accounts.sendSmsCode(phone, sent);
        assertEquals("ok", sent.await().outcome.get());

        Result<User, String> login = new Result<>();
        // The code comes from the backend's record of sent codes; the password argument is left
        // empty.
        accounts.registerUser(phone, "", backend.lastSmsCode(phone), inviterId, login);
        User user = login.await().success;
        assertEquals(phone, user.getPhone());
        assertEquals(inviterId, user.getSuperUserId());

        Result<User, String> info = new Result<>();
        new ProfileRepository().fetchUserProfile(user.getUserId(), user.getPass(), info);
        assertEquals(user.getUserId(), info.await().success.getUserId());

        Result<User, String> forged = new Result<>();
        // A wrong pass changes the request's signature, so the backend answers with an error,
        // which lands in onError with its tip text rather than in onFailure.
        new ProfileRepository().fetchUserProfile(user.getUserId(), "not-the-pass", forged);
        assertEquals("error", forged.await().outcome.get());
        assertEquals("签名校验失败", forged.error);
    }
}
