package com.galvano.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.galvano.platform.account.ExistUser;
import com.galvano.platform.account.JoypleAuthImpl;
import com.galvano.platform.account.core.EmailOperationType;
import com.galvano.platform.account.core.JProfileUIState;
import com.galvano.platform.account.core.JoypleUIType;
import com.galvano.platform.account.core.china.JoypleChineseRealNameInfo;
import com.galvano.platform.account.model.JoypleFriends;
import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.account.model.JoypleUser;
import com.galvano.platform.account.model.JoypleUsers;
import com.galvano.platform.billing.JoypleBillingImpl;
import com.galvano.platform.billing.model.RestoreItemInfo;
import com.galvano.platform.billing.model.SubscriptionInfo;
import com.galvano.platform.billing.model.item.info.AItemInfo;
import com.galvano.platform.common.JoypleCommonImpl;
import com.galvano.platform.common.JoypleStatusManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.idp.IIdpAuthInfo;
import com.galvano.platform.common.log.LogLevel;
import com.galvano.platform.common.notice.JoypleNoticeInfos;
import com.galvano.platform.common.notice.maintenance.MaintenanceInfo;
import com.galvano.platform.common.policy.JoypleCheckUserPolicyResult;
import com.galvano.platform.common.policy.model.JoyplePolicyInfo;
import com.galvano.platform.common.webview.JoypleWebViewInfo;
import com.galvano.platform.facebook.JoypleFacebookImpl;
import com.galvano.platform.message.JoypleMessageImpl;
import com.galvano.platform.message.model.PushStatus;
import com.galvano.platform.message.model.RegistrationID;
import com.galvano.platform.user.JoypleUserImpl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import org.json.JSONObject;

/**
 * Static entry point for the platform, split into nested classes by area. Each method fetches the
 * matching singleton through GetInstance() on every call and forwards its arguments. This class
 * holds no state of its own and checks no argument for null or range. The only methods that change
 * what is passed on are the overloads that fill in a default or wrap a value.
 */
public final class Joyple
{

	/**
	 * The private constructor keeps Joyple from being instantiated. Joyple and each nested class
	 * serve only as namespaces for static calls.
	 */
	private Joyple()
	{

	}

/////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////
// Common method.
/////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////

    public static final class Common {
        /**
         * Not instantiable. All Common calls go through JoypleCommonImpl.GetInstance().
         */
        private Common() {
        }

        /**
         * 조이플 플랫폼을 초기화 할 때 사용한다.
         *
         * @param context   엑티비티 컨텍스트를 입력 한다.
         * @param clientId  조이플이 클라이언트 식별을 할 때 사용하는 정보이다.
         * @param gameCode  게임 코드 정보를 입력한다.
         * @param market    마켓 정보를 입력 한다.
         * @param logLevel  로그 레벨을 입력 한다.
         */
        public static void Init(Activity context, String clientId, int gameCode, Market market, LogLevel logLevel) {
            // Common is set up first and is the only part given the client id, game code, market
            // and log level. Auth and Message then receive only the same Activity. Billing, User
            // and Facebook are not touched here; Billing has its own Init, which this method does
            // not call.
            JoypleCommonImpl.GetInstance().initialize(context, clientId, gameCode, market, logLevel);
            JoypleAuthImpl.GetInstance().initialize(context);
            JoypleMessageImpl.GetInstance().Initialize(context);
        }

        /**
         * The callback receives JoypleStatusManager.Status values. It is handed to Common as
         * given, with no null check.
         */
        public static void SetNativeEventReceiver(IJoypleResultCallback<JoypleStatusManager.Status> result) {
            JoypleCommonImpl.GetInstance().setNativeEventReceiver(result);
        }

        /**
         * 게임 코드 정보를 반환 한다
         *
         * @return 게임 코드 정보를 반환 한다.
         */
        public static int GetGameCode() {
            return JoypleCommonImpl.GetInstance().getGameCode();
        }

        /**
         * 설정된 마켓 정보를 반환 한다
         *
         * @return 설정된 마켓 정보를 반환 한다.
         */
        public static Market GetMarket() {
            return JoypleCommonImpl.GetInstance().getMarket();
        }

        /**
         * 조이플 Client Secret을 반환한다.
         *
         * @return Client Secret을 반환한다.
         */
        public static String GetClientSecret() {
            return JoypleCommonImpl.GetInstance().getClientSecret();
        }


        /**
         * This getter and SetVTCEnabled both go through the same Common singleton.
         */
        public static boolean GetVTCEnabled() {
            return JoypleCommonImpl.GetInstance().getVTCEnabled();
        }

        /**
         * 디바이스의 DeviceId를 반환한다.
         *
         * @param context 엑티비티 컨텍스트를 입력 한다.
         * @return Device Id를 반환한다.
         */
        public static String GetDeviceId(Context context) {
            return JoypleCommonImpl.GetInstance().getDeviceId(context);
        }

        /**
         * 디바이스의 MCC를 반환한다.
         *
         * @param context 엑티비티 컨텍스트를 입력한다.
         * @return MCC를 반환한다.
         */
        public static String GetDeviceMcc(Context context) {
            return JoypleCommonImpl.GetInstance().getDeviceMcc(context);
        }

        /**
         * 디바이스의 언어 설정 정보를 반환 한다.
         *
         * @param context 엑티비티 컨텍스트를 입력한다.
         * @return 디바이스의 언어 설정 정보를 반환한다.
         */
        public static String GetDeviceLanguage(Context context) {
            return JoypleCommonImpl.GetInstance().getDeviceLanguage(context);
        }

        /**
         * 설정된 조이플 언어 정보를 반환한다.
         *
         * @return 조이플 언어 정보
         */
        public static String GetJoypleLanguage() {
            return JoypleCommonImpl.GetInstance().getJoypleLanguage();
        }

