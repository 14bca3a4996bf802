package com.galvano.platform;

import android.app.Activity;
import android.content.Context;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.GalvanoEvent;
import com.galvano.platform.common.GalvanoEventReceiver;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.JoypleResultCallback;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.log.LogLevel;
import com.galvano.platform.common.notice.JoypleNoticeInfos;
import com.galvano.platform.common.notice.maintenance.MaintenanceInfo;
import com.galvano.platform.common.policy.JoypleCheckUserPolicyResult;
import com.galvano.platform.common.policy.model.JoyplePolicyInfo;
import com.galvano.platform.common.webview.JoypleWebViewInfo;

import java.util.List;

import org.json.JSONObject;

/**
 * Deprecated facade. Every method only forwards to Joyple.Common or JoypleGameInfoManager and adds no
 * state of its own. Static methods are called on the class; instance methods need getInstance()
 * first.
 */
@Deprecated
public class Galvano {
    private static final String TAG = "[Galvano] ";
    
    /**
     * The single instance is created on the first call. The JVM initializes the holder class only
     * once, so concurrent first calls still get the same object.
     */
    public static Galvano getInstance() {
        return GalvanoHolder.INSTANCE;
    }
    
    private static class GalvanoHolder {
        public static final Galvano INSTANCE = new Galvano();
    }
    
    /**
     * [configureWithGlobalGameInfo]
     * 글로벌 게임 정보 설정
     * @param context 인스턴스 초기화를 위해 필요한 Context
     * @param clientSecretkey 조이시티에서 부여받은 clientSecretKey
     * @param gameCode 조이시티에서 부여받은 GameCode
     * @param market market enum 생성을 위해 필요한 Market
     * @param logLevel 로그 레벨 설정시 필요한 LogLevel
     */
    public static void configureWithGlobalGameInfo(
            Context                         context
          , String                          clientSecretkey
          , int                             gameCode
          , Market                          market
          , LogLevel                        logLevel
    ) {
        // Arguments go to Joyple.Common.Init unchanged. This method does no validation or
        // defaulting of its own.
        Joyple.Common.Init((Activity) context, clientSecretkey, gameCode, market, logLevel);
    }
    
