package com.galvano.example;

import com.galvano.platform.ue4.UE4SendObject;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Unreal side of UE4SendObject.nativeRequestJoypleResult: prints each reply and keeps the
 * last one per callback id.
 */
@Implements(UE4SendObject.class)
public class UnrealSide {
    static final Map<String, JSONObject> REPLIES = new ConcurrentHashMap<>();

    @Implementation
    public void nativeRequestJoypleResult(String objectString) throws Exception {
        System.out.println("[unreal] " + objectString);
        JSONObject reply = new JSONObject(objectString);
        REPLIES.put(reply.optString("callback_id"), reply);
    }
}
