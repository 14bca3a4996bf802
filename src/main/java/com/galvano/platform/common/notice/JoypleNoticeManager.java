/*
 * Fetches the notice list from the common server as a GET request that carries game, device,
 * language and market parameters, plus optional level and VIP values. Before sending, the request
 * builder goes through addUid, which may asynchronously add an AES-encrypted user key. The HTTP
 * call is made only from addUid's callback, so uid is already in place when it is sent. A progress
 * indicator is shown before this chain starts and hidden when the server answers. On success the
 * JSON body is wrapped in JoypleNoticeInfos for the caller.
 */
package com.galvano.platform.common.notice;

import android.app.Activity;

import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.model.JoypleUser;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.JoypleLoadingManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.JoypleServerResponseHandler;
import com.galvano.platform.common.internal.net.http.AbstractRequest;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.JSONRequestRunner;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.utils.CryptoInfo;
import com.galvano.platform.common.utils.CryptoUtil;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;

import org.json.JSONObject;

/**
 * 공지 리스트를 요청하는 클래스
 *
 */
public class JoypleNoticeManager {

    /** The TAG. */
    private final static String TAG = JoypleUtil.GetClassTagName(JoypleNoticeManager.class);


    /**
     * Holder of the singleton INSTANCE.
     */
    private static final class JoypleNoticeHolder {

        /**
         * Created when the holder class is first loaded, which happens on the first GetInstance
         * call; JVM class initialization makes this a one-time step without explicit locking.
         */
        public static final JoypleNoticeManager INSTANCE = new JoypleNoticeManager();

    }

    /**
     * JoypleNoticeManager Instance 가져오기 위한 메소드
     * @return JoypleNoticeManager 의 Instance 를 가져온다.
     */
    public static JoypleNoticeManager GetInstance() {
        return JoypleNoticeHolder.INSTANCE;
    }


    /**
     * 현재 사용자 키를 암호화하여 Request에 포함시키기위한 메소드
     * @param request the request
     */
    private void addUid(final AbstractRequest.Builder request, final IJoypleResultCallback<AbstractRequest.Builder> callback) {
        JoypleUser joypleUser = Profile.getLocalUser();
        // A missing local user or an empty user key is not an error: the request goes on
        // unchanged, without uid.
        if (joypleUser == null || ObjectUtils.isEmpty(joypleUser.getUserKey())) {
            callback.onResult(JoypleResult.GetSuccessResult(request));
            return;
        }
        final String user = joypleUser.getUserKey();

        // The encryption parameters arrive asynchronously, so the builder reaches the caller
        // through callback rather than as a return value.
        JoypleGameInfoManager.GetInstance().requestCryptInfo(new IJoypleResultCallback<CryptoInfo>() {
            @Override
            public void onResult(JoypleResult<CryptoInfo> result) {
                // If fetching the crypto info fails or encryption throws, uid is simply left out
                // of the request.
                if (result.isSuccess()) {
                    String uid = null;
                    try {
                        uid = CryptoUtil.AesEncryptWithCryptoInfo(user, result.getContent());
                        request.addParameters("uid", uid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Success is reported on every path, so the notice request is sent with or without
                // uid.
                callback.onResult(JoypleResult.GetSuccessResult(request));
            }
        });
    }


    /**
     * 공지 리스트 API를 요청하는 메소드
     * @param activity Context
     * @param callback Callback.
     */
    public void RequestNoticeInfos(final Activity activity, final IJoypleResultCallback<JoypleNoticeInfos> callback) {

        // -100 is the value RequestNoticeInfosWithUserData treats as "not given", so neither lv
        // nor vip is sent.
        this.RequestNoticeInfosWithUserData(activity, -100, -100, callback);
    }



    /**
     * 공지 리스트 API를 요청하는 메소드
     * @param activity Context
     * @param lv 사용자 레벨 정보
     * @param vip 사용자 vip 레벨 정보
     * @param callback Callback.
     */
    public void RequestNoticeInfosWithUserData(final Activity activity, int lv, int vip, final IJoypleResultCallback<JoypleNoticeInfos> callback) {
        // Url
        String url = JoypleServer.getInstance().getCommonServerUrl() + "/integrate/notice/list";
        // Parameter
        final AbstractRequest.Builder request = new AbstractRequest.Builder(url)
                .method(HttpMethod.GET)
                .addParameters("clientSecret",JoypleGameInfoManager.GetInstance().getClientSecret())
                .addParameters("gcode",JoypleGameInfoManager.GetInstance().getGameCode())
                .addParameters("mcc", DeviceUtilsManager.GetInstance().getMcc())
                .addParameters("lan", JoypleGameInfoManager.GetInstance().getJoypleLanguage())
                .addParameters("market", JoypleGameInfoManager.GetInstance().getMarket().getMarketCode(false));

        // Only -100 is skipped; any other number, including 0 or a negative, is sent. For example,
        // lv=15 and vip=-100 add only lv=15.
        if (lv != -100) {
            request.addParameters("lv", lv);
        }

        if (vip != -100) {
            request.addParameters("vip", vip);
        }


        // Hidden only in the response handler, so the indicator covers both the uid encryption and
        // the HTTP call.
        JoypleLoadingManager.GetInstance().showProgress(activity);

        addUid(request, new IJoypleResultCallback<AbstractRequest.Builder>() {
            @Override
            public void onResult(JoypleResult<AbstractRequest.Builder> result) {
                // The content is the same builder that was passed to addUid, possibly with uid
                // added; addUid always reports success, so no failure branch is needed here.
                new JSONRequestRunner(result.getContent()).call(new JoypleServerResponseHandler(TAG + "requestNoticeInfos", new IJoypleResultCallback<JSONObject>() {
                    @Override
                    public void onResult(JoypleResult<JSONObject> result) {
                        // LoadingBar Stop
                        JoypleLoadingManager.GetInstance().hideProgress(activity);
                        // Callback
                        if (result.isSuccess() == false) {
                            // A failure passes the original error code and message on to the
                            // caller.
                            callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                            return;
                        }
                        JoypleNoticeInfos data = new JoypleNoticeInfos(result.getContent());
                        callback.onResult(JoypleResult.GetSuccessResult(data));
                    }
                }));
            }
        });
    }

}
