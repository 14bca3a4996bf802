/*
 * Hosts the account screens (login, account switch, account settings, guest account link) in a
 * single activity with a header bar and a sliding side menu. onCreate binds the views and then
 * calls init, which reads the UI type from the launching intent, picks the first fragment and sets
 * the header title. Fragments call back through the FragmentAware methods to switch screens, step
 * back or close, and the header title follows the current FragmentType. A lock-guarded flag keeps
 * one button action running at a time: flagStartSync takes it and the back path releases it. The
 * side menu opens web pages, customer support, the terms page or the account-deletion screen.
 */
package com.galvano.platform.account.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.galvano.platform.Joyple;
import com.galvano.platform.account.JoypleAuthImpl;
import com.galvano.platform.account.core.JoypleUIType;
import com.galvano.platform.account.ui.common.BaseFragment;
import com.galvano.platform.account.ui.common.FragmentAware;
import com.galvano.platform.account.ui.common.FragmentType;
import com.galvano.platform.account.ui.common.JoypleActivity;
import com.galvano.platform.account.ui.custom.LocalTextView;
import com.galvano.platform.account.ui.custom.SlideMenu;
import com.galvano.platform.account.ui.fragment.JoypleAccountSettingFragment;
import com.galvano.platform.account.ui.fragment.JoypleDeleteAccountFragment;
import com.galvano.platform.account.ui.fragment.JoypleLoginFragment;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.JoypleLoadingManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleActivityHelper;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.policy.JoyplePolicyManager;
import com.galvano.platform.common.policy.model.JoyplePolicyInfo;
import com.galvano.platform.common.policy.model.PolicyType;
import com.galvano.platform.common.utils.AsyncErrorDialog;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.webview.JoypleWebViewManager;

import java.util.List;

import org.json.JSONObject;

/**
 * Activity that owns the fragment back stack, inherited as _fragmentManager, and the header and
 * menu widgets; fragments reach it through FragmentAware.
 */
public class JoypleMainActivity extends JoypleActivity implements FragmentAware {
    /**
     * Used as a prefix inside JoypleLogger messages and as the tag for the Log call in onCreate.
     */
    private static String TAG = JoypleUtil.GetClassTagName(JoypleMainActivity.class);
    /**
     * System UI visibility flags captured once in onCreate and passed to hideSoftHomeKey again
     * each time the window regains focus.
     */
    private int mUiOption;    	// for handling system ui
    private View mDecorView;

    /**
     * Root sliding container; the menu view is attached to it in getViewWithCustomMenu, and
     * isShowMenu decides what back and the menu button do.
     */
    private SlideMenu mSlidingMenu;					// sliding background

    private RelativeLayout mMainBackground;		// all touch event
    private RelativeLayout mMainLayout;				// main layer
    private RelativeLayout mLayoutGames;			// games layout on menu

    private RelativeLayout mBtnBack;				// back button on header
    private RelativeLayout mBtnMenu;				// menu button on header
    private RelativeLayout mBtnClose;				// close button on header

    private ImageButton mBtnGames;					// game button on menu
    private ImageButton mBtnCommunity;				// community button on menu
    private ImageButton mBtnHelp;					// help button on menu
    private ImageButton mBtnClauses;				// clauses button on menu
    private ImageButton mBtnDelete;					// delete button on menu

    private LocalTextView mTxtTitle;				// header title text
    private LocalTextView mTxtGames;				// games text on menu
    private LocalTextView mTxtCommunity;			// community text on menu
    private LocalTextView mTxtHelp;					// contact support text on menu
    private LocalTextView mTxtClauses;				// clauses text on menu
    private LocalTextView mTxtDelete;				// delete account text on menu

    /**
     * Monitor guarding mbBtnSync, so the check and the set in flagStartSync are one step when
     * called from more than one thread.
     */
    private final Object mBtnSyncLock = new Object();
    /**
     * True while a button action holds the sync flag; flagStartSync sets it, flagEndSync clears
     * it.
     */
    private boolean mbBtnSync = false;				// lock synchronize for ui button

