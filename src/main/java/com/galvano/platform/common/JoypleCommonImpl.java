/*
 * A singleton facade that passes the game's calls on to the SDK's managers for game info, logging,
 * device data, policies, notices, maintenance, web views and server addresses. initialize has to
 * run first: it refuses an empty client secret, then sets the log level before starting the other
 * managers, so their startup logging already follows that level. Apart from the status receiver
 * wrapper, this class keeps no state of its own; most setters and getters hand values to and read
 * them from JoypleGameInfoManager. A few methods wrap the caller's callback so they can do extra
 * work on success before passing on the same result.
 */
package com.galvano.platform.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.galvano.platform.account.core.Joyple;
import com.galvano.platform.account.exception.JoypleRuntimeException;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.idp.IIdpAuthInfo;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.log.LogLevel;
import com.galvano.platform.common.log.collection.JoypleLogManager;
import com.galvano.platform.common.notice.JoypleNoticeInfos;
import com.galvano.platform.common.notice.JoypleNoticeManager;
import com.galvano.platform.common.notice.maintenance.MaintenanceInfo;
import com.galvano.platform.common.notice.maintenance.MaintenanceManager;
import com.galvano.platform.common.policy.JoypleCheckUserPolicyResult;
import com.galvano.platform.common.policy.model.JoyplePolicyInfo;
import com.galvano.platform.common.policy.JoyplePolicyManager;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.server.JoypleServerService;
import com.galvano.platform.common.utils.ApplicationUtils;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;
import com.galvano.platform.common.webview.JoypleWebViewInfo;
import com.galvano.platform.common.webview.JoypleWebViewManager;

import java.util.List;

import org.json.JSONObject;

/**
 * Common 모듈 ( 시스템, 실명인증, 유저정책, 공지 등 )
 */

public class JoypleCommonImpl {
    private static final String TAG      = JoypleUtil.GetClassTagName(JoypleCommonImpl.class);

    /**
     * 싱글톤.
     * holder 클래스 기법 : 최초 접근 시 클래스 로딩으로 스레드 세이프하게 생성
     */
    private static final class JoypleCommonImplHolder{
        static final JoypleCommonImpl Instance = new JoypleCommonImpl();
    }

    public static JoypleCommonImpl GetInstance(){
        return JoypleCommonImplHolder.Instance;
    }

    /**
     * 매우초기 초기화, API를 사용하기 위한 최소한의 정보 설정.
     * @param context
     * @param clientSecretKey 조이플에 정의된 게임코드에 매칭되는 값
     * @param gameCode 조이플에 정의된 게임코드
     * @param market 마켓 정보
     * @param loglevel 로그출력 레벨 (로그출력설정, LogLevel.None : 출력없음 , LogLevel.Verbose : 모든 로그)
     */
    public void initialize(Context context, String clientSecretKey, int gameCode, Market market, LogLevel loglevel) {
        // Written with android.util.Log rather than JoypleLogger, so this line prints before the
        // level below is set and whatever that level is.
        Log.i(TAG,"JOYPLE AOS SDK VERSION : 2.16.5");

        // When ObjectUtils reports the secret empty, initialization stops with a runtime exception
        // before any manager is touched, so none of them is left half set up.
        if (ObjectUtils.isEmpty(clientSecretKey)){
            throw new JoypleRuntimeException("Joyple Init Error! Confirm Galvano SDK client secret.");
        }

        // 다른 manager 초기화 전에 log 초기화
        JoypleLogger.setLogLevel(loglevel);
        JoypleLogManager.getInstance().initialize(context);
        // Game code, secret and market are handed to this manager; getClientSecret, getGameCode
        // and getMarket further down ask the same manager, so they depend on initialize having
        // run.
        JoypleGameInfoManager.GetInstance().initialize(context, clientSecretKey, gameCode, market);
        DeviceUtilsManager.GetInstance().initialize(context);
        LanguageDataAdapter.GetInstance().initialize();
        JoypleLoadingManager.GetInstance().initialize(context);

        // TAG is joined directly to the format text, and the key hash comes from
        // ApplicationUtils.getKeyHash for the given context.
        JoypleLogger.i(TAG + "Joyple instance has been initialized, LogLevel:%s, hashkey:%s", loglevel, ApplicationUtils.getKeyHash(context));
    }

    /**
     * Only the logger level changes; the managers set up by initialize are not started again.
     */
    public void setLogLevel(Context context, LogLevel loglevel) {
        JoypleLogger.setLogLevel(loglevel);
    }

    /**
     * Holds the wrapper that was registered, not the game's callback, because the wrapper is what
     * JoypleStatusManager needs in order to remove it later.
     */
    private JoypleStatusManager.IStatusCallback mNativeEventReceiver;

