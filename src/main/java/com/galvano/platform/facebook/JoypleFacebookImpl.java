package com.galvano.platform.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;

import org.json.JSONObject;

/**
 * Front for the Facebook helper, which is loaded by class name so the app can run without it.
 * Calls that need the helper either start init first or do nothing until it exists.
 */
public class JoypleFacebookImpl {

    private static final String TAG = JoypleUtil.GetClassTagName(JoypleFacebookImpl.class);

    private final static String FACEBOOK_HELPER_PATH = "com.galvano.platform.idp.facebook.FacebookImpl";

    private IFacebookHelper mFacebookHelper;

    private static final class JoypleFacebookImplHolder {
        static final JoypleFacebookImpl INSTANCE = new JoypleFacebookImpl();
    }

    public static JoypleFacebookImpl GetInstance() {
        return JoypleFacebookImplHolder.INSTANCE;
    }

    /**
     * The field is assigned before the helper's init reports back. So this returns true while that
     * init is still pending, and a failed init clears the field again.
     */
    private boolean checkFacebookInit() {
        return mFacebookHelper != null;
    }


    /**
     * The helper class must have a public no-argument constructor. Any reflective failure
     * propagates to init, which reports it as -515.
     */
    private IFacebookHelper getFacebookHelper() throws ClassNotFoundException, IllegalAccessException,
            InstantiationException, NoSuchMethodException, InvocationTargetException {

        //클래스 정보 얻기
        Class clazz = Class.forName(FACEBOOK_HELPER_PATH);

        //생성자 정보
        Constructor  constructor = clazz.getConstructor();

        //헬퍼 객체 생성
        return  (IFacebookHelper)constructor.newInstance();
    }

    /**
     * The boxed Double lets the public overloads pass null when no value was supplied. Without a
     * helper the event is dropped silently.
     */
    private void logEventWithType(Activity activity, String eventType, Double val, Bundle param) {
        if (!checkFacebookInit()) return;
        mFacebookHelper.logEventWithType(activity, eventType, val, param);
    }

    /**
     * 설치 추적 이벤트 플러시.
     *
     * @param activity activity
     * @param applicationId 애플리케이션 ID
     */
    public void activateApp(Activity activity, String applicationId) {
        if (!checkFacebookInit()) return;
        mFacebookHelper.activateApp(activity, applicationId);
    }