        public static void SetJoypleLanguage(String locale) {
            JoypleCommonImpl.GetInstance().setJoypleLanguage(locale);
        }

        /**
         * This getter pairs with SetChinaBuild; both go to the Common singleton.
         */
        public static boolean IsChinaBuild() {
            return JoypleCommonImpl.GetInstance().isChinaBuild();
        }

        public static void SetChinaBuild(boolean isChinaBuild) {
            JoypleCommonImpl.GetInstance().setChinaBuild(isChinaBuild);
        }

        public static String GetDeviceModel() {
            return JoypleCommonImpl.GetInstance().getDeviceModel();
        }

        public static String GetAccountServiceURL() {
            return JoypleCommonImpl.GetInstance().getAccountServiceURL();
        }

        public static String GetSystemServiceURL() {
            return JoypleCommonImpl.GetInstance().getSystemServiceURL();
        }

        public static String GetBillingServiceURL() {
            return JoypleCommonImpl.GetInstance().getBillingServiceURL();
        }

        public static String GetMessageServiceURL() {
            return JoypleCommonImpl.GetInstance().getMessageServiceURL();
        }

        public static String GetConentsServiceURL() {
            return JoypleCommonImpl.GetInstance().getConentsServiceURL();
        }

        /**
         * Init already passes a log level. This sends another one through the same Common
         * singleton, and it takes a plain Context rather than an Activity.
         */
        public static void SetLogLevel(Context context, LogLevel logLevel)
        {
            JoypleCommonImpl.GetInstance().setLogLevel(context, logLevel);
        }

		public static void SetAuthProviders(IIdpAuthInfo... idpList)
		{
			// Called with no arguments, Java passes an empty array here, not null. A caller that
			// passes an explicit null array gets null forwarded. No entry in the list is checked
			// before it is handed to Common.
			JoypleCommonImpl.GetInstance().setAuthProviders(idpList);
		}

		public static void SetIgnoreEura(boolean useIgnoreEura)
		{
			JoypleCommonImpl.GetInstance().setIgnoreEura(useIgnoreEura);
		}

		/**
		 * This getter and SetOneStoreIapReleaseMode both go through the same Common singleton.
		 */
		public static boolean IsOneStoreIapReleaseMode()
		{
			return JoypleCommonImpl.GetInstance().isOneStoreIapReleaseMode();
		}

		/**
		 * 원스토어 IAP 릴리스 모드 여부를 SDK 내에 세팅한다.
		 * @param isReleaseMode 릴리스 모드 여부
		 */
		public static void SetOneStoreIapReleaseMode(boolean isReleaseMode)
		{
			JoypleCommonImpl.GetInstance().setOneStoreIapReleaseMode(isReleaseMode);
		}

        /**
         * This getter pairs with SetNewPolicyUi; both go to the Common singleton.
         */
        public static boolean IsEnableNewPolicyUI() { return JoypleCommonImpl.GetInstance().isEnableNewPolicyUi(); }

        public static void SetNewPolicyUi(boolean enableNewPolicyUi) { JoypleCommonImpl.GetInstance().setNewPolicyUi(enableNewPolicyUi); }

        public static void SetUseChineseRealNameDuplicate(boolean isTrue) { JoypleCommonImpl.GetInstance().setUseChineseRealNameDuplicate(isTrue); }

		public static void SetVTCEnabled(boolean enable)
		{
			JoypleCommonImpl.GetInstance().setVTCEnabled(enable);
		}

        public static void SetActiveGuestTypeInLoginUI(boolean active){
            JoypleCommonImpl.GetInstance().setActiveGuestTypeInLoginUI(active);
        }
		/**
         * 국가 코드를 요청한다.
         * 
         * @param listener 국가코드 결과 받을 콜백
         */
        public static void RequestCountryCode(final IJoypleResultCallback<String> listener) {
            JoypleCommonImpl.GetInstance().requestCountryCode(listener);
        }

        /**
         * The country code is an unchecked string. Nothing here ties it to the value delivered by
         * RequestCountryCode.
         */
        public static void RequestJoypleServiceURL(String countryCode, IJoypleResultCallback<JSONObject> listener) {
            JoypleCommonImpl.GetInstance().requestJoypleServiceUrl(countryCode, listener);
        }

        public static void RequestMaintenanceInfo(Context context, IJoypleResultCallback<MaintenanceInfo> callback) {
            JoypleCommonImpl.GetInstance().requestMaintenanceInfo(context, callback);
        }

        public static MaintenanceInfo GetMaintenanceInfo() {
            return JoypleCommonImpl.GetInstance().getMaintenanceInfo();
        }

        public static void ShowMaintenanceInfoByUi(Activity activity, IJoypleResultCallback<Void> callback) {
            JoypleCommonImpl.GetInstance().showMaintenanceInfoByUi(activity, callback);
        }

        public static void RequestNoticeInfos(Activity context, IJoypleResultCallback<JoypleNoticeInfos> listener) {
            JoypleCommonImpl.GetInstance().requestNoticeInfos(context, listener);
        }

        public static void RequestNoticeInfosWithUserData(Activity context, int userLevel, int userServerId,
                                                          IJoypleResultCallback<JoypleNoticeInfos> listener) {
            JoypleCommonImpl.GetInstance().requestNoticeInfosWithUserData(context, userLevel, userServerId, listener);
        }

		//***** EURA in Common **********************************************************
		public static void CheckUserPolicy(Activity context, final IJoypleResultCallback<JoypleCheckUserPolicyResult> result)
		{
			JoypleCommonImpl.GetInstance().checkUserPolicy(context, result);
		}

		public static void ShowClickWrapByUI(Activity context, final IJoypleResultCallback<List<JoyplePolicyInfo>> result)
		{
			JoypleCommonImpl.GetInstance().showClickWrap(context, result);
		}

