package com.galvano.platform;

import com.galvano.platform.common.JoypleCommonImpl;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CommonTest extends SdkTestBase {
    @Test
    public void initAndServiceUrls() {
        assertEquals(GAME_CODE, JoypleCommonImpl.GetInstance().getGameCode());
        assertEquals(server.baseUrl() + "/account", JoypleCommonImpl.GetInstance().getAccountServiceURL());
    }
}