    /**
     * The game's receiver of the SDK's status events. A second call replaces the first receiver.
     */
    public void setNativeEventReceiver(final IJoypleResultCallback<JoypleStatusManager.Status> callback) {
        // Removing the earlier wrapper first means a second call leaves one receiver registered,
        // instead of two that would both report each status.
        if (mNativeEventReceiver != null) {
            JoypleStatusManager.GetInstance().removeStatusCallback(mNativeEventReceiver);
        }
        mNativeEventReceiver = new JoypleStatusManager.IStatusCallback() {
            @Override
            public void notifyStatus(JoypleStatusManager.Status status) {
                // Each status arrives as a success result; this path never builds a failure
                // result.
                callback.onResult(JoypleResult.GetSuccessResult(status));
            }
        };
        JoypleStatusManager.GetInstance().addStatusCallback(mNativeEventReceiver);
    }

    public boolean getVTCEnabled() {
        return JoypleGameInfoManager.GetInstance().getVTCEnabled();
    }

    public void setVTCEnabled(boolean enable) {
        JoypleGameInfoManager.GetInstance().setVTCEnabled(enable);
    }

    public void setActiveGuestTypeInLoginUI(boolean active) {
        JoypleGameInfoManager.GetInstance().setActiveGuestTypeInLoginUI(active);
    }

    public void requestCountryCode(IJoypleResultCallback<String> callback) {
        // Same manager call that requestJoypleServiceUrl makes with a null callback after a
        // successful server lookup; here the caller receives the answer.
        JoypleGameInfoManager.GetInstance().requestIpToNation(callback);
    }

    /** The click-wrap: the policies the user still has to agree to, as the login shows them. */
    public void showClickWrap(Activity activity, IJoypleResultCallback<List<JoyplePolicyInfo>> callback) {
        JoyplePolicyManager.GetInstance().showSelectPolicyUI(activity, callback);
    }

    public void setAuthProviders(IIdpAuthInfo... IAuthProviders){
        Joyple.getInstance().registerAuthProviders(IAuthProviders);
    }