        public static void ShowPolicyUI(Activity context, IJoypleResultCallback<List<JoyplePolicyInfo>> result) {
            JoypleCommonImpl.GetInstance().showPolicyUI(context, result);
        }

		public static void RequestPolicyInfo(Activity context, final IJoypleResultCallback<List<JoyplePolicyInfo>> result)
		{
			JoypleCommonImpl.GetInstance().requestPolicyInfo(context, result);
		}

		/**
		 * type is a free-form string. It is not validated before it is passed to Common.
		 */
		public static void RequestPolicyUrl(Activity context, String type, final IJoypleResultCallback<JSONObject> result)
		{
			JoypleCommonImpl.GetInstance().requestPolicyUrl(context, type, result);
		}

		public static void UpdateUserPolicy(Activity context, List<JoyplePolicyInfo> policyList, final IJoypleResultCallback<Void> result)
		{
			JoypleCommonImpl.GetInstance().updateUserPolicy(context, policyList, result);
		}

		public static void UpdateUserPolicy(Activity context, JoyplePolicyInfo policy, final IJoypleResultCallback<Void> result)
		{
			// Wraps the single policy in a new one-element list and hands it to the list-based
			// update, so both overloads share one path. A fresh list is built on every call, so
			// nothing is shared between calls. A null policy is not rejected: ArrayList accepts
			// it, and the list then holds one null element.
			List<JoyplePolicyInfo> policyInfo = new ArrayList<JoyplePolicyInfo>();
			policyInfo.add(policy);
			JoypleCommonImpl.GetInstance().updateUserPolicy(context, policyInfo, result);
		}

		public static void CheckExistGoogleUser(final IJoypleResultCallback<Boolean> result)
		{
			JoypleCommonImpl.GetInstance().checkExistGoogleUser(result);
		}

		public static void ShowWebview(Activity context, boolean isExternal, String url, final IJoypleResultCallback<JoypleWebViewInfo> result)
		{
			JoypleCommonImpl.GetInstance().showWebview(context, isExternal, url, result);
		}
		public static void ShowWebview(Activity context, String url, final IJoypleResultCallback<JoypleWebViewInfo> result)
		{
			// Overload without isExternal. It always passes false for that flag.
			JoypleCommonImpl.GetInstance().showWebview(context, false, url, result);
		}
		//*******************************************************************************


	}


/////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////
// Authentication method.
/////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////

    public static final class Auth {
        /**
         * Not instantiable. All Auth calls go through JoypleAuthImpl.GetInstance(), apart from the
         * deprecated forwarders to Common.
         */
        private Auth() {
        }

		@Deprecated
		/**
		 * 이 함수는 사용 하지 않는다. {@link Joyple.Common#SetAuthProviders(IIdpAuthInfo...)} 를 대신 이용 한다.
		 */
		public static void SetAuthProviders(IIdpAuthInfo... idpList){
			// Kept only for old callers. It forwards the same varargs array to
			// Common.SetAuthProviders, so both entry points end in the same call.
			Common.SetAuthProviders(idpList);
		}

		@Deprecated
		/**
		 * 이 함수는 사용하지 않는다. {@link Joyple.Common#SetIgnoreEura(boolean)} 를 대신 이용 한다.
		 */
		public static void SetIgnoreEura(boolean useIgnoreEura){
			// Kept only for old callers. The flag reaches Common by the same path as a direct call
			// to Common.SetIgnoreEura.
			Common.SetIgnoreEura(useIgnoreEura);
		}

        /**
		 * 조인 가입된 유저인지 확인한다.
		 * 
		 * @param listener 조인 가입 확인 여부를 받기 위한 콜백
		 */
        public static void CheckExistUserWithJdid(final IJoypleResultCallback<ExistUser> listener) {
            JoypleAuthImpl.GetInstance().checkExistUserWithJdid(listener);
        }

		/**
		 * 로그인을 요청한다.
		 * 
		 * @param context Activity 컨텍스트를 입력한다.
		 * @param listener 로그인 성공/실패를 받기 위한 콜백
		 */
        public static void Login(Activity context, final IJoypleResultCallback<Void> listener) {
            JoypleAuthImpl.GetInstance().login(context, listener);
        }

        public static void LoginWithType(Activity context, AuthType type, final IJoypleResultCallback<Void> listener) {
            JoypleAuthImpl.GetInstance().loginWithType(context, type, listener);
        }

        /**
         * Same as the three-argument LoginWithType, but it also carries a token supplied by the
         * caller for the chosen AuthType.
         */
        public static void LoginWithType(Activity context, AuthType type, String token,
                final IJoypleResultCallback<Void> listener) {
            JoypleAuthImpl.GetInstance().loginWithType(context, type, token, listener);
        }

		/**
		 * 계정 연동, 게스트계정과 연결 할 로그인 UI 띄우기
		 * 
		 * @param context     Activity 컨텍스트를 입력한다.
		 * @param resultInfo 로그인 정보를 받기 위한 콜백
		 */
        public static void LinkServiceWithGuestByUI(final Activity context, final IJoypleResultCallback<Void> resultInfo) {
            JoypleAuthImpl.GetInstance().linkServiceWithGuestByUI(context, resultInfo);
        }

		/**
		 * 연결된 인증 타입으로 게스트 계정과 연결한다.
		 * 
		 * @param context   Activity 컨텍스트를 입력한다.
		 * @param type  게스트 계정과 연결할 인증 타입을 입력한다.
		 * @param listener 연결 성공/실패를 받기 위한 콜백
		 */
        public static void LinkServiceWithAuthType(Activity context, AuthType type,
                final IJoypleResultCallback<Void> listener) {
            JoypleAuthImpl.GetInstance().linkServiceWithAuthType(context, type, listener);
        }

