/*
 * Shares one AutocueBackend among all tests and gives them ways to drive the app against it. get
 * creates the server lazily and publishes its URL, newPhone and signIn make accounts that never
 * collide, and await pumps the main looper while requests are answered on other threads. Result
 * adapts the app's ResultCallback, so a test hands it to a repository call and then blocks on its
 * await.
 */
package app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.account.LoginStatusManager;
import app.account.UserSession;
import app.api.core.ResultCallback;
import app.api.impl.LoginRepository;
import com.beltatra.tici.module.bean.User;
import backend.AutocueBackend;

/**
 * The backend replacement for tests: started once on a free port, with the app pointed at it
 * through the "autocue.host" property before the app's API class is first used.
 */
public class Backend {

    /**
     * Static and never cleared, so one server, with every account made on it, serves all tests in
     * the run.
     */
    public static AutocueBackend server;
    /**
     * Counter behind newPhone; it starts at 1000, so the first number handed out is 13800001001.
     */
    public static final AtomicInteger phones = new AtomicInteger(1000);

    public static AutocueBackend get() {
        if (server == null) {
            try {
                server = new AutocueBackend(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("autocue.host", server.baseUrl());
        }
        return server;
    }

    /** A phone number no test has used yet. */
    public static String newPhone() {
        // Stays eleven digits while the counter is below 10000, and the atomic increment keeps
        // numbers distinct across threads.
        return "1380000" + phones.incrementAndGet();
    }

    /** A new user, logged in through the app's repository, with the session and login kept. */
    public static User signIn(String password) {
        return signIn(password, 0);
    }

    /** The same, for a user at the given vip level for 30 days. */
    public static User signIn(String password, int vip) {
        String phone = newPhone();
        String userId = get().addUser(phone, password).get("userId").getAsString();
        // A vip of 0 or less skips this; otherwise the level is in place before the app logs in.
        if (vip > 0) get().setVip(userId, vip, 30);
        Result<User, String> login = new Result<>();
        new LoginRepository().loginWithPassword(phone, password, login);
        // Blocks until a callback fires; only an ok outcome fills success.
        User user = login.await().success;
        UserSession.getInstance().setUser(user);
        LoginStatusManager.getInstance().setUserName(phone);
        LoginStatusManager.getInstance().setPassword(user.getPass());
        return user;
    }

    /** A script the user saved in the cloud earlier. */
    public static void cloudScript(User user, String content) {
        Map<String, String> p = new HashMap<>();
        p.put("playscriptId", "0");
        p.put("content", content);
        p.put("create", "0");
        get().editScript(get().account(user.getUserId()), p);
    }

    /**
     * Runs the main looper, its clock moving on, until the condition holds; requests answer on
     * other threads.
     */
    public static void await(BooleanSupplier done) {
        // Robolectric's clock is the looper's; the wait is bounded by the wall clock, so that a
        // helper process or worker thread slowed by a busy machine still gets its time.
        long deadline = System.currentTimeMillis() + 120_000;
        // Each pass moves the looper clock on by 20 ms and sleeps 5 ms of wall time, so posted
        // delays and background threads both make progress.
        while (System.currentTimeMillis() < deadline && !done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // A last idle runs whatever the final callback posted before the condition is checked for
        // the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The outcome of a ResultCallback: "ok", "error" or "failure", with its value. */
    public static class Result<S, E> implements ResultCallback<S, E> {
        /**
         * Atomic because a callback may fire on a worker thread while await polls from the test
         * thread; null means no answer yet.
         */
        public final AtomicReference<String> outcome = new AtomicReference<>();
        public S success;
        public E error;

        @Override
        public void onSuccess(S s) {
            success = s;
            outcome.set("ok");
        }

        @Override
        public void onError(E e) {
            error = e;
            outcome.set("error");
        }

        @Override
        public void onFailure(String message, Exception e) {
            // A failure fills neither success nor error; its message is kept only in the outcome
            // string, after the failure prefix.
            outcome.set("failure: " + message);
        }

        /**
         * Returns this, so calls chain as result.await().success.
         */
        public Result<S, E> await() {
            Backend.await(() -> outcome.get() != null);
            return this;
        }
    }
}