    public void requestJoypleServiceUrl(String branchURL, IJoypleResultCallback<JSONObject> callback) {
        // For example, an empty branch URL gives the callback a failure with code -500 and message
        // BRANCH_URL_NULL, makes no server request, and returns at once; a null callback is
        // allowed.
        if (ObjectUtils.isEmpty(branchURL)) {
            if (null != callback)
                callback.onResult(JoypleResult.<JSONObject>GetFailResult(-500, "BRANCH_URL_NULL"));
            return;
        }

        JoypleServerService.requestGlobalServerInfo(branchURL, new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                if (result.isSuccess()) {
                    // Both follow-up requests get null callbacks, so the caller's callback is not
                    // held back until they finish and does not see their results.
                    JoypleGameInfoManager.GetInstance().requestCryptInfo(null);
                    JoypleGameInfoManager.GetInstance().requestIpToNation(null);
                }
                // Success and failure results are both passed on unchanged; the follow-up requests
                // above run only on success.
                if (null != callback)
                    callback.onResult(result); // 끝난 이벤트 처리될 수 있도록 callback
            }
        });
    }

    /**
     * These URL getters read JoypleServer's values at the moment of each call; nothing is cached
     * in this class.
     */
    public String getAccountServiceURL() {
        return JoypleServer.getInstance().getAccountServerUrl();
    }

    public String getConentsServiceURL() {
        return JoypleServer.getInstance().getContentServerUrl();
    }

    public String getBillingServiceURL() {
        return JoypleServer.getInstance().getBillServerUrl();
    }

    public String getSystemServiceURL() {
        return JoypleServer.getInstance().getCommonServerUrl();
    }

    public String getMessageServiceURL() {
        return JoypleServer.getInstance().getPushServerUrl();
    }

    public void requestMaintenanceInfo(Context context, IJoypleResultCallback<MaintenanceInfo> callback){
        MaintenanceManager.GetInstance().requestMaintenanceInfo(context, callback);
    }

    public MaintenanceInfo getMaintenanceInfo(){
        return MaintenanceManager.GetInstance().getMaintenanceInfo();
    }

    public void showMaintenanceInfoByUi(Activity activity, IJoypleResultCallback<Void> callback) {
        // The dialog call is fixed to true here; callers of this method cannot choose that flag.
        MaintenanceManager.GetInstance().showMaintenanceInfoDialog(activity, true, callback);
    }

    /**
     * This only forwards the flag to SetIgnoreEula, and the value is stored in JoypleGameInfoManager,
     * not here.
     */
    public void setIgnoreEura(boolean isIgnore) {
        // The public name here is spelled setIgnoreEura while the manager method is setIgnoreEula;
        // callers use the former.
        JoypleGameInfoManager.GetInstance().setIgnoreEula(isIgnore);
    }

    public void setNewPolicyUi(boolean isNewUi){
        JoypleGameInfoManager.GetInstance().setNewPolicyUi(isNewUi);
    }

    public boolean isEnableNewPolicyUi(){
        return JoypleGameInfoManager.GetInstance().isEnableNewPolicyUi();
    }

    public void requestPolicyUrl(Activity activity, String language, IJoypleResultCallback<JSONObject> callback){
        // A language argument is passed through, so the policy URLs can be asked for in a language
        // other than the current SDK language.
        JoyplePolicyManager.GetInstance().RequestClickBarPolicyInfo(activity, language, callback);
    }

    public void requestPolicyInfo(Activity activity, IJoypleResultCallback<List<JoyplePolicyInfo>> callback) {
        JoyplePolicyManager.GetInstance().RequestPopUpPolicyInfo(activity, callback);
    }

    /** Policy UI 표시. */
    public void showPolicyUI(Activity activity, IJoypleResultCallback<List<JoyplePolicyInfo>> callback) {
        JoyplePolicyManager.GetInstance().ShowPolicyUI(activity, callback);
    }

    public void checkUserPolicy(Activity activity, final IJoypleResultCallback<JoypleCheckUserPolicyResult> callback) {
        // The caller's callback is wrapped so the agreement result can be recorded on Joyple
        // before the caller sees it.
        JoyplePolicyManager.GetInstance().CheckUserPolicy(activity, new IJoypleResultCallback<JoypleCheckUserPolicyResult>() {
            @Override
            public void onResult(JoypleResult<JoypleCheckUserPolicyResult> result) {
                if (result.isSuccess()) {
                    // On success, isAgreedRequirePolicy is copied into Joyple's EULA flag; on
                    // failure the flag keeps whatever value it had before.
                    boolean isAllowed = result.getContent().isAgreedRequirePolicy();
                    Joyple.getInstance().setAllowedEULA(isAllowed);
                }
                callback.onResult(result);
            }
        });
    }

    /** 유저 정책 동의 정보 업데이트. */
    public void updateUserPolicy(Activity activity, List<JoyplePolicyInfo> polices, IJoypleResultCallback<Void> callback){
        JoyplePolicyManager.GetInstance().UpdateUserPolicy(activity, polices, callback);
    }

    /** 구글계정존재유무체크. */
    public void checkExistGoogleUser(IJoypleResultCallback<Boolean> callback) {
        // Goes straight to the server service, with no manager in between and no Activity needed.
        JoypleServerService.requestExistGoogleUser(callback);
    }

    public void requestNoticeInfos(Activity activity, IJoypleResultCallback<JoypleNoticeInfos> callback) {
        JoypleNoticeManager.GetInstance().RequestNoticeInfos(activity, callback);
    }

    public void requestNoticeInfosWithUserData(Activity activity, int lv, int vip, IJoypleResultCallback<JoypleNoticeInfos> callback) {
        // Level and VIP grade are sent along with the request, so the notices returned can depend
        // on this user's data.
        JoypleNoticeManager.GetInstance().RequestNoticeInfosWithUserData(activity, lv, vip, callback);
    }

    public void showWebview(Activity activity, boolean isEnableLoadingBar, String url, final IJoypleResultCallback<JoypleWebViewInfo> resultCallback) {
        // showWebView's fourth argument is always an empty string here; callers cannot set it
        // through this method.
        JoypleWebViewManager.GetInstance().showWebView(activity, isEnableLoadingBar, url, "", resultCallback);
    }

    public void setJoypleLanguage(String languageCode) {
        // The code is stored in JoypleGameInfoManager, and getJoypleLanguage reads it back from
        // the same place.
        JoypleGameInfoManager.GetInstance().setJoypleLanguage(languageCode);
    }

    public String getJoypleLanguage() {
       return JoypleGameInfoManager.GetInstance().getJoypleLanguage();
    }

    public String getClientSecret() {
        return JoypleGameInfoManager.GetInstance().getClientSecret();
    }

    public int getGameCode() {
        return JoypleGameInfoManager.GetInstance().getGameCode();
    }

    public Market getMarket() {
        return JoypleGameInfoManager.GetInstance().getMarket();
    }

    public void setOneStoreIapReleaseMode(boolean isRelease) {
        // Forwards the release flag to the game info manager; isOneStoreIapReleaseMode reads it
        // back from there.
        JoypleGameInfoManager.GetInstance().setOneStoreIapRelease(isRelease);
    }

    public boolean isOneStoreIapReleaseMode() {
        return JoypleGameInfoManager.GetInstance().isOneStoreIapRelease();
    }

    public void setChinaBuild(boolean isChinaBuild) {
        // Stored in the game info manager alongside the other build flags; isChinaBuild reads it
        // back from there.
        JoypleGameInfoManager.GetInstance().setChinaBuild(isChinaBuild);
    }

    public boolean isChinaBuild() {
        return JoypleGameInfoManager.GetInstance().isChinaBuild();
    }

    public void setUseChineseRealNameDuplicate(boolean isUseCn) {
        JoypleGameInfoManager.GetInstance().setUseChineseRealNameDuplicate(isUseCn);
    }

    public String getDeviceMcc(Context context) {
        // These device helpers are static calls on DeviceUtilsManager and do not use the instance
        // that initialize sets up.
        return DeviceUtilsManager.getMcc(context);
    }

    public String getDeviceLanguage(Context context) {
      return  DeviceUtilsManager.getDeviceLanguage(context);
    }

    public String getDeviceId(Context context) {
       return DeviceUtilsManager.getJoypleDeviceId(context);
    }

    public String getDeviceModel() {
        // A constant field read directly, so unlike the other device getters this one needs no
        // Context.
        return DeviceUtilsManager.DEVICE_MODEL;
    }
}
