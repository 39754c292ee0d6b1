package app.api.impl;

import static org.junit.Assert.assertEquals;

import com.beltatra.tici.module.bean.PlayScript;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import app.Backend;
import app.Backend.Result;
import app.Singletons;
import backend.AutocueBackend;

/** play_script/edit, list and del, and a quota answer reaching the caller as its code. */
@RunWith(RobolectricTestRunner.class)
public class ScriptAndQuotaApiTest {

    AutocueBackend backend;

    @Before
    public void setUp() {
        Singletons.reset();
        backend = Backend.get();
    }

    @Test
    public void freeUsersGetCode400AfterTheirScriptQuota() {
        JsonObject user = backend.addUser(Backend.newPhone(), "password1");
        String id = user.get("userId").getAsString();
        String pass = user.get("pass").getAsString();
        PlayScriptRepository scripts = new PlayScriptRepository();
        for (int i = 0; i < 3; i++) {
            Result<String, Map<String, Object>> saved = new Result<>();
            scripts.createPlayScript(id, pass, 0, "台本" + i, 1, saved);
            assertEquals("ok", saved.await().outcome.get());
        }
        Result<String, Map<String, Object>> refused = new Result<>();
        scripts.createPlayScript(id, pass, 0, "台本3", 1, refused);
        assertEquals(400, refused.await().error.get("code"));

        Result<List<PlayScript>, String> page = new Result<>();
        scripts.fetchPlayScripts(id, pass, 1, 2, page);
        List<PlayScript> list = page.await().success;
        assertEquals(2, list.size());
        assertEquals("台本2", list.get(0).getContent());

        Result<String, String> deleted = new Result<>();
        scripts.verifyPlayScript(id, pass, list.get(0).getPlayscriptId(), deleted);
        assertEquals("ok", deleted.await().outcome.get());
        assertEquals(2, backend.account(id).scripts.size());
    }
}