    /**
     * [requestGlobalServerInfo]
     * 글로벌 서버 정보 요청
     * @param branchURL 서버 정보를 요청할 branchURL
     * @param receiver 성공시 GalvanoEvent, 실패시 에러의 정보를 담을 GalvanoEventReceiver
     */
    public static void requestGlobalServerInfo(
            final String            branchURL
          , final GalvanoEventReceiver receiver
    ) {
        // Converts the JoypleResult callback into the older receiver events. The receiver is used
        // only inside the callback, so a null receiver fails when the result arrives, not when
        // this method is called.
        Joyple.Common.RequestJoypleServiceURL(branchURL, new JoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                if (!result.isSuccess()) {
                    // On failure only the code and message are passed on. The
                    // GLOBAL_ACCESS_BRANCH_FAILED event is the sole signal of failure.
                    receiver.onFailedEvent(
                            GalvanoEvent.GLOBAL_ACCESS_BRANCH_FAILED
                          , result.getErrorCode()
                          , result.getErrorMessage()
                    );
                }
                else {
                    // On success the result content JSONObject is handed over as-is. No copy or
                    // parsing is done here.
                    receiver.onSuccessEvent(GalvanoEvent.GLOBAL_ACCESS_BRANCH, result.getContent());
                }
            }
        });
    }
    
    /**
     * [showWebview]
     * 웹뷰 다이얼로그를 화면에 노출합니다.
     * @param activity 새 Activity를 띄우기위해 사용할 Activity
     * @param url 다이얼로그를 통해 표시할 URL
     * @param resultCallback WebView의 상태를 외부에 전달받기 위한 콜백 클래스
     */
    public static void showWebview(
            Activity activity
          , String url
          , JoypleResultCallback<JoypleWebViewInfo> resultCallback
    ) {
        // This overload carries no loading-bar flag. The choice is left to
        // Joyple.Common.ShowWebview.
        Joyple.Common.ShowWebview(activity, url, resultCallback);
    }
    
    /**
     * [showWebview]
     * 웹뷰 다이얼로그를 화면에 노출합니다.
     * @param activity 새 Activity를 띄우기위해 사용할 Activity
     * @param isEnableLoadingBar 로딩바를 표시할지 여부
     * @param url 다이얼로그를 통해 표시할 URL
     * @param resultCallback WebView의 상태를 외부에 전달받기 위한 콜백 클래스
     */
    public static void showWebview(
            Activity activity
          , boolean isEnableLoadingBar
          , String url
          , JoypleResultCallback<JoypleWebViewInfo> resultCallback
    ) {
        Joyple.Common.ShowWebview(activity, isEnableLoadingBar, url, resultCallback);
    }

    /**
     * 서비스 초기화를 위해 입력 받은 Context를 반환합니다.
     */

    public static Context getStaticContext() {
        // The context is read from JoypleGameInfoManager, not from Joyple.Common, although
        // configureWithGlobalGameInfo passes it to Joyple.Common.Init.
        return JoypleGameInfoManager.GetInstance().getMainContext();
    }
    
    /**
     * Galvano 로그 레벨을 설정합니다.
     */
    
    public static void setLogLevel(LogLevel logLevel) {
        Joyple.Common.SetLogLevel(getStaticContext(), logLevel);
    }
    
    /**
     * CP의 클라이언트 시크릿 값을 반환합니다.
     */
    
    public static String getClientSecret() {
        return Joyple.Common.GetClientSecret();
    }
    
    /**
     * CP의 게임 코드값을 반환합니다.
     */
    
    public static int getGameCode() {
        return Joyple.Common.GetGameCode();
    }
    
    /**
     * Joycity로 부터 부여받은 Market 객체를 반환합니다.
     */
    
    public static Market getMarket() {
        return Joyple.Common.GetMarket();
    }
    
    /**
     * 현재 Market의 마켓 코드를 반환합니다.
     */
    
    public static int getMarketCode() {
        // GetMarket() is dereferenced directly, so a null market throws here. getMarket only
        // returns it as-is.
        return Joyple.Common.GetMarket().getMarketCode(true);
    }

    /**
     * 빌드타입이 현재 중국 빌드임을 설정합니다.
     */

    public void setChinaBuild(boolean isChinaBuild) {
        // From here on most methods are instance methods, so they must be reached through
        // getInstance().
        Joyple.Common.SetChinaBuild(isChinaBuild);
    }

    /**
     * 빌드타입이 현재 중국 빌드인 경우, 실명 등록 시에 중복가입 검사를 진행할지 여부를 설정합니다.
     */

    public void setUseChineseRealNameDuplicate(boolean isUseDuplicate) {
        Joyple.Common.SetUseChineseRealNameDuplicate(isUseDuplicate);
    }

    /**
     * 빌드타입이 현재 중국 빌드인지 여부를 반환합니다.
     */

    public boolean isChinaBuild() {
        return Joyple.Common.IsChinaBuild();
    }
    
    /**
     * 원스토어 결제의 릴리즈 모드 여부를 설정합니다.
     */

    public void setIsOneStoreIapReleaseMode(boolean isOneStoreIapReleaseMode) {
        Joyple.Common.SetOneStoreIapReleaseMode(isOneStoreIapReleaseMode);
    }
    
    /**
     * 원스토어 결제의 릴리즈 모드 여부를 반환합니다.
     */
    
    public boolean isOneStoreIapReleaseMode() {
        return Joyple.Common.IsOneStoreIapReleaseMode();
    }
    
    /**
     * 조이시티 플랫폼 언어를 설정합니다.
     */
    
    public void setJoypleLanguage(String languageCode) {
        Joyple.Common.SetJoypleLanguage(languageCode);
    }
    
    /**
     * 조이시티 플랫폼 언어를 반환합니다.
     */
    
    public String getJoypleLanguage() {
        return Joyple.Common.GetJoypleLanguage();
    }

    /**
     * 카카오게임서비스 PlayerID를 저장합니다.
     */

    public void setKakaoPlayerId(String kakaoPlayerId) {
        // The Kakao player id is kept in JoypleGameInfoManager rather than Joyple.Common. The matching
        // getter reads it back from there.
        JoypleGameInfoManager.GetInstance().setKakaoPlayerId(kakaoPlayerId);
    }

    /**
     * 카카오게임서비스 PlayerID를 반환합니다.
     */

    public String getKakaoPlayerId() {
        return JoypleGameInfoManager.GetInstance().getKakaoPlayerId();
    }

    /**
     * 새로운 방식의 Policy UI 사용 여부를 설정합니다.
     */

    public void setNewPolicyUI(boolean isNewPolicyUI) {
        Joyple.Common.SetNewPolicyUi(isNewPolicyUI);
    }
    
    /**
     * 게임의 점검 정보를 요청합니다.
     */

    public void requestMaintenanceInfo(Context context, final JoypleResultCallback<MaintenanceInfo> resultCallback) {
        // The callback is passed through untouched. Results reach the caller only through it.
        Joyple.Common.RequestMaintenanceInfo(context, resultCallback);
    }

    /**
     * 점검 관련 정보를 반환 받습니다.
     */

    public MaintenanceInfo getMaintenanceInfo() {
        // This is separate from requestMaintenanceInfo. It returns what Joyple.Common holds now
        // and issues no request.
        return Joyple.Common.GetMaintenanceInfo();
    }

    /**
     * 점검 정보를 UI 형태로 표시합니다.
     */

    public void showMaintenanceInfoByUI(Activity activity, final JoypleResultCallback<Void> resultCallback) {
        Joyple.Common.ShowMaintenanceInfoByUi(activity, resultCallback);
    }

    /**
     * 지정한 언어의 약관 URL을 요청합니다.
     */

    public static void getPolicyURL(Activity activity, String languageCode, final JoypleResultCallback<JSONObject> resultCallback) {
        // Despite the name this returns nothing. It starts a request, and the URL arrives only
        // through resultCallback.
        Joyple.Common.RequestPolicyUrl(activity, languageCode, resultCallback);
    }

    /**
     * 약관 목록을 요청합니다.
     */

    public void requestPolicyInfo(Activity activity, final JoypleResultCallback<List<JoyplePolicyInfo>> resultCallBack) {
        Joyple.Common.RequestPolicyInfo(activity, resultCallBack);
    }

    /**
     * 약관 UI 출력
     */

    public void showPolicyUI(Activity activity, final JoypleResultCallback<List<JoyplePolicyInfo>> resultCallBack) {
        Joyple.Common.ShowPolicyUI(activity, resultCallBack);
    }

    /**
     * 유저의 약관 동의 여부를 체크합니다.
     */

    public void checkUserPolicy(Activity activity, final JoypleResultCallback<JoypleCheckUserPolicyResult> resultCallBack) {
        Joyple.Common.CheckUserPolicy(activity, resultCallBack);
    }

    /**
     * 특정 약관의 동의 여부를 갱신합니다.
     */

    public void updateUserPolicy(Activity activity, JoyplePolicyInfo joyplePolicyInfo, final JoypleResultCallback<Void> resultCallBack) {
        Joyple.Common.UpdateUserPolicy(activity, joyplePolicyInfo, resultCallBack);
    }

    /**
     * 약관 동의 여부를 갱신합니다.
     */

    public void updateUserPolicy(Activity activity, List<JoyplePolicyInfo> joyplePolicyInfoList, final JoypleResultCallback<Void> resultCallBack) {
        // This list overload updates several policies in one call. The single-item overload above
        // takes one JoyplePolicyInfo.
        Joyple.Common.UpdateUserPolicy(activity, joyplePolicyInfoList, resultCallBack);
    }

    /**
     * 기존 구글 유저가 존재하는지 확인합니다.
     */

    public void checkExistGoogleUser(final JoypleResultCallback<Boolean> resultCallBack) {
        Joyple.Common.CheckExistGoogleUser(resultCallBack);
    }
    
    /**
     * 공지 서버를 통해 공지 정보를 요청합니다.
     */
    
    public void requestNoticeInfos(Activity activity, final JoypleResultCallback<JoypleNoticeInfos> resultCallBack) {
        Joyple.Common.RequestNoticeInfos(activity, resultCallBack);
    }

    /**
     * 공지 서버를 통해 유저 데이터(레벨, VIP)를 세팅한 상태에서 공지 정보를 요청합니다.
     */

    public void requestNoticeInfosWithUserData(Activity activity, int lv, int vip, final JoypleResultCallback<JoypleNoticeInfos> resultCallBack) {
        // lv and vip are forwarded unchanged. No range is checked here.
        Joyple.Common.RequestNoticeInfosWithUserData(activity, lv, vip, resultCallBack);
    }
}