    /**
     * Set in init from the intent, with LOGIN_UI as the default; setMainTitle and fragmentPushBack
     * read it to choose the login title and menu-button visibility.
     */
    private JoypleUIType mUiType;
    /**
     * Title used when back navigation reaches the first screen; it also decides whether customer
     * support gets the game profile fields.
     */
    private FragmentType mMainFragmentType;			// type of the first fragment

    /**
     * One listener for every header and menu button; it dispatches on view id, so every compared
     * field must be bound before a click arrives, which onCreate does before init attaches it.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            // The full-screen background catches taps outside inputs and closes the keyboard.
            if ( id == mMainBackground.getId() ) {
                // click the screen
                hideSoftKeyboard(mMainBackground);
            } else if ( id == mBtnBack.getId() ) {
                // click the back header button
                fragmentPushBack();
            } else if ( id == mBtnMenu.getId() ) {
                // click the menu header button to slide
                if(mSlidingMenu.isShowMenu())
                    mSlidingMenu.closeMenu();
                else
                    mSlidingMenu.openMenu();
            } else if ( id == mBtnClose.getId() ) {
                // click the close header button
                setResult(15012);
                finish();
            } else if ( id == mBtnGames.getId() ) {
                // click the games menu button
                String url = getUrlWithLanguage("https://games.publisher.example/?platform=Y");
                String galvaNoTitle = LanguageDataAdapter.GetInstance().getLocalizeString("ui_joycitygame_joycitygame_top_title");
                JoypleWebViewManager.GetInstance().showWebView(JoypleMainActivity.this, true, url, galvaNoTitle, null);
            } else if ( id == mBtnCommunity.getId() ) {
                // click the community menu button
                JoypleGameInfoManager.GetInstance().requestCommunityUrl(new IJoypleResultCallback<String>() {
                    @Override
                    public void onResult(JoypleResult<String> result) {
                        if(result.isSuccess()) {
                            String url = result.getContent();
                            Joyple.Common.ShowWebview(JoypleMainActivity.this, false, url, null);
                        }
                    }
                });
            } else if ( id == mBtnHelp.getId() ) {
                // click the contact support menu button
                if (mMainFragmentType == FragmentType.JOYPLE_ACCOUNT_SETTING) {
                    String nickName = JoypleGameInfoManager.GetInstance().getCustomerGameNickName();
                    String serverName = JoypleGameInfoManager.GetInstance().getCustomerGameServerName();
                    String userFields = JoypleGameInfoManager.GetInstance().getCustomerUserFieldsJson();

                    JoypleAuthImpl.GetInstance().showCustomerServiceByUI(JoypleMainActivity.this, nickName, serverName, userFields, new IJoypleResultCallback<Void>() {
                        @Override
                        public void onResult(JoypleResult<Void> result) {
                        }
                    });
                } else {
                    JoypleAuthImpl.GetInstance().showCustomerServiceByUI(JoypleMainActivity.this, "", "", "", new IJoypleResultCallback<Void>() {
                        @Override
                        public void onResult(JoypleResult<Void> result) {
                        }
                    });
                }
            } else if ( id == mBtnClauses.getId() ) {
                // click the clauses menu button
                showPolicyWebView();
            } else if ( id == mBtnDelete.getId() ) {
                // click the delete account menu button
                mSlidingMenu.closeMenu();
                fragmentSwitch(new JoypleDeleteAccountFragment());
            }
        }
    };

    /**
     * Tints a menu label white while its button is pressed and gray on release or cancel. It
     * always returns false, so the event is not consumed and the click listener still fires.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            String colorStr;
            TextView text;
            int id = v.getId();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if ( id == mBtnGames.getId() ) {
                        text = mTxtGames;
                        colorStr = "JoypleWhiteText";
                    } else if ( id == mBtnCommunity.getId() ) {
                        text = mTxtCommunity;
                        colorStr = "JoypleWhiteText";
                    } else if ( id == mBtnHelp.getId() ) {
                        text = mTxtHelp;
                        colorStr = "JoypleWhiteText";
                    } else if ( id == mBtnClauses.getId() ) {
                        text = mTxtClauses;
                        colorStr = "JoypleWhiteText";
                    } else if ( id == mBtnDelete.getId() ) {
                        text = mTxtDelete;
                        colorStr = "JoypleWhiteText";
                    } else {
                        // Touches on views other than the five menu buttons leave every label
                        // unchanged.
                        return false;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if ( id == mBtnGames.getId() ) {
                        text = mTxtGames;
                        colorStr = "JoypleGrayText";
                    } else if ( id == mBtnCommunity.getId() ) {
                        text = mTxtCommunity;
                        colorStr = "JoypleGrayText";
                    } else if ( id == mBtnHelp.getId() ) {
                        text = mTxtHelp;
                        colorStr = "JoypleGrayText";
                    } else if ( id == mBtnClauses.getId() ) {
                        text = mTxtClauses;
                        colorStr = "JoypleGrayText";
                    } else if ( id == mBtnDelete.getId() ) {
                        text = mTxtDelete;
                        colorStr = "JoypleGrayText";
                    } else {
                        return false;
                    }
                    break;

                // Moves and other actions change nothing, so a label stays white until UP or
                // CANCEL arrives.
                default:
                    return false;
            }

            // Reached only after a case chose both a label and a color name; JR.colorData turns
            // the name into a color value.
            text.setTextColor(JR.colorData(colorStr));
            return false;
        }
    };

    /**
     * Looks up the localized terms title by key.
     */
    private String getPolicyTitle() {
        LanguageDataAdapter languageDataAdapter = LanguageDataAdapter.GetInstance();
        return languageDataAdapter.getLocalizeString("ui_setting_clickwrap_label_title_");
    }

