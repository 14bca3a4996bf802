/*
 * Holds one process-wide set of game settings for the SDK: the game identity, version and
 * language, UI and service flags, registered auth providers and customer-service values.
 * initialize must run first, because it sets the client secret, the main context and the version,
 * and resets the cached key material. requestKeyInfo fetches key material from the common server
 * and also updates several server-driven flags and starts log collection; requestCryptInfo reuses
 * that result while it is valid. settingGoogleAdid chains the advertising-ID task,
 * requestCryptInfo and a POST to the collect endpoint, and stores hashes in shared preferences so
 * unchanged values are not sent again. requestIpToNation fills the country code that isKorea
 * reads. Only mMainContext is volatile; the other fields are plain and unsynchronized.
 */
package com.galvano.platform.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.galvano.platform.account.JoypleAccountAPI;
import com.galvano.platform.account.net.JoypleAppRequest;
import com.galvano.platform.account.net.JoypleAppResponse;
import com.galvano.platform.account.net.Response;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoyplePairResult;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.idp.IIdpAuthInfo;
import com.galvano.platform.common.internal.GoogleAdvertisingInfoAsyncTask;
import com.galvano.platform.common.internal.JoypleScreenOrientation;
import com.galvano.platform.common.internal.net.JoypleServerResponseHandler;
import com.galvano.platform.common.internal.net.http.AbstractRequest;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.JSONRequestRunner;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.log.collection.JoypleLogManager;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.utils.CodecUtils;
import com.galvano.platform.common.utils.CryptoInfo;
import com.galvano.platform.common.utils.CryptoUtil;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;