        /**
         * Same as the three-argument LinkServiceWithAuthType, but it also carries a token supplied
         * by the caller.
         */
        public static void LinkServiceWithAuthType(Activity context, AuthType type, String token,
                final IJoypleResultCallback<Void> listener) {
            JoypleAuthImpl.GetInstance().linkServiceWithAuthType(context, type, token, listener);
        }

		/**
		 * 계정 연동, 게스트계정과 연결할 Email 로그인 함수
		 * 
		 * @param context   Activity 컨텍스트를 입력한다.
		 * @param email    게스트 계정과 연결할 ID를 입력한다.
		 * @param password 비밀번호 입력
		 * @param listener 연결 성공/실패를 받기 위한 콜백
		 */

        public static void LinkServiceWithEmail(Activity context, String email, String password,
                final IJoypleResultCallback<Void> listener) {
            JoypleAuthImpl.GetInstance().linkServiceWithEmail(context, email, password, listener);
        }

		/**
		 * 게스트 재접속 확인
		 * 
		 * @param context  Activity 컨텍스트를 입력한다.
		 * @param listener 게스트 존재 여부를 받기 위한 콜백
		 */
        public static void CheckExistGuest(Activity context, final IJoypleResultCallback<Boolean> listener) {
            JoypleAuthImpl.GetInstance().checkExistGuest(context, listener);
        }

		/**
		 * 게스트 계정 전환
		 * 
		 * @param context  Activity 컨텍스트를 입력한다.
		 * @param listener 계정 전환 성공/실패를 받기 위한 콜백
		 */
        public static void ResetGuest(Activity context, final IJoypleResultCallback<Void> listener) {
            JoypleAuthImpl.GetInstance().resetGuest(context, listener);
        }

		/**
		 * 이메일 로그인 함수
		 * 
		 * @param context   Activity 컨텍스트를 입력한다.
		 * @param email    아이디를 입력한다.
		 * @param password 패스워드를 입력한다.
		 * @param resultInfo 로그인 성공/실패를 받기 위한 콜백
		 */
        public static void LoginWithEmail(Activity context, String email, String password,
                final IJoypleResultCallback<Void> resultInfo) {
            JoypleAuthImpl.GetInstance().loginWithEmail(context, email, password, resultInfo);
        }

		/**
		 * 카카오톡 로그인 함수
		 * 
		 * @param context   Activity 컨텍스트를 입력한다.
		 * @param userToken    카카오톡 유저 액세스 토큰을 입력한다.
		 * @param userKey 카카오톡 유저 고유 키
		 * @param listener 로그인 성공/실패를 받기 위한 콜백
		 */
        public static void LoginWithKakao(Activity context, String userToken, String userKey,
                final IJoypleResultCallback<Void> listener) {
            JoypleAuthImpl.GetInstance().loginWithKakao(context, userToken, userKey, listener);
        }

		/**
		 * 회원 가입 함수
		 * 조인에 Email 을 이용하여 회원 가입 한다.
		 * @param context          Activity 컨텍스트를 입력한다.
		 * @param email           회원가입할 ID를 입력한다.
		 * @param password        회원가입할 비밀번호를 입력한다.
		 * @param resultListener  가입 성공/실패를 받기 위한 콜백
		 */
        public static void LoginWithJoin(Activity context, String email, String password,
                final IJoypleResultCallback<Void> resultListener) {
            JoypleAuthImpl.GetInstance().loginWithJoin(context, email, password, resultListener);
        }

		/**
		 * 이메일 계정에 대한 ID 또는 비밀번호 변경
		 * 
		 * @param context  Activity 컨텍스트를 입력한다.
		 * @param type     변경할 항목의 타입 (아이디 또는 비밀번호)
		 * @param oldEmail 현재 값을 입력한다.
		 * @param newEmail 변경할 값을 입력한다.
		 * @param listener 변경 성공/실패를 받기 위한 콜백
		 */
        public static void ManagementEmailAccount(Activity context, EmailOperationType type, String oldEmail, String newEmail,
                final IJoypleResultCallback<Void> listener) {
            JoypleAuthImpl.GetInstance().managementEmailAccount(context, type, oldEmail, newEmail, listener);
        }

		/**
		 * 조이플 UI 를 활용하여 로그인을 시도한다.
		 * @param context     Activity 컨텍스트를 입력한다.
		 * @param uiType     로그인 UI 타입을 입력한다.
		 * @param listener 로그인 성공/실패를 받기 위한 콜백
		 */
        public static void LoginByUI(Activity context,  final JoypleUIType uiType, final IJoypleResultCallback<Void> listener) {
            JoypleAuthImpl.GetInstance().loginByUI(context, uiType, listener);
        }

		/**
		 * 회원 탈퇴를 요청한다.
		 * 
		 * @param context Activity 컨텍스트를 입력한다.
		 * @param listener 탈퇴 성공/실패를 받기 위한 콜백
		 */
        public static void Withdraw(Activity context, final IJoypleResultCallback<Void> listener) {
            JoypleAuthImpl.GetInstance().withdraw(context, listener);
        }

		/**
		 * 현재 연결 되어 있는 인증 계정 상태를 확인 한다.
		 * @return 연결 되어 있는 결과를 반환한다.
		 */
        public static boolean IsLoggedIn() {
            return JoypleAuthImpl.GetInstance().isLoggedIn();
        }

		/**
		 * 조이플 플랫폼 SDK을 초기화 이후에 로그인 상태를 확인한다.
		 * @param context Activity 컨텍스트를 입력한다.
		 * @return 로그인 상태 여부를 반환한다.
		 */
        public static boolean IsAlreadyLogin(Activity context) {
            return JoypleAuthImpl.GetInstance().isAlreadyLogin(context);
        }