    /**
     * Adds a lang parameter for the current language. For example "ja" gives url + "&lang=ja". Any
     * value outside ko, en, ja, zh and zt, including null, gives "&lang=ko", because the literal
     * is the receiver of each equals call.
     */
    private String getUrlWithLanguage(String url) {
        String urlWithLanguage = "";
        String language = JoypleGameInfoManager.GetInstance().getJoypleLanguage();

        if("ko".equals(language)) {
            urlWithLanguage = url + "&lang=ko";
        } else if("en".equals(language)) {
            urlWithLanguage = url + "&lang=en";
        } else if("ja".equals(language)) {
            urlWithLanguage = url + "&lang=ja";
        } else if("zh".equals(language)) {
            urlWithLanguage = url + "&lang=zh";
        } else if("zt".equals(language)) {
            urlWithLanguage = url + "&lang=zt";
        } else {
            urlWithLanguage = url + "&lang=ko";
        }
        return urlWithLanguage;
    }

    /**
     * Inflates the main layout, finds the SlideMenu inside it, inflates the menu with attachToRoot
     * false, and hands it to setMenu so the SlideMenu places it.
     */
    private View getViewWithCustomMenu() {
        View view = getLayoutInflater().inflate(JR.layout("joyple_main"), null);
        mSlidingMenu = (SlideMenu)view.findViewById(JR.id("joyple_main_base"));
        View menu = getLayoutInflater().inflate(JR.layout("joyple_menu"), mSlidingMenu,false);
        mSlidingMenu.setMenu(menu);

        return view;
    }