import org.json.JSONObject;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class JoypleGameInfoManager {
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleGameInfoManager.class);

    /**
     * Holder idiom: the JVM creates INSTANCE lazily and thread-safely the first time GetInstance
     * touches this class.
     */
    private static final class JoypleGameInfoManagerHolder {
        public static final JoypleGameInfoManager INSTANCE = new JoypleGameInfoManager();
    }

    public static JoypleGameInfoManager GetInstance(){
        return JoypleGameInfoManagerHolder.INSTANCE;
    }

    /**
     * Set once by initializeContext; later initialize calls keep the first context. It stays null
     * until then, and settingGoogleAdid and the preference reads depend on it.
     */
    private volatile Context mMainContext;
    /**
     * Stays -1 until initialize supplies the real game code, which requestCommunityUrl sends as
     * gcode.
     */
    private int mGameCode = -1;
    private String mClientSecret = "";
    private Market mMarket;
    private String mGameVer = "";

    /**
     * Written by the settingGoogleAdid callback and cleared to empty there when tracking is off.
     * getGoogleAdid also guards on the tracking flag.
     */
    private String mGoogleAdid = "";
    private String mJoypleLanguage = "";

    private boolean mbUseMaintenanceJoyplePopUpUI = false;

    /**
     * Starts true and is overwritten by requestKeyInfo, which treats a missing
     * sdk_ui_account_link_flag as 1.
     */
    private boolean mbUseAccountLinkUIByDuplicate = true;
    private boolean mbEnableNewPolicyUI = false;
    /**
     * Empty until requestIpToNation succeeds. While it is empty, requestIpToNation keeps doing
     * lookups and isKorea relies on the mobile country code alone.
     */
    private String mCountryCode = "";
    /**
     * Both orientations stay AUTO until requestKeyInfo maps the server's rotation codes.
     */
    private JoypleScreenOrientation mWebviewOrientation = JoypleScreenOrientation.AUTO;
    private JoypleScreenOrientation mHelpdeskWebviewOrientation = JoypleScreenOrientation.AUTO;

    private boolean mbIsChinaBuild = false;
    private boolean mbEnableChineseRelaNameDuplicate = true;
    private boolean mbIgnoreEula = false;

    private String mKakaoPlayerId = "";
    private boolean mbOneStoreIapRelease = true;

    private boolean mGoogleAdidTrackingEnabled = true;

    private boolean mbVTCEnabled = false;
    private boolean mbActiveGuestTypeInLoginUI = true;
    private boolean mbUseGameMaintenanceService = false;
    /**
     * LinkedHashMap keeps providers in first-registration order. Replacing a provider of the same
     * AuthType keeps its original position.
     */
    private final Map<AuthType, IIdpAuthInfo> mAuthProviders = new LinkedHashMap<>();

    private String mCustomerGameNickName = "";
    private String mCustomerGameServerName = "";
    private String mCustomerUserFieldsJson = "";

    /**
     * Order matters: the identity fields are set before initializeContext and the version lookup,
     * and the language default comes last so an earlier setJoypleLanguage wins.
     */
    public void initialize(Context applicationContext, String clientSecret, int gameCode, Market platform){
        mGameCode = gameCode;
        mClientSecret = clientSecret;
        mMarket = platform;

        // Dropping the cached key material makes the next requestCryptInfo fetch keys again with
        // the client secret just set.
        mCryptoInfo = null;

        initializeContext(applicationContext);

        try {
            // Reads the app's own package with no flags, only to get versionName for getGameVer.
            PackageInfo pi = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0);
            mGameVer = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            mGameVer = "";
        }

        // A language set through setJoypleLanguage before initialize is kept. The device language
        // is used only when none was set.
        if( TextUtils.isEmpty(mJoypleLanguage) ){
            mJoypleLanguage = DeviceUtilsManager.getDeviceLanguage(applicationContext);
        }
    }

    /**
     * GETs the common server's /community/url with gcode and lan, then passes on the url field.
     * optString yields an empty string when the field is absent. A failure forwards the server's
     * error code and message. A null callback makes the request run with its result ignored.
     */
    public void requestCommunityUrl(final IJoypleResultCallback<String> callback) {
        String url = JoypleServer.getInstance().getCommonServerUrl() + "/community/url";
        AbstractRequest.Builder rBuilder = new AbstractRequest.Builder( url )
                .method(HttpMethod.GET)
                .addParameters("gcode", JoypleGameInfoManager.GetInstance().getGameCode())
                .addParameters("lan", JoypleGameInfoManager.GetInstance().getJoypleLanguage());


        final JSONRequestRunner runner = new JSONRequestRunner( rBuilder );
        runner.call(new JoypleServerResponseHandler(TAG + "getCommunityUrl", new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                if( !result.isSuccess() ){
                    if( callback != null ){
                        callback.onResult(JoypleResult.<String>GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    }
                } else {
                    JSONObject resultJSON = result.getContent();

                    String url = resultJSON.optString("url");

                    if( callback != null ){
                        callback.onResult(JoypleResult.GetSuccessResult(url));
                    }
                }
            }
        }));
    }

    public void requestIpToNation(final IJoypleResultCallback<String> callback){
        // Returns the cached code at once only when there is a callback. With a null callback the
        // lookup runs anyway and refreshes the cache.
        if( !ObjectUtils.isEmpty(mCountryCode) && callback != null ){
            callback.onResult(JoypleResult.GetSuccessResult(mCountryCode));
        } else {
            // The lookup URL can be overridden through the joyple.country.url system property;
            // otherwise the built-in default is used.
            String url = System.getProperty("joyple.country.url", "https://country-lookup.example/code/country");
            AbstractRequest.Builder builder = new AbstractRequest.Builder(url)
                    .method(HttpMethod.GET)
                    .addParameters("ip", DeviceUtilsManager.GetInstance().getLocalIpAddress());

            JSONRequestRunner runner = new JSONRequestRunner(builder);
            runner.call(new JoypleServerResponseHandler(TAG + "requestIpToNation", new IJoypleResultCallback<JSONObject>() {
                @Override
                public void onResult(JoypleResult<JSONObject> result) {

                    if( result.isSuccess() ){
                        JSONObject contents = result.getContent();
                        // A success without a code field gives an empty string, so the cache stays
                        // empty and the next call looks up again.
                        String countryCode = contents.optString("code");
                        mCountryCode = countryCode;

                        if( callback != null ) {
                            callback.onResult(JoypleResult.GetSuccessResult(countryCode));
                        }
                    }
                    else if( callback != null ) {
                        // Converts the failed JSON result into a String result that carries the
                        // same error.
                        callback.onResult(JoypleResult.<JSONObject, String>GetFailResult(result));
                    }

                }
            }));

        }
    }


    /**
     * Reads the advertising ID in the background. It then posts the encrypted userkey, device id
     * and adid only when the SHA-256 hash of the adid or the userkey differs from the stored one.
     * Needs mMainContext from initialize.
     */
    public void settingGoogleAdid(final String _userKey) {
        // A missing userkey ends the call before the advertising task starts, so nothing is read,
        // cached or sent.
        if ( ObjectUtils.isEmpty(_userKey) ) {
            JoypleLogger.d(TAG + "UserKey is empty!!!");
            return;
        }

        GoogleAdvertisingInfoAsyncTask advertisingInfoTask = new GoogleAdvertisingInfoAsyncTask();
        advertisingInfoTask.SetCallback(new IJoypleResultCallback<JoyplePairResult<String, Boolean>>() {
            @Override
            public void onResult(JoypleResult<JoyplePairResult<String, Boolean>> result) {
                if( !result.isSuccess() ){
                    JoypleLogger.d(TAG + "GoogleAdvertisingInfoAsyncTask failed");
                    return;
                }

                // The id and tracking flag are stored before the emptiness checks below, so they
                // are updated even when nothing is sent.
                mGoogleAdid = result.getContent().GetFirst();
                mGoogleAdidTrackingEnabled = result.getContent().GetSecond();

                JoypleLogger.d(TAG + "Google Adid : %s, GoogleAdidTrackingEnabled : %s", mGoogleAdid, mGoogleAdidTrackingEnabled);

                // A server record needs both the advertising id and the device id. If either is
                // empty, nothing is posted and the preferences stay unchanged.
                if (ObjectUtils.isEmpty(mGoogleAdid) || ObjectUtils.isEmpty(DeviceUtilsManager.getJoypleDeviceId(mMainContext))) {
                    JoypleLogger.d(TAG + "Google Adid or androidId is empty!!");
                    return;
                }

                // GoogleAdid tracking 이 꺼져 있으면 empty 로 넣어줘야 함
                if( !mGoogleAdidTrackingEnabled ) mGoogleAdid = "";

                // The hash covers the value actually sent. Example: id "abc" was posted with
                // tracking on, so the hash of "abc" is stored. Tracking is then turned off, the
                // hash of "" no longer matches, and a post goes out with adid "" and adid_state 0.
                final String adid = CodecUtils.sha256hash(mGoogleAdid);
                String preferenceAdid = JoypleSharedPreferenceManager.getHashAdvertisingId(mMainContext);
                final String userkey = CodecUtils.sha256hash(_userKey);
                String preferenceUserKey = JoypleSharedPreferenceManager.getHashUserkey(mMainContext);

                // A change in either hash triggers the post. Only when both match the stored
                // hashes is the network skipped.
                if (!adid.equals(preferenceAdid) || !userkey.equals(preferenceUserKey)) {
                    JoypleGameInfoManager.GetInstance().requestCryptInfo(new IJoypleResultCallback<CryptoInfo>() {
                        @Override
                        public void onResult(JoypleResult<CryptoInfo> result) {
                            try {
                                if( !result.isSuccess() ){
                                    JoypleLogger.d(TAG + "RequestCrytInfo is failed");
                                    return;
                                }

                                // Userkey and device id are AES-encrypted with the fetched key
                                // material; the same material encrypts the adid below.
                                String resultUserKey = CryptoUtil.AesEncryptWithCryptoInfo(_userKey, result.getContent());
                                String resultAndroidId = CryptoUtil.AesEncryptWithCryptoInfo(DeviceUtilsManager.getJoypleDeviceId(mMainContext), result.getContent());

                                String result_adid = "";
                                // result_adid stays empty when tracking is off, matching the
                                // cleared mGoogleAdid and the adid_state of 0.
                                if( mGoogleAdidTrackingEnabled ) result_adid = CryptoUtil.AesEncryptWithCryptoInfo(mGoogleAdid, result.getContent());

                                JoypleAppRequest requester = new JoypleAppRequest(JoypleAccountAPI.ADVERTISINGID_COLLECT_URI);
                                requester.addParameter("c", JoypleGameInfoManager.GetInstance().getClientSecret());
                                requester.addParameter("userkey", resultUserKey);
                                requester.addParameter("udid", resultAndroidId);
                                requester.addParameter("adid", result_adid);
                                requester.addParameter("adid_state", (mGoogleAdidTrackingEnabled ? 1 : 0));

                                requester.post(new JoypleAppResponse() {
                                    @Override
                                    public void onComplete(JSONObject jsonObject, Response response) {
                                        JoypleLogger.i(TAG + "collectAdvertisingId onComplete called");
                                        // Both hashes are saved only after a successful post.
                                        // After a failure the preferences still hold the old
                                        // hashes, so the next call with the same values posts
                                        // again.
                                        JoypleSharedPreferenceManager.setHashAdvertisingId(mMainContext, adid);
                                        JoypleSharedPreferenceManager.setHashUserkey(mMainContext, userkey);
                                    }

                                    @Override
                                    public void onError(Response response) {
                                        // Errors are only logged; the stored hashes stay as they
                                        // were, so the data counts as unsent.
                                        int errorCode = response.getAPIError().getErrorCode();
                                        String errorType = response.getAPIError().getErrorType();
                                        JoypleLogger.i(TAG + "collectAdvertisingId, errorCode:%d, errorMessage:%s", errorCode, errorType);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    JoypleLogger.d(TAG + "preferenceAdid && preferenceUserKey && preferenceGoogleAdidTrackingEnabled equal!!");
                }


            }
        });

        // The task gets mMainContext, which is null if initialize has not run.
        advertisingInfoTask.execute(mMainContext);
    }

    /**
     * Cached key material. initialize resets it, and requestKeyInfo replaces it.
     */
    private CryptoInfo mCryptoInfo;
    /**
     * A cached, valid CryptoInfo is returned synchronously on the caller's thread. Otherwise the
     * result arrives later through requestKeyInfo's network callback.
     */
    public void requestCryptInfo(IJoypleResultCallback<CryptoInfo> callback){
        if( mCryptoInfo != null && mCryptoInfo.IsValidCrypto() ){
            if( callback != null ){
                callback.onResult(JoypleResult.GetSuccessResult(mCryptoInfo));
            }
        } else {
            requestKeyInfo(callback);
        }
    }

    /**
     * A mobile country code of "450" settles the answer first. Otherwise it uses the code cached
     * by requestIpToNation, which stays empty, and so gives false, until a lookup succeeds.
     */
    public boolean isKorea(){
        String mcc = DeviceUtilsManager.GetInstance().getMcc();

        if( mcc.equals("450") ) return true;

        // Lowercasing lets a cached "KR" or "kr" both count as Korea.
        return mCountryCode.toLowerCase().equals("kr");
    }

    public Context getMainContext() {
        return mMainContext;
    }

    public int getGameCode() {
        return mGameCode;
    }

    public String getClientSecret() {
        return mClientSecret;
    }

    public Market getMarket() {
        return mMarket;
    }


    public String getGameVer(){
        return mGameVer;
    }

    public String getGoogleAdid() {
        // Returns empty whenever tracking is disabled, including the window before the
        // settingGoogleAdid callback clears the stored id.
        return mGoogleAdidTrackingEnabled ? mGoogleAdid : "";
    }

    /**
     * Takes effect for initialize only when called before it. Afterwards it simply replaces the
     * language.
     */
    public void setJoypleLanguage(String lang){
        mJoypleLanguage = lang;
    }

    public String getJoypleLanguage(){
        return mJoypleLanguage;
    }

    public boolean isUseMaintenanceJoyplePopUpUi(){
        return mbUseMaintenanceJoyplePopUpUI;
    }

    public boolean isUIAccountLinkByDuplicate() {
        return mbUseAccountLinkUIByDuplicate;
    }

    public void setNewPolicyUi(boolean enable) {
        mbEnableNewPolicyUI = enable;
    }

    public boolean isEnableNewPolicyUi() {
        return mbEnableNewPolicyUI;
    }

    public JoypleScreenOrientation getWebviewOrientation(){
        return mWebviewOrientation;
    }

    public JoypleScreenOrientation getHelpdeskWebviewOrientation() { return mHelpdeskWebviewOrientation; }

    public void setChinaBuild(boolean enable){
        mbIsChinaBuild = enable;
    }

    public boolean isChinaBuild(){
        return mbIsChinaBuild;
    }

    public void setUseChineseRealNameDuplicate(boolean enable){
        mbEnableChineseRelaNameDuplicate = enable;
    }

    public boolean isEnableDuplicate() {
        return mbEnableChineseRelaNameDuplicate;
    }

    public void setIgnoreEula(boolean enable) { mbIgnoreEula = enable; }

    public boolean isIgnoreEula(){
        return mbIgnoreEula;
    }

    public void setKakaoPlayerId(String kakaoPlayerId) { mKakaoPlayerId = kakaoPlayerId; }

    public String getKakaoPlayerId() { return mKakaoPlayerId; }

    public void setVTCEnabled(boolean enable) { mbVTCEnabled = enable; }

    public boolean getVTCEnabled() { return mbVTCEnabled; }

    public void setActiveGuestTypeInLoginUI(boolean active) { mbActiveGuestTypeInLoginUI = active; }

    public boolean isActiveGuestTypeInLoginUI() { return mbActiveGuestTypeInLoginUI; }

    public boolean isUseGameMaintenaceService() { return mbUseGameMaintenanceService; }

    /** A later provider of the same type replaces the earlier one. */
    public void registerAuthProvider(IIdpAuthInfo authInfo) { mAuthProviders.put(authInfo.getAuthType(), authInfo); }

    /**
     * Returns the map's live values view, so later registrations show up in a collection that was
     * already returned.
     */
    public Collection<IIdpAuthInfo> getAuthProviders() { return mAuthProviders.values(); }

    /**
     * Returns null for a type that was never registered.
     */
    public IIdpAuthInfo getAuthProvider(AuthType type) { return mAuthProviders.get(type); }

    /**
     * True only if some provider was registered for the type; the provider's own state is not
     * checked.
     */
    public boolean enableAuthProvider(AuthType type) { return mAuthProviders.containsKey(type); }

    /** The customer service screen's character nickname, server name and extra user fields. */
    public void setCustomerValue(String nickName, String serverName, String userFieldsJson) {
        mCustomerGameNickName = nickName;
        mCustomerGameServerName = serverName;
        mCustomerUserFieldsJson = userFieldsJson;
    }

    public String getCustomerGameNickName() { return mCustomerGameNickName; }

    public String getCustomerGameServerName() { return mCustomerGameServerName; }

    public String getCustomerUserFieldsJson() { return mCustomerUserFieldsJson; }

    public void setOneStoreIapRelease(boolean use){
        mbOneStoreIapRelease = use;
    }

    public boolean isOneStoreIapRelease() {
        return mbOneStoreIapRelease;
    }

    /**
     * Does nothing for a null context or once a context is stored, so only the first usable
     * context is kept.
     */
    private void initializeContext(Context context){
        JoypleLogger.d(TAG + "applicationContext start");
        if(context == null || mMainContext != null) {
            return;
        }

        Context application = context.getApplicationContext();

        if( application != null ){
            JoypleLogger.d(TAG + "applicationContext not null");
        } else {
            JoypleLogger.d(TAG + "applicationContext is null");
        }

        // Prefers the application context, so the singleton does not hold a shorter-lived context
        // such as an activity. The context passed in is used only when getApplicationContext
        // returns null.
        mMainContext = application != null ? application : context;
    }

    /**
     * POSTs the client secret to the common server's /key/info. A failure forwards the error code
     * and message and leaves the cached key material and all flags unchanged.
     */
    private void requestKeyInfo(final IJoypleResultCallback<CryptoInfo> callback){
        JoypleLogger.d(TAG + "Request to requestKeyInfo");
        String url = JoypleServer.getInstance().getCommonServerUrl() + "/key/info";
        AbstractRequest.Builder rBuilder = new AbstractRequest.Builder( url )
                .method(HttpMethod.POST)
                .addParameters("c", mClientSecret);

        JSONRequestRunner runner = new JSONRequestRunner(rBuilder);
        runner.call(new JoypleServerResponseHandler(TAG + "requestKeyInfo", new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                if( !result.isSuccess() ){
                    if( callback != null ){
                        callback.onResult(JoypleResult.<CryptoInfo>GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    }
                } else {
                    JSONObject resultJSON = result.getContent();

                    // optInt gives 0 for missing fields, so notice UI and game maintenance default
                    // to off, while account-link UI defaults to on through its explicit 1.
                    mbUseMaintenanceJoyplePopUpUI = resultJSON.optInt("joyple_notice_ui") != 0;
                    mbUseAccountLinkUIByDuplicate = resultJSON.optInt("sdk_ui_account_link_flag", 1) != 0;
                    mbUseGameMaintenanceService = resultJSON.optInt("game_maintenance_flag") != 0;
                    // Rotation codes are mapped through
                    // JoypleScreenOrientation.findByJoypleScreenValue; a missing field is mapped
                    // as 0.
                    mWebviewOrientation = JoypleScreenOrientation.findByJoypleScreenValue(resultJSON.optInt("webview_rotation"));
                    mHelpdeskWebviewOrientation = JoypleScreenOrientation.findByJoypleScreenValue(resultJSON.optInt("helpdesk_webview_rotation"));
                    // Starts log collection with the server's level, or level 1 when aos_log_level
                    // is absent.
                    JoypleLogManager.getInstance().startWithLogLevel( resultJSON.optInt("aos_log_level", 1) );

                    // Fields t, k and i give the type, key and IV. Missing fields become 0 and
                    // empty strings, and CryptoInfo.IsValidCrypto decides later whether such a
                    // result is reused.
                    int type = resultJSON.optInt("t");
                    String key = resultJSON.optString("k");
                    String iv = resultJSON.optString("i");

                    // The result is cached before the callback runs, so requestCryptInfo calls
                    // made from inside the callback hit the cache.
                    mCryptoInfo = new CryptoInfo(type, key, iv);

                    if( callback != null ){
                        callback.onResult(JoypleResult.GetSuccessResult(mCryptoInfo));
                    }
                }
            }
        }));
    }
}
