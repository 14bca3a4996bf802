package com.galvano.platform.account.model;

import com.galvano.platform.account.model.common.JoypleObject;

import org.json.JSONObject;

/**
 * The logged-in user's profile: user key, nickname, email, image and the linked services.
 */
public class JoypleProfile extends JoypleObject {
    public JoypleProfile(JSONObject jsonObject) {
        super(jsonObject);
    }
}