		/**
		 * 조이플 플랫폼 SDK을 초기화 이후에 게스트 인지 체크 한다.
		 *
		 * @param context Activity 컨텍스트를 입력한다.
		 * @return 게스트 계정 여부를 반환한다.
		 */
        public static boolean IsGuestUser(Activity context) {
            return JoypleAuthImpl.GetInstance().isGuestUser(context);
        }

		/**
		 * 현재 연결되어 있는 인증 계정 타입을 반환한다.
		 *
		 * @return 현재 계정에 연결 되어 있는 인증 계정 타입을 반환한다.
		 */
        public static AuthType GetCurrentAuthType() {
            return JoypleAuthImpl.GetInstance().getCurrentAuthType();
        }

		/**
		 * 로그인에 사용된 AccessToken 정보를 반환한다.
		 *
		 * @return 로그인에 사용된 AccessToken 정보를 반환한다.
		 */
        public static String GetAccessToken() {
            return JoypleAuthImpl.GetInstance().getAccessToken();
        }

        public static String GetRefreshToken() {
            return JoypleAuthImpl.GetInstance().getRefreshToken();
        }

		/**
		 * 프로필 관리 페이지를 표시한다.
		 * 
		 * @param context  Activity 컨텍스트를 입력한다.
		 * @param listener 프로필의 상태를 받기 위한 콜백
		 */
        public static void ShowProfileByUI(Activity context, final IJoypleResultCallback<JProfileUIState> listener) {
            JoypleAuthImpl.GetInstance().showProfileByUI(context, listener);
        }

        /**
		 * 계정 로그아웃을 요청한다.
		 * 
		 * @param context  Activity 컨텍스트를 입력한다.
		 * @param listener 로그아웃 요청에 대한 콜백 정보를 받기 위한 콜백
		 */
        public static void Logout(Activity context, final IJoypleResultCallback<Void> listener) {
            JoypleAuthImpl.GetInstance().logout(context, listener);
        }

        public static boolean HasAccessToken(Activity context) {
            return JoypleAuthImpl.GetInstance().hasAccessToken(context);
        }

        /**
         * 고객센터 정보를 설정한다.
         */
        public static void SetCustomerServiceInfo(String name, String phoneNumber, String description) {
            JoypleAuthImpl.GetInstance().setCustomerServiceInfo(name, phoneNumber, description);
        }

        /**
         * The name, phone number and description are passed with this call itself. This is
         * separate from the values given earlier to SetCustomerServiceInfo.
         */
        public static void ShowCustomerServiceByUI(Activity context, String name, String phoneNumber,
                String description, IJoypleResultCallback<Void> listener) {
            JoypleAuthImpl.GetInstance().showCustomerServiceByUI(context, name, phoneNumber, description, listener);
        }

        public static void UpdateProfileImage(Activity context, IJoypleResultCallback<JSONObject> listener) {
            JoypleAuthImpl.GetInstance().updateProfileImage(context, listener);
        }

		/**
		 * 계정 병합을 위한 계정 확인을 요청한다.
		 *
		 * @param context  Activity 컨텍스트를 입력한다.
		 * @param listener 확인 결과를 받기 위한 콜백
		 */
        public static void RequestVerifyAccount(Activity context, IJoypleResultCallback<JSONObject> listener) {
            JoypleAuthImpl.GetInstance().requestVerifyAccount(context, listener);
        }

		/**
		 * 계정 병합 요청
		 * 
		 * @param context  Activity 컨텍스트를 입력한다.
		 * @param verifyId {@link Joyple.Auth#RequestVerifyAccount} 를 통해 받은 값
		 * @param listener 계정 병합 성공/실패를 받기 위한 콜백
		 */
        public static void RequestMergeAccount(Activity context, String verifyId, IJoypleResultCallback<Void> listener) {
            JoypleAuthImpl.GetInstance().requestMergeAccount(context, verifyId, listener);
        }


		//***** EURA in Auth **********************************************************

		@Deprecated
		/**
		 * 이 함수는 사용하지 않는다.
		 * {@link Joyple.Common#ShowClickWrapByUI(Activity, IJoypleResultCallback)} 를 대신 이용 한다.
		 */
		public static void ShowClickWrapByUI(Activity context, final IJoypleResultCallback<List<JoyplePolicyInfo>> result)
		{
			// Kept only for old callers. It forwards to Common.ShowClickWrapByUI with the same
			// Activity and callback.
			Common.ShowClickWrapByUI(context, result);
		}

        public static void ShowChineseRealNameAuthByUI(
                Activity context,
                IJoypleResultCallback<JoypleChineseRealNameInfo> callback
        ) {
            JoypleAuthImpl.GetInstance().showChineseRealNameAuthByUI(context, callback);
        }

        public static void CheckDuplicateExistChineseIDNumber(
                Activity context,
                String idNumber,
                IJoypleResultCallback<JoypleChineseRealNameInfo> callback
        ) {
            // The id number is forwarded as given. No format or null check happens here.
            JoypleAuthImpl.GetInstance().checkDuplicateExistChineseIDNumber(context, idNumber, callback);
        }

        public static void CheckExistChineseRealName(Activity context, IJoypleResultCallback<JoypleChineseRealNameInfo> callback) {
            JoypleAuthImpl.GetInstance().checkExistChineseRealName(context, callback);
        }

        /**
         * The name and resident identity number are forwarded as given. No format or null check
         * happens here.
         */
        public static void AddChineseRealName(Activity context, String cnName, String cnResidentIdentityNumber, IJoypleResultCallback<String> callback) {
            JoypleAuthImpl.GetInstance().addChineseRealName(context, cnName, cnResidentIdentityNumber, callback);
        }
	}



/////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////
// Billing method.
/////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////