    /**
     * permissions 설정 및 변경 .
     *
     * @param permissions 추가로 사용할 permission
     */
    public void addPermissions(Activity activity, List<String> permissions) {
        // Permissions are added only after a successful init. A failure is only logged, and the
        // caller gets no result.
        init(activity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                if (!result.isSuccess()) {
                    JoypleLogger.e(TAG + result.toString());
                    return;
                }

                mFacebookHelper.addPermissions(permissions);
            }
        });
    }


    /**
     * 페이스북 자동 로그인
     *
     * @param activity activity
     * @param callback login event listener.
     */
    public void autoLogin(final Activity activity, final IJoypleResultCallback<Void> callback) {

        init(activity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                if (!result.isSuccess()) {
                    callback.onResult(result);
                } else {
                    mFacebookHelper.autoLogin(activity, callback);
                }
            }
        });
    }

    /**
     * 페이스북 Graph-Request
     *
     * @param activity  activity
     * @param graphPath 요청 Graph 경로
     * @param callback  Request 결과를 처리.
     */
    public void executeGraphRequest(final Activity activity, final String graphPath, final IJoypleResultCallback<JSONObject> callback) {
        init(activity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                if (!result.isSuccess()) {
                    // Repackages the Void failure as a JSONObject result, keeping its error code
                    // and message.
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                } else {
                    mFacebookHelper.executeGraphRequest(activity, graphPath, null, callback);
                }
            }
        });
    }

    /**
     * 접근 토큰 만료 및 해제.
     */
    public void expires() {
        if (!checkFacebookInit()) return;
        mFacebookHelper.expires();
    }

    /**
     * 페이스북 accessToken.
     *
     * @return access token.
     */
    public String getFacebookAccessToken() {
        // Returns an empty string rather than null when no helper is loaded; the two getters below
        // do the same.
        if (!checkFacebookInit()) return "";
        return mFacebookHelper.getFacebookAccessToken();
    }

    /**
     * Facebook E-mail.
     *
     * @return Facebook email.
     */
    public String getFacebookEmail() {
        if (!checkFacebookInit()) return "";
        return mFacebookHelper.getFacebookEmail();
    }

    /**
     * Facebook ID.
     *
     * @return Facebook users id.
     */
    public String getfacebookUserID() {
        if (!checkFacebookInit()) return "";
        return mFacebookHelper.getfacebookUserID();
    }

    /**
     * 페이스북 초기화
     *
     * @param activity activity
     * @param callback 초기화 진행에 대한 결과를 전달
     */
    public void init(final Activity activity, final IJoypleResultCallback<Void> callback) {
        // Once a helper exists, success is reported synchronously and the helper's init is not run
        // again.
        if (checkFacebookInit()) {
            callback.onResult(JoypleResult.GetSuccessResult());
            return;
        }
        try {
            // Assigned once the helper's init succeeds, before the success branches of the wrapped
            // calls dereference mFacebookHelper inside this callback.
            final IFacebookHelper facebookHelper = getFacebookHelper();

            facebookHelper.init(activity, new IJoypleResultCallback<Void>() {
                @Override
                public void onResult(JoypleResult<Void> result) {
                    if (!result.isSuccess()) {
                        // Clearing the helper on failure makes the next call load and initialise a
                        // fresh instance instead of reusing a failed one.
                        mFacebookHelper = null;
                        callback.onResult(result);
                    } else {
                        mFacebookHelper = facebookHelper;
                        callback.onResult(JoypleResult.GetSuccessResult());
                    }
                }
            });

        } catch (Exception e) {
            // Any exception lands here, including one thrown by the helper's own init. Every such
            // case is reported with code -515 and the same message.
            mFacebookHelper = null;
            JoypleLogger.d(TAG + "Not Found JoypleFacebook.jar!");
            callback.onResult(JoypleResult.GetFailResult(-515, "Not Found JoypleFacebook.jar!"));
        }
    }

    /**
     * 애플리케이션별 이벤트 추적. 애플리케이션 대시보드에서 정의한 커스텀 이벤트 기록.
     *
     * @param activity  activity
     * @param eventType 사용자가 정의한 이벤트 종류
     */
    public void logEventWithType(Activity activity, String eventType) {
        logEventWithType(activity, eventType, null, null);
    }

    /**
     * 애플리케이션별 이벤트 추적. 애플리케이션 대시보드에서 정의한 커스텀 이벤트 기록.
     *
     * @param activity  activity
     * @param eventType 사용자가 정의한 이벤트 종류
     * @param val       사용자가 액션에 부과하는 가치
     */
    public void logEventWithType(Activity activity, String eventType, double val) {
        logEventWithType(activity, eventType, Double.valueOf(val), null);
    }

    /**
     * 애플리케이션별 이벤트 추적. 애플리케이션 대시보드에서 정의한 커스텀 이벤트 기록.
     *
     * @param activity  activity
     * @param eventType 사용자가 정의한 이벤트 종류
     * @param val       사용자가 액션에 부과하는 가치
     * @param param     사용자의 키 - 값 쌍
     */
    public void logEventWithType(Activity activity, String eventType, double val, Bundle param) {
        logEventWithType(activity, eventType, Double.valueOf(val), param);
    }

    /**
     * 애플리케이션별 이벤트 추적. 애플리케이션 대시보드에서 정의한 커스텀 이벤트 기록.
     *
     * @param activity  activity
     * @param eventType 사용자가 정의한 이벤트 종류
     * @param param     사용자의 키 - 값 쌍
     */
    public void logEventWithType(Activity activity, String eventType, Bundle param) {
        logEventWithType(activity, eventType, null, param);
    }

    /**
     * 쇼핑 구매 이벤트 추적. 사용자가 모바일 앱에서 결제로 결제할 때 기록할 때 사용합니다.
     *
     * @param activity activity
     * @param val      통화로 사용자가 지불한 가격
     * @param cur      결제 통화
     */
    public void logPurchaseWithType(Activity activity, BigDecimal val, Currency cur) {
        logPurchaseWithType(activity, val, cur, null);
    }

    /**
     * 쇼핑 구매 이벤트 추적. 사용자가 모바일 앱에서 결제로 결제할 때 기록할 때 사용합니다.
     *
     * @param activity activity
     * @param val      통화로 사용자가 지불한 가격
     * @param cur      결제 통화
     * @param param    사용자의 키 - 값 쌍
     */
    public void logPurchaseWithType(Activity activity, BigDecimal val, Currency cur, Bundle param) {
        if (!checkFacebookInit()) return;
        mFacebookHelper.logPurchaseWithType(activity, val, cur, param);
    }

    /**
     * 페이스북 로그인
     *
     * @param activity Activity
     * @param callback Facebook Session 에 대한 Callback 처리
     */
    public void login(final Activity activity, final IJoypleResultCallback<Void> callback) {

        init(activity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                if (!result.isSuccess()) {
                    callback.onResult(result);
                } else {
                    mFacebookHelper.login(activity, callback);
                }
            }
        });
    }

    public void onActivity(Activity activity, int requestCode, int resultCode, Intent data) {
        // Activity results that arrive before a helper is loaded are discarded.
        if (!checkFacebookInit()) return;
        mFacebookHelper.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * 페이스북 친구 목록 모달 팝업 열기.
     *
     * @param activity Activity
     * @param callback 모달 결과 처리
     */
    public void openFriendFinderDialog (final Activity activity, final IJoypleResultCallback<Void> callback) {
        init(activity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                if (!result.isSuccess()) {
                    callback.onResult(result);
                } else {
                    mFacebookHelper.openFriendFinderDialog(activity, callback);
                }
            }
        });
    }

    /**
     * Set Debug Mode.
     *
     * @param isDebugEnabled true/false.
     */
    public void setIsDebugEnabled(boolean isDebugEnabled) {
        if (!checkFacebookInit()) return;
        mFacebookHelper.setIsDebugEnabled(isDebugEnabled);
    }

    /**
     * 비디오를 페이스북 서버에 업로드.
     *
     * @param activity Activity
     * @param callback 결과를 받는 callback
     */
    public void uploadVideoToMediaLibrary(final Activity activity, final IJoypleResultCallback<Void> callback) {

        init(activity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                if (!result.isSuccess()) {
                    callback.onResult(result);
                } else {
                    mFacebookHelper.uploadVideoToMediaLibrary(activity, callback);
                }
            }
        });
    }

    /**
     * 이미지를 페이스북 서버에 업로드.
     *
     * @param activity Activity
     * @param callback 결과를 받는 callback
     */
    public void uploadImageToMediaLibrary(final Activity activity, final IJoypleResultCallback<Void> callback) {

        init(activity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                if (!result.isSuccess()) {
                    callback.onResult(result);
                } else {
                    mFacebookHelper.uploadImageToMediaLibrary(activity, callback);
                }
            }
        });
    }

}
