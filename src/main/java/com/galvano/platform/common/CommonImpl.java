package com.galvano.platform.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.galvano.platform.account.core.Joyple;
import com.galvano.platform.account.exception.JoypleRuntimeException;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.idp.IIdpAuthInfo;
import com.galvano.platform.common.internal.JoypleLoadingManager;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.log.LogLevel;
import com.galvano.platform.common.log.collection.JoypleLogManager;
import com.galvano.platform.common.notice.JoypleNoticeInfos;
import com.galvano.platform.common.notice.JoypleNoticeManager;
import com.galvano.platform.common.notice.maintenance.MaintenanceInfo;
import com.galvano.platform.common.notice.maintenance.MaintenanceManager;
import com.galvano.platform.common.policy.JoypleCheckUserPolicyResult;
import com.galvano.platform.common.policy.JoyplePolicyInfo;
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

public class CommonImpl {
    private static final String TAG      = JoypleUtil.GetClassTagName(CommonImpl.class);

    /**
     * 싱글톤.
     * holder 클래스 기법 : 최초 접근 시 클래스 로딩으로 스레드 세이프하게 생성
     */
    private static final class CommonImplHolder{
        static final CommonImpl Instance = new CommonImpl();
    }

    public static CommonImpl GetInstance(){
        return CommonImplHolder.Instance;
    }

    /**
     * 매우초기 초기화, API를 사용하기 위한 최소한의 정보 설정.
     * @param context
     * @param clientSecretKey 조이플에 정의된 게임코드에 매칭되는 값
     * @param gameCode 조이플에 정의된 게임코드
     * @param market 마켓 정보
     * @param loglevel 로그출력 레벨 (로그출력설정, LogLevel.None : 출력없음 , LogLevel.Verbose : 모든 로그)
     */
    public void Initialize(Context context, String clientSecretKey, int gameCode, Market market, LogLevel loglevel) {
        Log.i(TAG,"JOYPLE AOS SDK VERSION : 2.16.5");

        // An empty secret aborts with an exception before any manager is touched, so a failed call
        // leaves nothing initialized. gameCode and market are passed on without being checked
        // here.
        if (ObjectUtils.isEmpty(clientSecretKey)){
            throw new JoypleRuntimeException("Joyple Init Error! Confirm Galvano SDK client secret.");
        }

        // 다른 manager 초기화 전에 log 초기화
        JoypleLogger.setLogLevel(loglevel);
        JoypleLogManager.getInstance().initialize(context);
        GameInfoManager.GetInstance().Initialize(context, clientSecretKey, gameCode, market);
        DeviceUtilsManager.getInstance().initialize(context);
        LanguageDataAdapter.getInstance().initialize();
        JoypleLoadingManager.getInstance().initialize(context);

        // TAG is joined to the format string with no separator, so the message text starts
        // directly after the tag.
        JoypleLogger.i(TAG + "Joyple instance has been initialized, LogLevel:%s, hashkey:%s", loglevel, ApplicationUtils.getKeyHash(context));
    }

    public void SetLogLevel(LogLevel loglevel) {
        JoypleLogger.setLogLevel(loglevel);
    }

    /**
     * The providers are handed to Joyple as given, and this class keeps no reference to them.
     */
    public void SetAuthProviders(IIdpAuthInfo... IAuthProviders){
        Joyple.getInstance().registerAuthProviders(IAuthProviders);
    }

