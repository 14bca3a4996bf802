/*
 * Keeps a persistent cache of GoogleLocalDataInfo entries in SharedPreferences, mirrored in memory
 * as a map keyed by getUniqID. initialize must run first: it opens the preferences, and on its
 * first call it loads each stored JSON string, skips expired or unparsable entries, keeps only the
 * newest entry per product ID and writes the result back. Each later change edits the in-memory
 * map and then calls saveCachedLocaldata, which rewrites the whole stored set from the map. One
 * shared instance is created lazily through a holder class.
 */
package com.galvano.platform.billing.pg.google.v2;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class GoogleLocalDataManager {

    private static final String PREF_KEY = "google_billng_local_data";
    private static final String ORDER_ID_KEY = "order_id";
    private static final String LOG_INFO_KEY = "log_info_key";

    private SharedPreferences mSharedPreferences;

    /**
     * Null until initialize runs; the other public methods dereference it, so they need initialize
     * to have run first.
     */
    private Map<String, GoogleLocalDataInfo> mCachedMap;

    private static class GoogleLocalDataHolder {
        public final static GoogleLocalDataManager INSTANCE = new GoogleLocalDataManager();
    }

    public static GoogleLocalDataManager getInstance() {
        return GoogleLocalDataHolder.INSTANCE;
    }


    public void initialize(Context context) {
        mSharedPreferences = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);

        // Only the first initialize loads from storage; later calls just reopen the preferences
        // and keep the current map.
        if (mCachedMap == null) {
            mCachedMap = new ConcurrentHashMap<>();

            boolean isModefied = false;

            for (String data : mSharedPreferences.getStringSet(LOG_INFO_KEY, new HashSet<String>())) {
                try {
                    JSONObject info = new JSONObject(data);
                    GoogleLocalDataInfo localDataInfo = new GoogleLocalDataInfo(info);


                    if (localDataInfo.isDeleteData()) {
                        isModefied = true;
                        JoypleLogger.d("기간이 지나서 삭제!!");
                        isModefied = true;

                        continue;
                    }

                    mCachedMap.put(localDataInfo.getUniqID(), localDataInfo);
                } catch (Exception e) {
                }
            }

            // ConcurrentHashMap allows entries to be removed while its values are being iterated.
            // For each pair with the same product ID the older entry is removed, and entries with
            // equal save times both stay. The inner loop also meets each entry itself, so
            // isModefied becomes true whenever the map holds any entry.
            for (GoogleLocalDataInfo localInfo : mCachedMap.values()) {
                for (GoogleLocalDataInfo copylocalInfo : mCachedMap.values()) {
                    if (localInfo.getProductID().equals(copylocalInfo.getProductID())) {
                        if (localInfo.getSaveTime() > copylocalInfo.getSaveTime()) {
                            mCachedMap.remove(copylocalInfo.getUniqID());
                            JoypleLogger.d("equl product ID");
                        }
                        isModefied = true;
                    }
                }
            }


            if (isModefied) {
                saveCachedLocaldata();
            }
        }
    }

    public void savePurcaseData(GoogleLocalDataInfo info) {
        mCachedMap.put(info.getUniqID(), info);
        saveCachedLocaldata();
    }

    public void deletePurchaseData(String paymenyKey) {
        // Matches only entries stored under the key "paymentKey#", that is, those whose getUniqID
        // had an empty second part.
        if (mCachedMap.containsKey(paymenyKey + "#")) {
            mCachedMap.remove(paymenyKey + "#");
            saveCachedLocaldata();
        }
    }

    public void deletePurchaseData(GoogleLocalDataInfo info) {
        if (mCachedMap.containsKey(info.getUniqID())) {
            mCachedMap.remove(info.getUniqID());
            saveCachedLocaldata();
        }
    }

    public void deletePurchaseDataWithProductID(String productID) {
        boolean isModefied = false;
        for (GoogleLocalDataInfo info : mCachedMap.values()) {
            // Entries with no request item report an empty product ID, so passing "" removes them.
            if (info.getProductID().equals(productID)) {
                mCachedMap.remove(info.getUniqID());
                isModefied = true;
            }
        }

        if (isModefied) {
            saveCachedLocaldata();
        }
    }

    public void getPurcaseLocalData(IJoypleResultCallback<List<GoogleLocalDataInfo>> cb) {
        // Hands out a copy, so the caller's list does not follow later cache edits; the callback
        // runs on the calling thread before this method returns.
        List<GoogleLocalDataInfo> localDatas = new LinkedList<>();
        localDatas.addAll(mCachedMap.values());

        cb.onResult(JoypleResult.GetSuccessResult(localDatas));
    }

    private void saveCachedLocaldata() {
        // The stored set is rebuilt whole from the map, so removed entries disappear from storage,
        // and identical JSON strings collapse into one set element.
        Set<String> logInfos = new HashSet<>();

        for (Map.Entry<String, GoogleLocalDataInfo> data : mCachedMap.entrySet()) {
           logInfos.add(data.getValue().getInfoJson());
        }

        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putStringSet(LOG_INFO_KEY, logInfos);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        edit.apply();
    }

}
