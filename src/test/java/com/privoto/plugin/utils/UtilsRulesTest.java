package com.privoto.plugin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    /** The screens compare codes as strings and cast flags to Boolean and lists to List. */
    @Test
    @SuppressWarnings("unchecked")
    public void jsonToMapGivesTheTypesTheScreensCastTo() throws Exception {
        Map<String, Object> m = JsonUtil.jsonToMap(
                "{\"code\":0,\"money\":1.5,\"ok\":true,\"none\":null,\"data\":{\"list\":[7,{\"used\":false}]}}");
        assertEquals("0", m.get("code"));
        assertEquals("1.5", m.get("money"));
        assertEquals(Boolean.TRUE, m.get("ok"));
        assertTrue(m.containsKey("none"));
        assertNull(m.get("none"));
        ArrayList<Object> list = (ArrayList<Object>) ((Map<String, Object>) m.get("data")).get("list");
        assertEquals("7", list.get(0));
        assertEquals(Boolean.FALSE, ((Map<String, Object>) list.get(1)).get("used"));
        assertThrows(JSONException.class, () -> JsonUtil.jsonToMap("not json"));
    }

    /** The coupon and gift lists flag an item new by the days since its time; an unreadable time is long ago. */
    @Test
    public void getDaysTakesAnUnreadableTimeAsLongAgo() {
        assertEquals(Long.MAX_VALUE, TimeUtil.getDays("2026-12-15"));
    }

    /** Decides "bind"/"unbind" for the self centre, the bind-phone tip and phone-number logins. */
    @Test
    public void isMobileAcceptsOnlyElevenDigitsStartingWithOne() {
        assertTrue(AppHelper.isMobile("13800000000"));
        assertFalse(AppHelper.isMobile("1380000000"));
        assertFalse(AppHelper.isMobile("138000000001"));
        assertFalse(AppHelper.isMobile("23800000000"));
        assertFalse(AppHelper.isMobile("1380000000a"));
        assertFalse(AppHelper.isMobile("demo01"));
        assertFalse(AppHelper.isMobile(""));
        assertFalse(AppHelper.isMobile(null));
    }
}