    /**
     * Requires every view field to be bound by onCreate first: it attaches listeners, applies
     * mode-specific visibility and adds the first fragment.
     */
    private void init() {
        mMainBackground.setOnClickListener(mOnClickListener);
        mBtnBack.setOnClickListener(mOnClickListener);
        mBtnMenu.setOnClickListener(mOnClickListener);
        mBtnClose.setOnClickListener(mOnClickListener);
        mBtnDelete.setOnClickListener(mOnClickListener);
        mBtnGames.setOnClickListener(mOnClickListener);
        mBtnCommunity.setOnClickListener(mOnClickListener);
        mBtnHelp.setOnClickListener(mOnClickListener);
        mBtnClauses.setOnClickListener(mOnClickListener);

        mBtnDelete.setOnTouchListener(mOnTouchListener);
        mBtnGames.setOnTouchListener(mOnTouchListener);
        mBtnCommunity.setOnTouchListener(mOnTouchListener);
        mBtnHelp.setOnTouchListener(mOnTouchListener);
        mBtnClauses.setOnTouchListener(mOnTouchListener);

        // Hidden on the first screen; fragmentOnStart shows it again when a LAYER fragment starts.
        mBtnBack.setVisibility(View.INVISIBLE);

        // The games menu row is removed in China builds.
        if(JoypleGameInfoManager.GetInstance().isChinaBuild()) {
            mLayoutGames.setVisibility(View.GONE);
        }

        // Used when the intent has no extras.
        mUiType = JoypleUIType.LOGIN_UI; // default set

        BaseFragment startFragment = null;
        Intent intent = getIntent();
        if (intent !=null && intent.getExtras() != null) {
            // Reads an int extra, defaulting to 0, and maps it through JoypleUIType.valueOf.
            mUiType = JoypleUIType.valueOf(intent.getExtras().getInt(JoypleAuthImpl.JOYPLE_MAIN_UI_TYPE, 0));
        }

        // Login and account switch share the login fragment. The menu button is shown only for the
        // two settings modes, and guest link also hides the delete-account entry and its label.
        switch(mUiType) {
            case LOGIN_UI:
            case SWITCH_ACCOUNT_UI:
                startFragment = new JoypleLoginFragment();
                break;
            case ACCOUNT_SETTING_UI:
                mBtnMenu.setVisibility(View.VISIBLE);
                startFragment = new JoypleAccountSettingFragment();
                startFragment.setFragmentType(FragmentType.JOYPLE_ACCOUNT_SETTING);
                break;
            case GUEST_ACCOUNT_LINK_UI:
                mBtnMenu.setVisibility(View.VISIBLE);
                mBtnDelete.setVisibility(View.GONE);
                mTxtDelete.setVisibility(View.GONE);
                startFragment = new JoypleAccountSettingFragment();
                startFragment.setFragmentType(FragmentType.JOYPLE_GUEST_ACCOUNT_LINK_UI);
                break;
        }

        // Without a start fragment, no title is set and nothing is added.
        if ( startFragment == null )
            return;

        // Taken from the fragment after setFragmentType, so the settings modes record the type
        // they set above.
        mMainFragmentType = startFragment.getFragmentType();
        // set main title
        setMainTitle(mMainFragmentType);

        // add first fragment
        addFragment(startFragment);
    }

    /**
     * Maps a fragment type to its localized header title. JOYPLE_LOGIN depends on mUiType:
     * LOGIN_UI gets the login title, and any other mode gets the switch-account title. Unlisted
     * types keep the current title.
     */
    private void setMainTitle(FragmentType type) {
        switch (type) {
            case JOYPLE_LOGIN:
                if(mUiType == JoypleUIType.LOGIN_UI)
                    mTxtTitle.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_login_title"));
                else
                    mTxtTitle.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_switch_account_title"));
                break;
            case JOYPLE_ACCOUNT_SETTING:
                mTxtTitle.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_account_settings_title"));
                break;
            case JOYPLE_FIND_PASSWORD:
                mTxtTitle.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_finding_password"));
                break;
            case JOYPLE_REGISTER:
            case JOYPLE_ENROLL:
                mTxtTitle.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_title"));
                break;
            case JOYPLE_CHANGE_PASSWORD:
            case JOYPLE_CHANGE_PASSWORD_CONFIRM:
                mTxtTitle.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_email_change_password"));
                break;
            case JOYPLE_DELETE_ACCOUNT:
                mTxtTitle.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_see_more_delete_platform_account"));
                break;
            case JOYPLE_GUEST_ACCOUNT_LINK_UI:
                mTxtTitle.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_link_account_title"));
                break;
            default:break;
        }
    }

