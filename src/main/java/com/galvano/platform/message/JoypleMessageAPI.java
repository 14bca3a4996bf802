package com.galvano.platform.message;

import com.galvano.platform.common.server.JoypleServer;

/**
 * The push server's requests, under the push service URL the server handed out (read when this
 * class is first used, after Init).
 */
public class JoypleMessageAPI {
    public static final String GALVANO_PUSH_SETTING_API = JoypleServer.getInstance().getPushServerUrl() + "/setting";
    public static final String GALVANO_PUSH_UDATED_STATUS_API = JoypleServer.getInstance().getPushServerUrl() + "/status/update";
    public static final String GALVANO_PUSH_STATUS_API = JoypleServer.getInstance().getPushServerUrl() + "/status";
    public static final String GALVANO_PUSH_EACH_SEND_API = JoypleServer.getInstance().getPushServerUrl() + "/send/each";
}
