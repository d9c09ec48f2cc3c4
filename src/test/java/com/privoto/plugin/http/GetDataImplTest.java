/*
 * Calls GetDataImpl directly, with no screens. It checks that a login reply is decoded into nested
 * maps and that a wrong password is refused. It also checks that a heartbeat sent after a login
 * reaches the backend with the login's session cookie. The login helper builds the request JSON
 * and hashes the password with Md5Util before GetDataImpl sends it.
 */
package com.privoto.plugin.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.privoto.plugin.SdkTestBase;
import com.privoto.plugin.bean.Constants;
import com.privoto.plugin.utils.Md5Util;
import com.privoto.plugin.utils.SharedPref;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The client's own calls (GetDataImpl -> NetworkImpl -> AESUtilClient/JsonUtil) against the backend. */
public class GetDataImplTest extends SdkTestBase {

    private static Map<String, Object> login(Context ctx, String name, String password) throws Exception {
        JSONObject req = new JSONObject();
        req.put("login_name", name);
        // The password is sent only as its MD5 hash, and appid is always "1".
        req.put("login_pwd", Md5Util.md5(password));
        req.put("appid", "1");
        return GetDataImpl.getInstance(ctx).login(req.toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void encryptedLoginReplyIsDecodedAndAWrongPasswordRefused() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Map<String, Object> ok = login(ctx, "demo01", "demo123");
        assertEquals("0", ok.get("code"));
        // The user fields sit under data, then under login_info.
        Map<String, Object> info = (Map<String, Object>) ((Map<String, Object>) ok.get("data")).get("login_info");
        assertEquals("10001", info.get("userid"));
        assertEquals("13800000000", info.get("phone"));
        // needCertification comes back as a Boolean, not as a string.
        assertEquals(Boolean.TRUE, info.get("needCertification"));

        Map<String, Object> refused = login(ctx, "demo01", "wrong-password");
        // A refusal comes back as code "1" with a message, not as an exception.
        assertEquals("1", refused.get("code"));
        assertEquals("密码错误", refused.get("msg"));
    }

    /** Heartbeats get plain JSON; the session cookie of the login goes back with them. */
    @Test
    @SuppressWarnings("unchecked")
    public void plainHeartbeatReplyIsReadAndCarriesTheLoginSession() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Map<String, Object> info = (Map<String, Object>) ((Map<String, Object>)
                login(ctx, "demo01", "demo123").get("data")).get("login_info");
        // The login stores its session as the cookie ixrevan_session=<session_id>.
        String session = "ixrevan_session=" + info.get("session_id");
        assertEquals(session, SharedPref.getInstance(ctx).getString(Constants.IXREVAN_COOKIE, ""));

        // Counting heartbeat requests before and after shows this call reached the backend exactly
        // once.
        int before = count("/po-new/sdk/new-api/heartbeat/save");
        JSONObject beat = new JSONObject();
        beat.put("userId", info.get("userid"));
        beat.put("sessionId", info.get("session_id"));
        beat.put("actionType", 3);
        Map<String, Object> reply = GetDataImpl.getInstance(ctx).heartbeat(beat.toString());
        assertNotNull(reply);
        assertEquals("0", reply.get("code"));
        assertEquals(before + 1, count("/po-new/sdk/new-api/heartbeat/save"));
        // The server keeps the session it was sent, so the stored cookie stays the login's.
        assertEquals(session, SharedPref.getInstance(ctx).getString(Constants.IXREVAN_COOKIE, ""));
    }
}
