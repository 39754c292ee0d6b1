/*
 * Checks the list LoginHistoryManager keeps, covering order, one entry per phone and what removal
 * leaves, with singletons reset so each test starts from empty preferences.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.beltatra.tici.module.bean.LoginHistory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.Singletons;

@RunWith(RobolectricTestRunner.class)
public class LoginHistoryManagerTest {

    @Before
    public void setUp() {
        Singletons.reset();
    }

    @Test
    public void newestFirstAndOneEntryPerPhone() {
        LoginHistoryManager manager = LoginHistoryManager.getInstance();
        manager.addPhoneHistory("13800000001", "password1");
        manager.addPhoneHistory("13800000002", "password2");
        // Re-adding a phone moves it to the front with the new password instead of adding a third
        // entry.
        manager.addPhoneHistory("13800000001", "password3");

        // Dropping the instance makes getInstance reload, so the checks read what was persisted
        // rather than the in-memory list.
        LoginHistoryManager.sInstance = null;
        List<LoginHistory> list = LoginHistoryManager.getInstance().getHistoryList();
        assertEquals(2, list.size());
        assertEquals("13800000001", list.get(0).getPhone());
        assertEquals("password3", list.get(0).getPassword());
        assertEquals(1, list.get(0).getType());
        assertEquals("13800000002", list.get(1).getPhone());
    }

    @Test
    public void removingTheLastEntryLeavesNoList() {
        LoginHistoryManager manager = LoginHistoryManager.getInstance();
        manager.addPhoneHistory("13800000001", "password1");
        manager.addPhoneHistory("13800000002", "password2");
        // Removal matches on the phone; the empty second argument does not stop it.
        manager.removePhoneHistory("13800000002", "");
        assertEquals(1, manager.getHistoryList().size());
        manager.removePhoneHistory("13800000001", "");
        // An emptied history reads back as null, not as an empty list.
        assertNull(manager.getHistoryList());
    }
}