    public void RequestJoypleServiceUrl(String branchURL, JoypleResultCallback<JSONObject> callback) {
        if (ObjectUtils.isEmpty(branchURL)) {
            // An empty URL fails at once with code -500 and message BRANCH_URL_NULL, and no server
            // request is sent.
            callback.onResult(JoypleResult.<JSONObject>getFailResult(-500, "BRANCH_URL_NULL"));
            return;
        }

        JoypleServerService.requestGlobalServerInfo(branchURL, new JoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                // On success, the crypt and IP-to-nation requests start with null callbacks and
                // are not awaited, so the caller's callback may run before they finish. A failed
                // result is passed on unchanged and starts neither request.
                if (result.isSuccess()) {
                    GameInfoManager.GetInstance().RequestCrytInfo(null);
                    GameInfoManager.GetInstance().RequestIpToNation(null);
                }
                if (null != callback)
                    callback.onResult(result); // 끝난 이벤트 처리될 수 있도록 callback
            }
        });
    }

    /**
     * These URL getters read whatever JoypleServer holds when they are called; they send no
     * request of their own.
     */
    public String GetAccountServiceURL() {
        return JoypleServer.getInstance().getAccountServerUrl();
    }

    public String GetConentsServiceURL() {
        return JoypleServer.getInstance().getContentServerUrl();
    }

    public String GetBillingServiceURL() {
        return JoypleServer.getInstance().getBillServerUrl();
    }

    public String GetSystemServiceURL() {
        return JoypleServer.getInstance().getCommonServerUrl();
    }

    public String GetMessageServiceURL() {
        return JoypleServer.getInstance().getPushServerUrl();
    }

    public void RequestMaintenanceInfo(Context context, JoypleResultCallback<MaintenanceInfo> callback){
        MaintenanceManager.getInstance().requestMaintenanceInfo(context, callback);
    }

    public MaintenanceInfo GetMaintenanceInfo(){
        return MaintenanceManager.getInstance().getMaintenanceInfo();
    }

    public void ShowMaintenanceInfoByUi(Activity activity, JoypleResultCallback<Void> callback) {
        MaintenanceManager.getInstance().showMaintenanceInfoDialog(activity, true, callback);
    }

    /**
     * This only forwards the flag to SetIgnoreEula, and the value is stored in GameInfoManager,
     * not here.
     */
    public void SetIgnoreEura(boolean isIgnore) {
        GameInfoManager.GetInstance().SetIgnoreEula(isIgnore);
    }

    public void SetNewPolicyUi(boolean isNewUi){
        GameInfoManager.GetInstance().SetNewPolicyUi(isNewUi);
    }

    public boolean IsEnableNewPolicyUi(){
        return GameInfoManager.GetInstance().IsEnableNewPolicyUi();
    }

    public void RequestPolicyUrl(Activity activity, String language, JoypleResultCallback<JSONObject> callback){
        JoyplePolicyManager.GetInstance().RequestClickBarPolicyInfo(activity, language, callback);
    }

    public void RequestPolicyInfo(Activity activity, JoypleResultCallback<List<JoyplePolicyInfo>> callback) {
        JoyplePolicyManager.GetInstance().RequestPopUpPolicyInfo(activity, callback);
    }

    /** Policy UI 표시. */
    public void ShowPolicyUI(Activity activity, JoypleResultCallback<List<JoyplePolicyInfo>> callback) {
        JoyplePolicyManager.GetInstance().ShowPolicyUI(activity, callback);
    }

    public void CheckUserPolicy(Activity activity, final JoypleResultCallback<JoypleCheckUserPolicyResult> callback) {
        JoyplePolicyManager.GetInstance().CheckUserPolicy(activity, new JoypleResultCallback<JoypleCheckUserPolicyResult>() {
            @Override
            public void onResult(JoypleResult<JoypleCheckUserPolicyResult> result) {
                // Only a successful check updates the EULA flag; after a failure the previous
                // value stays. The caller always receives the original result, whether it
                // succeeded or failed.
                if (result.isSuccess()) {
                    boolean isAllowed = result.getContent().isAgreedRequirePolicy();
                    Joyple.getInstance().setAllowedEULA(isAllowed);
                }
                callback.onResult(result);
            }
        });
    }

    /** 유저 정책 동의 정보 업데이트. */
    public void UpdateUserPolicy(Activity activity, List<JoyplePolicyInfo> polices, JoypleResultCallback<Void> callback){
        JoyplePolicyManager.GetInstance().UpdateUserPolicy(activity, polices, callback);
    }

    /** 구글계정존재유무체크. */
    public void CheckExistGoogleUser(JoypleResultCallback<Boolean> callback) {
        JoypleServerService.requestExistGoogleUser(callback);
    }

    public void RequestNoticeInfos(Activity activity, JoypleResultCallback<JoypleNoticeInfos> callback) {
        JoypleNoticeManager.GetInstance().RequestNoticeInfos(activity, callback);
    }

    public void RequestNoticeInfosWithUserData(Activity activity, int lv, int vip, JoypleResultCallback<JoypleNoticeInfos> callback) {
        JoypleNoticeManager.GetInstance().RequestNoticeInfosWithUserData(activity, lv, vip, callback);
    }

    public void ShowWebview(Activity activity, boolean isEnableLoadingBar, String url, final JoypleResultCallback<JoypleWebViewInfo> resultCallback) {
        JoypleWebViewManager.getInstance().showWebView(activity, isEnableLoadingBar, url, "", resultCallback);
    }

    public void SetJoypleLanguage(String languageCode) {
        GameInfoManager.GetInstance().SetJoypleLanguage(languageCode);
    }

    public String GetJoypleLanguage() {
       return GameInfoManager.GetInstance().GetJoypleLanguage();
    }

    public String GetClientSecret() {
        return GameInfoManager.GetInstance().GetClientSecret();
    }

    public int GetGameCode() {
        return GameInfoManager.GetInstance().GetGameCode();
    }

    public Market GetMarket() {
        return GameInfoManager.GetInstance().GetMarket();
    }

    public void SetOneStoreIapReleaseMode(boolean isRelease) {
        GameInfoManager.GetInstance().SetOneStoreIapRelease(isRelease);
    }

    public boolean IsOneStoreIapReleaseMode() {
        return GameInfoManager.GetInstance().IsOneStoreIapRelease();
    }

    public void SetChinaBuild(boolean isChinaBuild) {
        GameInfoManager.GetInstance().SetChinaBuild(isChinaBuild);
    }

    public boolean IsChinaBuild() {
        return GameInfoManager.GetInstance().IsChinaBuild();
    }

    public void SetUseChineseRealNameDuplicate(boolean isUseCn) {
        GameInfoManager.GetInstance().SetUseChineseRealNameDuplicate(isUseCn);
    }

    public String GetDeviceMcc(Context context) {
        // These device helpers are static calls on DeviceUtilsManager and do not use the instance
        // that Initialize sets up.
        return DeviceUtilsManager.getMcc(context);
    }

    public String GetDeviceLanguage(Context context) {
      return  DeviceUtilsManager.getDeviceLanguage(context);
    }

    public String GetDeviceId(Context context) {
       return DeviceUtilsManager.getJoypleDeviceId(context);
    }

    public String GetDeviceModel() {
        return DeviceUtilsManager.DEVICE_MODEL;
    }
}