    public static final class Billing {

        private Billing() {

        }

		/**
         * 마켓 빌링 초기화 함수
         * @param context 인앱 결제를 시작하려면 유효한 엑티비티의 컨텍스트를 보내야 한다.
         * @param listener 초기화 성공/실패를 받기 위한 콜백
         */
        public static void Init(Activity context, final IJoypleResultCallback<Void> listener) {
            // Billing setup is separate from Common.Init and is never run by it. Callers start it
            // on their own.
            JoypleBillingImpl.GetInstance().init(context, listener);
        }

		/**
		 * 인앱에 등록된 상품정보를 얻어 오는 함수
		 * @param isSubscription 정기 결제 상품을 위한 Subscription 정보를 얻어 올 것인지 정보 명시
		 * @param skuList 정보를 얻어 올 아이템 리스트
		 * @param listener 인앱 결제 아이템 정보 리스트를 받기 위한 콜백
		 */
        public static void QueryInventory(boolean isSubscription, List<String> skuList,
                final IJoypleResultCallback<List<AItemInfo>> listener) {
            JoypleBillingImpl.GetInstance().queryInventory(isSubscription, skuList, listener);
        }

        /**
         * 정기 결제 상품 정보를 요청한다.
         * @param listener 정기 결제 정보 리스트를 받기 위한 콜백
         */
        public static void RequestSubscriptions(IJoypleResultCallback<List<SubscriptionInfo>> listener) {
            JoypleBillingImpl.GetInstance().requestSubscriptions(listener);
        }


        /**
         * customParam이 포함된 인앱결제 호출할때 사용
         * @param activity 인앱 결제를 시작하려면 유효한 엑티비티의 컨텍스트를 보내야 한다.
         * @param isSubscription 정기 결제 상품인지 정보 명시
         * @param productId 상품 번호를 담아 보내야 한다.
         * @param payloadHashCode 페이로드 해시 코드
         * @param customParam 커스텀 파라메터
         * @param itemCode 상품의 itemCode
		 * @param listener 결제 성공/실패 결과를 받기 위한 콜백
         */
        public static void BuyItem(Activity activity, boolean isSubscription
				, final String productId, int payloadHashCode, final String customParam
				, final String itemCode, final IJoypleResultCallback<String> listener) {

            // Full form of BuyItem. All seven values go to the billing singleton as given,
            // including the 0 hash code and empty customParam supplied by the short overload.
            JoypleBillingImpl.GetInstance().buyItem(activity, isSubscription, productId, payloadHashCode, customParam, itemCode, listener);
        }

        /**
         * 인앱결제 호출할때 사용
         * @param activity 인앱 결제를 시작하려면 유효한 엑티비티의 컨텍스트를 보내야 한다.
         * @param isSubscription 정기 결제 상품을 위한 정기 결제 결과를 받아야할지 정보 명시
         * @param productId 상품 번호를 담아 보내야 한다.
		 * @param itemCode 상품의 itemCode
		 * @param listener 결제 성공/실패 결과를 받기 위한 콜백
         */
        public static void BuyItem(Activity activity, boolean isSubscription
				, final String productId, final String itemCode, final IJoypleResultCallback<String> listener) {
			// Short form of BuyItem. It calls the full overload with a payload hash code of 0 and
			// an empty customParam, so it behaves exactly like passing those two values yourself.
			BuyItem(activity, isSubscription, productId, 0, "", itemCode, listener);
    	}

		/**
		 * 외부 결제 인앱결제 호출할때 사용
		 * @param activity 인앱 결제를 시작하려면 유효한 엑티비티의 컨텍스트를 보내야 한다.
		 * @param productId 상품 번호를 담아 보내야 한다.
		 * @param itemCode 상품의 itemCode
		 * @param listener 결제 성공/실패 결과를 받기 위한 콜백
		 */
		public static void BuyItemWithExternalPurchase(Activity activity, final String productId, final String itemCode,
				final IJoypleResultCallback<String> listener)
		{
			// The external purchase path has no isSubscription, payload hash code or customParam.
			// Only productId and itemCode are passed on.
			JoypleBillingImpl.GetInstance().buyItemWithExternalPurchase(activity, productId, itemCode, listener);
		}

		/**
		 * 인앱 서비스 빌링 사용시 Consumable 아이템 복원 함수
		 * @param context 인앱 항목 복원시 엑티비티 컨텍스트가 필요하다.
		 * @param listener 복원된 구매 정보 리스트를 받기 위한 콜백
		 */
        public static void RestoreItems(Activity context, final IJoypleResultCallback<RestoreItemInfo> listener) {
            JoypleBillingImpl.GetInstance().restoreItems(context, listener);
        }

		/**
		 * 구매한 내역이 있는지 확인하여 아이템을 복원한다.
		 *
		 * @param context 인앱 항목 복원시 엑티비티 컨텍스트가 필요하다.
		 * @param listener 복원된 구매 정보 리스트를 받기 위한 콜백
		 */
		public static void RestoreItemsWithHistory(Activity context, final IJoypleResultCallback<RestoreItemInfo> listener)
		{
			JoypleBillingImpl.GetInstance().restoreItemsWithHistory(context, listener);
		}

		/**
		 * 정기 결제 상품을 구매한 내역이 있는지 확인한다.
		 *
		 * @param listener 복구된 구매 정보 리스트를 받기 위한 콜백
		 */
        public static void RestoreSubscriptionItems(final IJoypleResultCallback<RestoreItemInfo> listener) {
            JoypleBillingImpl.GetInstance().restoreSubscriptionItems(listener);
        }
    }

/////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////
// Message method.
/////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////

    public static final class Message {
        private Message() {

        }

