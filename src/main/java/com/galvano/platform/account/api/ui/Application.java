package com.galvano.platform.account.api.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.galvano.platform.account.core.JoypleSession;
import com.galvano.platform.account.exception.JoypleException;
import com.galvano.platform.account.exception.type.JoypleExceptionType;
import com.galvano.platform.common.core.ActivityResultHelper;
import com.galvano.platform.common.utils.JoypleUtil;

/**
 * <pre>
 * 조이시티 계정연동 모듈 애플리케이션 엔트리 인터페이스 제공 클래스
 * @see com.galvano.platform.account.api.ui.Application
 * </pre>
 *
 */
public class Application {
    private static final String TAG = JoypleUtil.GetClassTagName(Application.class);
    public static final String JOYPLE_MAIN_ACTIVITY = "com.galvano.platform.account.ui.JoypleMainActivity";
    public static boolean mainFlag = false;
    private static final Object LOCK = new Object();
    public static final String JOYPLE_BLUR_IMAGE = "joyple_blur_image";

    public static Bitmap backgroundImage = null;

    /**
     * 조이시티 계정연동 모듈의 메인 UI(JoypleMainActivity)를 실행하는 메소드
     * 조이시티 계정연동 모듈을 실행하면서 게임에서 정의한 몇몇의 설정을 변경할 수 있습니다.<br><br>
     * @param activity    - 현재 Foreground에 있는 게임의 Activity를 넘겨줍니다.
     * @param extras      - 조이시티 플랫폼 계정연동 모듈에서 사용할 환경 값을 추가적인 옵션을 지정합니다.
     */
    public static void main(Activity activity, Bundle extras, final JoypleSession.JoypleStatusCallback authorizationCallback) {
        synchronized (LOCK) {
            if( mainFlag ) {
                return;
            }
            mainFlag = true;
        }
        try {
            Intent intent = new Intent(activity, Class.forName(JOYPLE_MAIN_ACTIVITY));
            if(null == extras) {
                extras = new Bundle();
            }

            //extras에 background 이미지가 있으면 받은 이미지 사용
            if(null != extras.getByteArray(JOYPLE_BLUR_IMAGE)) {
                backgroundImage = null;
            }
            //이미지가 없으면 배경 블러이미지 생성
            else {
                backgroundImage = JoypleUtil.getBackgroundWithBlur(activity, 15);
            }

            intent.putExtras(extras);

            ActivityResultHelper.startActivityForResult(activity, 15002, intent, new ActivityResultHelper.ActivityResultListener() {
                @Override
                public void onActivityResult(int resultCode, Intent intent) {
                    synchronized (LOCK) {
                        mainFlag = false;
                    }
                    if(resultCode == 15012) {
                        authorizationCallback.callback(JoypleSession.getActiveSession(), JoypleSession.State.ACCESS_FAILED, JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.USER_LOGIN_CANCELED));
                    } else {
                        authorizationCallback.callback(JoypleSession.getActiveSession(), JoypleSession.State.OPEN, null);
                    }
                }
            });
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