    /**
     * Chooses between the new policy list and the older single-URL request; both show a localized
     * network error dialog on failure and otherwise open the page in a web view.
     */
    private void showPolicyWebView() {
        // new policy ui
        if ( Joyple.Common.IsEnableNewPolicyUI() == true ) {
            Joyple.Common.RequestPolicyInfo(this, new IJoypleResultCallback<List<JoyplePolicyInfo>>() {
                @Override
                public void onResult(final JoypleResult<List<JoyplePolicyInfo>> result) {
                    // The dialog is built inside runOnUiThread, so it is created on the main
                    // thread whichever thread delivers the callback.
                    if(!result.isSuccess()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String errorMsg = LanguageDataAdapter.GetInstance().getLocalizeString("joyple_alert_network_status");
                                AsyncErrorDialog dialog = new AsyncErrorDialog(JoypleMainActivity.this, errorMsg);
                                dialog.show(result.getErrorCode());
                            }
                        });
                        return;
                    }

                    String url = "";
                    List<JoyplePolicyInfo> list = result.getContent();
                    // Scans the whole list and keeps the last entry of type SERVICE_AD or SERVICE;
                    // if none matches, url stays empty.
                    for(JoyplePolicyInfo policyInfo : list) {
                        if(policyInfo.getType() == PolicyType.SERVICE_AD || policyInfo.getType() == PolicyType.SERVICE) {
                            url = policyInfo.getUrl();
                        }
                    }

                    Joyple.Common.ShowWebview(JoypleMainActivity.this, false, url, null);
                }
            });
        }
        // old policy ui
        else {
            String language = JoypleGameInfoManager.GetInstance().getJoypleLanguage();
            Joyple.Common.RequestPolicyUrl(JoypleMainActivity.this, language, new IJoypleResultCallback<JSONObject>() {
                @Override
                public void onResult(final JoypleResult<JSONObject> result) {
                    if(!result.isSuccess()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String errorMsg = LanguageDataAdapter.GetInstance().getLocalizeString("joyple_alert_network_status");
                                AsyncErrorDialog dialog = new AsyncErrorDialog(JoypleMainActivity.this, errorMsg);
                                dialog.show(result.getErrorCode());
                            }
                        });
                        return;
                    }

                    // org.json optString returns an empty string when "url2" is missing, so one
                    // isEmpty check covers both an absent and a blank value before the
                    // policy-manager fallback.
                    String url = result.getContent().optString("url2");
                    if(url.isEmpty()) {
                        url = JoyplePolicyManager.GetInstance().getClickBarGalvanoPolicy();
                    }
                    Joyple.Common.ShowWebview(JoypleMainActivity.this, false, url, null);
                }
            });
        }
    }

    /**
     * Test-and-set under mBtnSyncLock. For example, two quick back presses: the first returns true
     * and proceeds, the second returns false and is ignored until flagEndSync runs.
     */
    @Override
    public boolean flagStartSync() {
        synchronized (mBtnSyncLock) {
            if(mbBtnSync) return false;

            mbBtnSync = true;
            JoypleLogger.d(TAG+"Starting async Joyple UI Btn");
            return true;
        }
    }

    /**
     * Clears the flag unconditionally, so calling it without a prior flagStartSync does no harm.
     */
    @Override
    public void flagEndSync() {
        synchronized (mBtnSyncLock) {
            JoypleLogger.d(TAG+"Ending async Joyple UI Btn");
            mbBtnSync = false;
        }
    }

    /**
     * Order matters: the context check comes first, then window setup, content view, container id,
     * view binding and localized menu texts, and init runs last because it uses all of them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a main context the activity closes; the return keeps the rest of setup from
        // running.
        if(JoypleGameInfoManager.GetInstance().getMainContext() == null) {
            Log.d(TAG, "Galvano.getStaticContext() is null");
            finish();
            return;
        }

        //for panning layout when showing keyboard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        mDecorView = getWindow().getDecorView();
        // Captures the flags before hideSoftHomeKey changes them.
        mUiOption = getWindow().getDecorView().getSystemUiVisibility();

        JoypleUtil.hideSoftHomeKey(mDecorView, mUiOption);

        //inflate custom menu
        setContentView(getViewWithCustomMenu());

        //Set contents view ID for overriding JoypleActivity
        setContentViewId(JR.id("joyple_main_content"));

        mMainBackground = (RelativeLayout)findViewById(JR.id("joyple_main_background"));
        mMainLayout = (RelativeLayout)findViewById(JR.id("joyple_main_layout"));
        mBtnBack = (RelativeLayout)findViewById(JR.id("joyple_main_pre_btn"));
        mBtnMenu = (RelativeLayout)findViewById(JR.id("joyple_menu_btn"));
        mBtnClose = (RelativeLayout)findViewById(JR.id("joyple_main_close_btn"));

        mLayoutGames = (RelativeLayout)findViewById(JR.id("joyple_menu_game_layout"));
        mBtnGames = (ImageButton)findViewById(JR.id("joyple_menu_game_btn"));
        mBtnCommunity = (ImageButton)findViewById(JR.id("joyple_menu_community_btn"));
        mBtnHelp = (ImageButton)findViewById(JR.id("joyple_menu_help_btn"));
        mBtnClauses = (ImageButton)findViewById(JR.id("joyple_menu_clauses_btn"));
        mBtnDelete = (ImageButton)findViewById(JR.id("joyple_menu_delete_btn"));

        mTxtTitle = (LocalTextView)findViewById(JR.id("joyple_main_title_text"));
        mTxtGames = (LocalTextView)findViewById(JR.id("joyple_menu_game_text"));
        mTxtCommunity = (LocalTextView)findViewById(JR.id("joyple_menu_community_text"));
        mTxtHelp = (LocalTextView)findViewById(JR.id("joyple_menu_help_text"));
        mTxtClauses = (LocalTextView)findViewById(JR.id("joyple_menu_clauses_text"));
        mTxtDelete = (LocalTextView)findViewById(JR.id("joyple_menu_delete_text"));

        // Russian falls back to English menu texts
        if(JoypleGameInfoManager.GetInstance().getJoypleLanguage().equals("ru")) {
            mTxtGames.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeStringWithLanguageCode("ui_see_more_galvano_games", "en"));
            mTxtCommunity.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeStringWithLanguageCode("ui_see_more_community", "en"));
            mTxtHelp.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeStringWithLanguageCode("ui_see_more_game_customer_support", "en"));
            mTxtClauses.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeStringWithLanguageCode("ui_see_more_term_of_use", "en"));
            mTxtDelete.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeStringWithLanguageCode("ui_see_more_delete_platform_account", "en"));
        } else {
            mTxtGames.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_see_more_galvano_games"));
            mTxtCommunity.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_see_more_community"));
            mTxtHelp.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_see_more_game_customer_support"));
            mTxtClauses.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_see_more_term_of_use"));
            mTxtDelete.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_see_more_delete_platform_account"));
        }

        init();
    }

    /**
     * Posts the change to the UI thread so callers on any thread can use it; if the layout is not
     * bound yet, the call does nothing.
     */
    @Override
    public void setMainVisibility(final int visibility) {
        if ( mMainLayout != null  ) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mMainLayout.setVisibility(visibility);
                }
            });
        }
    }

    /**
     * Switches the fragment and then sets the header title from the new fragment's type.
     */
    @Override
    public void fragmentSwitch(BaseFragment fragment) {
        switchFragment(fragment);
        setMainTitle(fragment.getFragmentType());
    }

    /**
     * Back handling in priority order: a showing loading layer only releases the sync flag; an
     * open menu is closed; an empty back stack closes the activity; otherwise the top fragment is
     * popped and the header is updated.
     */
    @Override
    public void fragmentPushBack() {
        // loading layer 눌려질 경우 동기화(sync)를 풀어준다.
        if ( JoypleLoadingManager.GetInstance().isLoading(JoypleMainActivity.this) == true ) {
            flagEndSync();
            return;
        }

        if (mSlidingMenu.isShowMenu() ) {
            mSlidingMenu.closeMenu();
            flagEndSync();
            return;
        }

        // With nothing stacked, back leaves the activity with the same result code as the close
        // button.
        if ( _fragmentManager.getBackStackEntryCount() == 0 ) {
            setResult(15012);
            finish();
            return;
        }

        flagEndSync(); // 버튼 동기화 완료를 마치기 위해 허용 상태로 만든다.
        // The keyboard is hidden before popping, so it does not stay over the previous screen.
        hideSoftKeyboard(mMainBackground);

        // The depth treated as the first screen: 1 normally, 2 when popFragment returns false.
        int backCount = 1;
        if ( popFragment() == false ) {
            backCount = 2;
        }

        FragmentType type;
        // At or below that depth, the first screen is showing again. For example, with backCount 1
        // and a count of 1 after the pop, the back button hides and the main title returns; with a
        // count of 3, the title comes from the entry at index 2.
        if ( _fragmentManager.getBackStackEntryCount() <= backCount ) {
            mBtnBack.setVisibility(View.INVISIBLE);
            if(mUiType == JoypleUIType.GUEST_ACCOUNT_LINK_UI || mUiType == JoypleUIType.ACCOUNT_SETTING_UI)
                mBtnMenu.setVisibility(View.VISIBLE);
            type = mMainFragmentType;
        } else {
            FragmentManager.BackStackEntry entry =
                    _fragmentManager.getBackStackEntryAt(
                            _fragmentManager.getBackStackEntryCount()-1);
            // Back stack entry names must equal FragmentType constant names for this lookup to
            // find the title.
            type = FragmentType.valueOf(entry.getName());
        }

        setMainTitle(type);
    }

    @Override
    public void fragmentFinish(BaseFragment fragment) {
        finish();
    }

    /**
     * Fragments with menu type LAYER show the back button and hide the menu button; the null
     * checks cover calls made before the views are bound.
     */
    @Override
    public void fragmentOnStart(BaseFragment fragment) {
        if (fragment.getFragmentType().getMenuType() == FragmentType.MenuType.LAYER) {
            if (mBtnBack != null)
                mBtnBack.setVisibility(View.VISIBLE);

            if (mBtnMenu != null)
                mBtnMenu.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The header back button calls fragmentPushBack directly, without taking the flag.
     */
    @Override
    public void onBackPressed() {
        // 뒤로가기 동기화 부분을 활용하기위해 하기 호출부를 통해서 동작을 실행.
        if (! flagStartSync() )
            return;

        fragmentPushBack();
    }

    /**
     * Applies the stored UI flags again each time focus returns, for example after a dialog or
     * another activity.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if(hasFocus)
            JoypleUtil.hideSoftHomeKey(mDecorView, mUiOption);
    }

    /**
     * After the base class, the result goes to JoypleActivityHelper so its registered handlers can
     * process it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        JoypleActivityHelper.getInstance().onActivityResult(this, requestCode, resultCode, intent);
    }

    /**
     * Permission results are forwarded to JoypleActivityHelper after the base class handles them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        JoypleActivityHelper.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