		/**
         * 인앱 메시지 전송을 요청한다.
         * 
         * @param toUid 메시지를 받는 플레이어 고유 ID
         * @param title 메시지 제목
         * @param message 전송할 메시지
         * @param listener 메시지 전송 요청성공/실패를 받기 위한 콜백
         */
        public static void RequestSendMessage(final String toUid, final String title, final String message,
                final IJoypleResultCallback<Void> listener) {
            JoypleMessageImpl.GetInstance().RequestSendMessage(toUid, title, message, listener);
        }

		/**
         * 푸쉬 상태를 요청한다.
         * 
         * @param listener 푸쉬상태를 받기 위한 콜백
         */
        public static void RequestPushStatus(final IJoypleResultCallback<PushStatus> listener) {
            JoypleMessageImpl.GetInstance().RequestPushStatus(listener);
        }

		/**
         * 푸쉬 상태를 수신 거부/허용을 요청 한다.
         * 
         * @param status 푸쉬 상태
         * @param listener 상태수정 요청에 대한 성공/실패를 받기 위한 콜백
         */
        public static void RequestUpdatePushStatus(final PushStatus status, final IJoypleResultCallback<Void> listener) {
            JoypleMessageImpl.GetInstance().RequestUpdatePushStatus(status, listener);
        }

		/**
         * 푸쉬 토큰 등록을 요청 한다.
         * 
         * @param activity 엑티비티 컨텍스트를 입력 한다.
         * @param subNoticeType 공지 타입 정보
         * @param pushToken 푸쉬 토큰 정보
         * @param listener 등록 요청에 대한 성공/실패를 받기 위한 콜백
         */
        public static void RequestRegisterPushToken(Activity activity, String subNoticeType, String pushToken,
                final IJoypleResultCallback<Void> listener) {
            // subNoticeType and pushToken are plain strings. They are forwarded without checks.
            JoypleMessageImpl.GetInstance().RequestRegisterPushToken(activity, subNoticeType, pushToken, listener);
        }

		/**
		 * Takes an Activity, while SetNotificationIconStyle takes a plain Context. Both go to the
		 * same Message singleton.
		 */
		public static void SetFcmSenderId(Activity activity, String senderId) {
			JoypleMessageImpl.GetInstance().SetFcmSenderId(activity, senderId);
		}

		public static void SetNotificationIconStyle(Context context, String smallIconName, String largeIconName)
		{
			JoypleMessageImpl.GetInstance().SetNotificationIconStyle(context, smallIconName, largeIconName);
		}

		/**
         * 푸쉬 토큰 정보를 삭제할 요청 한다.
         * 
         * @param listener 삭제 요청에 대한 성공/실패를 받기 위한 콜백
         */
        public static void RequestUnregisterPushToken(final IJoypleResultCallback<Void> listener) {
            JoypleMessageImpl.GetInstance().RequestUnregisterPushToken(listener);
        }

		public static RegistrationID GetRegistrationID() {
			return JoypleMessageImpl.GetInstance().GetRegistrationID();
		}

		/**
		 * 로컬 푸쉬 전송 함수
		 * @param context	Activity Context
		 * @param setNotifyId	LocalPush's Notify Id 설정
		 * @param isRepeat	반복 여부
		 * @param setClockMillies	로컬 푸쉬 전송 시간
		 * @param setTitle 푸쉬 메세지에 대한 타이틀 설정
		 * @param setMsg 타이틀 아래에 노출될 메세지 정보 설정
		 */
		public static void SendLocalPush(Context context, int setNotifyId, boolean isRepeat, long setClockMillies, String setTitle, String setMsg){
			// setNotifyId is the id that CancelLocalPush later takes to cancel this push. Reusing
			// an id means two pushes share that handle. setClockMillies is a long, and every value
			// is forwarded unchanged.
			JoypleMessageImpl.GetInstance().SendLocalPush(context, setNotifyId, isRepeat, setClockMillies, setTitle, setMsg);
		}

		/**
		 * 예약된 로컬 푸쉬를 취소 한다.
		 * @param context Activity Context
		 * @param notifyId 취소할 푸쉬의 Notify Id
		 */
		public static void CancelLocalPush(Context context, int notifyId){
			// Cancels only the push with the given id. Use CancelAlllocalPush to clear every
			// scheduled one.
			JoypleMessageImpl.GetInstance().CancelLocalPush(context, notifyId);
		}

		/**
		 * 모든 푸쉬 전송 예약에 대한 취소를 처리 한다.
		 * @param context Activity Context
		 */
		public static void CancelAlllocalPush(Context context){
			JoypleMessageImpl.GetInstance().CancelAlllocalPush(context);
		}

    }

/////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////
// User method.
/////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////

    public static final class User {
        private User() {

        }

		/**
         * 현재 로컬 유저를 반환 한다.
         */
        public static JoypleUser GetLocalUser() {
            return JoypleUserImpl.GetInstance().getLocalUser();
        }

		/**
         * 사용자의 프로파일 정보를 반환한다.
         */
        public static JoypleProfile GetProfile() {
            return JoypleUserImpl.GetInstance().getProfile();
        }

		/**
         * 사용자의 프로파일 요청
         * 
         * @param context 엑티비티 컨텍스트 (Ex. 엑티비티)
         * @param listener 프로파일 정보를 받기 위한 콜백
         */
        public static void RequestProfile(Activity context, final IJoypleResultCallback<JoypleProfile> listener) {
            JoypleUserImpl.GetInstance().requestProfile(context, listener);
        }

		/**
         * 친구 추가를 요청 한다.
         * 
         * @param context 엑티비티 컨텍스트 (Ex. 엑티비티)
         * @param userKey 플레이어 고유 식별자
         * @param listener 친구 요청에 대한 성공/실패 콜백을 받기 위한 콜백
         */
        public static void RequestAddFriends(Activity context, int userKey, final IJoypleResultCallback<Void> listener) {
            // userKey is an int. It is forwarded with no range check.
            JoypleUserImpl.GetInstance().requestAddFriends(context, userKey, listener);
        }

		/**
         * 친구 요청에 대해 친구 수락/거절을 요청 한다.
         * 
         * @param context 엑티비티 컨텍스트 (Ex. 엑티비티)
         * @param userKey 플레이어 고유 식별자
         * @param statusType 수락/거절 타입 정보
         * @param listener 친구 수락/거절 요청에 대한 성공/실패 콜백을 받기 위한 콜백
         */
        public static void RequestUpdateFriendsStatus(Activity context, int userKey, int statusType,
                final IJoypleResultCallback<Void> listener) {
            // statusType is a plain int, not an enum. Any value, including ones meaning neither
            // accept nor reject, is passed through as is.
            JoypleUserImpl.GetInstance().requestUpdateFriendsStatus(context, userKey, statusType, listener);
        }

		/**
         * 프렌드 리스트 정보를 요청 한다.
         * 
         * @param context 엑티비티 컨텍스트 (Ex. 엑티비티)
         * @param listener 현재 사용자에 대한 친구 리스트 정보를 받기 위한 콜백
         */
        public static void RequestFriends(Activity context, final IJoypleResultCallback<JoypleFriends> listener) {
            JoypleUserImpl.GetInstance().requestFriends(context, listener);
        }

		/**
         * 유저 검색을 요청 한다.
         * 
         * @param context 엑티비티 컨텍스트 (Ex. 엑티비티)
         * @param keyword 검색할 문자열(ID or 닉네임)
         * @param listener 검색된 유저 리스트 정보를 받기 위한 콜백
         */
        public static void RequestSearchedUsers(Activity context, String keyword,
                final IJoypleResultCallback<JoypleUsers> listener) {
            // The keyword is passed as given. An empty string is not filtered out here.
            JoypleUserImpl.GetInstance().requestSearchedUsers(context, keyword, listener);
        }

		/**
         * 친구 초대한 유저 수 를 확인 요청한다.
         * 
         * @param context 엑티비티 컨텍스트 (Ex. 엑티비티)
         * @param listener 친구 초대한 유저 수에 대한 정보를 받기 위한 콜백
         */
        public static void RequestInvitedUserCount(Activity context, final IJoypleResultCallback<JSONObject> listener) {
            JoypleUserImpl.GetInstance().requestInvitedUserCount(context, listener);
        }
    }

/////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////
// Facebook method.
/////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////

    public static final class Facebook {
        private Facebook() {

        }

        /**
         * The permission list is forwarded as given. An empty or null list is not filtered here.
         */
        public static void AddPermissions(Activity context, List<String> permissions) {
			JoypleFacebookImpl.GetInstance().addPermissions(context, permissions);
        }

		/**
		 * 친구 찾기 다이얼로그를 연다.
		 *
		 * @param context Activity 컨텍스트를 입력한다.
		 * @param result 결과를 받기 위한 콜백
         */
        public static void OpenFriendFinderDialog(Activity context, IJoypleResultCallback<Void> result) {
			JoypleFacebookImpl.GetInstance().openFriendFinderDialog(context, result);
		}

		/**
		 * 이미지 업로드 후 미디어 라이브러리에 저장. 업로드 결과를 result로 전달
		 *
		 * @param context Activity 컨텍스트를 입력한다.
		 * @param result 업로드 결과를 받기 위한 콜백
         */
        public static void UploadImageToMediaLibrary(Activity context, IJoypleResultCallback<Void> result) {
			JoypleFacebookImpl.GetInstance().uploadImageToMediaLibrary(context, result);
		}

		/**
		 * 비디오 업로드 후 미디어 라이브러리에 저장. 업로드 결과를 result로 전달
		 *
		 * @param context Activity 컨텍스트를 입력한다.
		 * @param result 업로드 결과를 받기 위한 콜백
         */
        public static void UploadVideoToMediaLibrary(Activity context, IJoypleResultCallback<Void> result) {
			JoypleFacebookImpl.GetInstance().uploadVideoToMediaLibrary(context, result);
		}

        /**
         * The price is a BigDecimal with a java.util.Currency, so the amount keeps its exact
         * decimal value on the way through. Both are forwarded together with the Bundle.
         */
        public static void LogPurchaseWithType(Activity context, BigDecimal price, Currency currency, Bundle val) {
            JoypleFacebookImpl.GetInstance().logPurchaseWithType(context, price, currency, val);
        }

        /**
         * Overload that carries a numeric value to sum alongside the event. The next overload
         * sends the event without one.
         */
        public static void LogEventWithType(Activity context, String name, double valueToSum, Bundle val) {
            JoypleFacebookImpl.GetInstance().logEventWithType(context, name, valueToSum, val);
        }

        /**
         * Event without a value to sum. It reaches a separate logEventWithType overload.
         */
        public static void LogEventWithType(Activity context, String name, Bundle val) {
            JoypleFacebookImpl.GetInstance().logEventWithType(context, name, val);
        }

        /**
         * The graph path is forwarded as given. Nothing here builds, encodes or checks it.
         */
        public static void ExecuteGraphRequest(Activity platformActivity, String path, IJoypleResultCallback<JSONObject> result) {
            JoypleFacebookImpl.GetInstance().executeGraphRequest(platformActivity, path, result);
        }

        /**
         * The app id is a plain string. It is passed on with the Activity unchanged.
         */
        public static void ActivateApp(Activity platformActivity, String appId) {
            JoypleFacebookImpl.GetInstance().activateApp(platformActivity, appId);
        }

        public static void SetIsDebugEnabled(boolean use) {
            JoypleFacebookImpl.GetInstance().setIsDebugEnabled(use);
        }

    }
}
