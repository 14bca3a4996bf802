/*
 * Builds an account settings screen that shows the local user's key and lists each sign-in
 * provider as already linked or as available to link, with actions to copy the key, link a
 * provider, enroll an email account or change the password. onCreateView binds the views and
 * localized labels, then init fills them through one of two routines chosen by fragment type and
 * attaches the shared touch and click listeners. A link request goes through
 * requestThirdPartyConnect, and its result is screened by checkAccountSwitch. Only a successful
 * link leads to a profile refresh, after which the settings screen redraws or the activity
 * finishes with a result code. Duplicate-account errors can trigger a verification call and
 * showLinkDialog, which hands the server data back to the calling activity.
 */
package com.galvano.platform.account.ui.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvano.platform.Joyple;
import com.galvano.platform.account.JoypleAuthImpl;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.core.AuthClient;
import com.galvano.platform.account.core.JoypleSession;
import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.account.model.JoypleService;
import com.galvano.platform.account.model.JoypleUser;
import com.galvano.platform.account.ui.common.BaseFragment;
import com.galvano.platform.account.ui.common.FragmentType;
import com.galvano.platform.account.ui.custom.LocalTextView;
import com.galvano.platform.account.ui.custom.LockableScrollView;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.JoypleLoadingManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.internal.JoypleDialog;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.AsyncErrorDialog;
import com.galvano.platform.common.utils.MessageUtils;

import org.json.JSONObject;

/**
 * The constructor sets the settings type, but a caller can change fragmentType through
 * setFragmentType before the view is created, which switches init to the guest fill path and
 * changes how link results are handled.
 */
public class JoypleAccountSettingFragment extends BaseFragment {
  /**
   * Outcome of setAuthInfo for one provider. setAccountsInfo uses CONNECTED and ADD to decide
   * which of the two sections to show, while NOT_SUPPORTED counts toward neither.
   */
  enum ConnectServceState {
    NOT_SUPPORTED,
    CONNECTED,
    ADD
  }
  
  private LocalTextView mTxtUserKey;
  /**
   * Label inside mBtnUserkeyCopy, recolored by the touch listener when the button is pressed.
   */
  private LocalTextView mTxtUserKeyCopy;
  private RelativeLayout mBtnUserkeyCopy;
  private LocalTextView mTxtChangePassword;
  
  /**
   * Section containers for linked providers and for providers that can still be linked; only
   * setAccountsInfo and setAccountsInfoWithGuest change their visibility.
   */
  private RelativeLayout mLayoutConnect;
  private RelativeLayout mLayoutAdd;

  private RelativeLayout mLayoutConnectGoogle;
  private RelativeLayout mLayoutConnectFacebook;
  private RelativeLayout mLayoutConnectApple;
  private RelativeLayout mLayoutConnectVTC;
  private RelativeLayout mLayoutConnectEmail;

  /**
   * Show the linked account identifier, or a localized placeholder, inside the linked rows.
   */
  private LocalTextView mTxtConnectGoogleAccount;
  private LocalTextView mTxtConnectFacebookAccount;
  private LocalTextView mTxtConnectAppleAccount;
  private LocalTextView mTxtConnectVTCAccount;
  private LocalTextView mTxtConnectEmailAccount;

  private RelativeLayout mLayoutAddGoogle;
  private RelativeLayout mLayoutAddFacebook;
  private RelativeLayout mLayoutAddApple;
  private RelativeLayout mLayoutAddVTC;
  private RelativeLayout mLayoutAddEmail;

  /**
   * Tap targets dispatched by onClickListener; each one except the email button starts a provider
   * link.
   */
  private RelativeLayout mBtnAddGoogle;
  private RelativeLayout mBtnAddFacebook;
  private RelativeLayout mBtnAddApple;
  private RelativeLayout mBtnAddVTC;
  private RelativeLayout mBtnAddEmail;
  
  /**
   * Set the first time a connected Facebook service fills its row, and cleared only in init. A
   * later setAccountsInfo call after a link therefore returns CONNECTED for Facebook without
   * redrawing that row.
   */
  private boolean mIsSettingFacebook = false;
  /**
   * Filled by setAuthInfo only when an email service is connected, and passed to the
   * change-password screen; it stays null if no connected email was seen.
   */
  private String mEmailAccount;
  
  public JoypleAccountSettingFragment() {
    fragmentType = FragmentType.JOYPLE_ACCOUNT_SETTING;
    // The layout is resolved by name through JR, so the view ids looked up in onCreateView must
    // exist in that layout.
    layoutId = JR.layout("fragment_joyple_account_settings");
  }
  
  /**
   * Turns the copy label or the change-password text orange while pressed and back to white on
   * release or cancel. It always returns false, so the touch still reaches the click listener.
   */
  private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      int vId = v.getId();
      
      TextView textView = null;
      // Other actions, such as moves, fall through without any color change.
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          if (vId == mBtnUserkeyCopy.getId()) {
            textView = mTxtUserKeyCopy;
            textView.setTextColor(JR.colorData("JoypleOrangeText"));
          } else if (vId == mTxtChangePassword.getId()) {
            textView = mTxtChangePassword;
            textView.setTextColor(JR.colorData("JoypleOrangeText"));
          } else {
            return false;
          }
          break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          if (vId == mBtnUserkeyCopy.getId()) {
            textView = mTxtUserKeyCopy;
            textView.setTextColor(JR.colorData("JoypleWhiteText"));
          } else if (vId == mTxtChangePassword.getId()) {
            textView = mTxtChangePassword;
            textView.setTextColor(JR.colorData("JoypleWhiteText"));
          } else {
            return false;
          }
          break;
      }
      
      return false;
    }
  };
  
  /**
   * Picks the action by comparing view ids, so these views need distinct ids for the branches to
   * stay apart.
   */
  private View.OnClickListener onClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      int viewId = v.getId();
      
      BaseFragment nextFragment = null;
      if (viewId == mBtnUserkeyCopy.getId()) {
        // Copies nothing and shows no toast when there is no local user.
        if (Profile.getLocalUser() != null) {
          String userKey = Profile.getLocalUser().getUserKey();

          ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
          // The first argument is only the clip's description; the copied text is the user key.
          clipboardManager.setPrimaryClip(ClipData.newPlainText("Joyple UserKey Copy", userKey));

          MessageUtils.toast(getActivity(), LanguageDataAdapter.GetInstance().getLocalizeString("ui_profile_copy"));
        }
      } else if (viewId == mBtnAddGoogle.getId()) {
        requestThirdPartyConnect(AuthType.GOOGLE);
      } else if (viewId == mBtnAddFacebook.getId()) {
        requestThirdPartyConnect(AuthType.FACEBOOK);
      } else if (viewId == mBtnAddApple.getId()) {
        requestThirdPartyConnect(AuthType.APPLE);
      } else if (viewId == mBtnAddVTC.getId()) {
        requestThirdPartyConnect(AuthType.VTC);
      } else if (viewId == mBtnAddEmail.getId()) {
        nextFragment = new JoypleRegisterNEnrollFragment();

        nextFragment.setFragmentType(FragmentType.JOYPLE_ENROLL);
        ((JoypleRegisterNEnrollFragment) nextFragment).setMainFragmentType(fragmentType);
        fragmentAware.fragmentSwitch(nextFragment);
      } else if (viewId == mTxtChangePassword.getId()) {
        nextFragment = new JoypleChangePasswordFragment();
        Bundle data = new Bundle();
        // May put null when no connected email was found during the last fill.
        data.putString(JoypleChangePasswordFragment.EMAIL_ACCOUNT, mEmailAccount);
        nextFragment.setArguments(data);
        fragmentAware.fragmentSwitch(nextFragment);
      }
    }
  };
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
    super.onCreateView(inflater, container, savedInstanceState);
    
    // Without a root view none of the lookups below could run, so the fragment closes itself
    // instead.
    if (rootView == null) {
      finish();
      return null;
    }
    
    LockableScrollView scrollView = (LockableScrollView) rootView.findViewById(JR.id("joyple_account_setting_scroll"));
    scrollView.setScrollingEnabled(true);
    
    LocalTextView localTextLabel = (LocalTextView) rootView.findViewById(JR.id("joyple_account_setting_number_label"));
    localTextLabel.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_profile_userkey_label_title"));
    
    localTextLabel = (LocalTextView) rootView.findViewById(JR.id("joyple_account_setting_add_label"));
    localTextLabel.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_link_link_now"));
    
    localTextLabel = (LocalTextView) rootView.findViewById(JR.id("joyple_account_setting_connect_label"));
    localTextLabel.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_link_already_linked"));
    
    mTxtChangePassword = (LocalTextView) rootView.findViewById(JR.id("joyple_account_connect_email_change_pwd"));
    mTxtChangePassword.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_email_change_password"));

    mTxtUserKey = (LocalTextView) rootView.findViewById(JR.id("joyple_account_setting_userkey"));
    mBtnUserkeyCopy = (RelativeLayout) rootView.findViewById(JR.id("joyple_account_setting_userkey_copy_btn"));
    
    mLayoutConnect = (RelativeLayout) rootView.findViewById(JR.id("joyple_account_setting_connect_layout"));
    mLayoutAdd = (RelativeLayout) rootView.findViewById(JR.id("joyple_account_setting_add_layout"));

    mLayoutConnectGoogle = (RelativeLayout) rootView.findViewById(JR.id("joyple_account_connect_google_layout"));
    mLayoutConnectFacebook = (RelativeLayout) rootView.findViewById(JR.id("joyple_account_connect_facebook_layout"));
    mLayoutConnectApple = (RelativeLayout) rootView.findViewById(JR.id("joyple_account_connect_apple_layout"));
    mLayoutConnectVTC = (RelativeLayout) rootView.findViewById(JR.id("joyple_account_connect_vtc_layout"));
    mLayoutConnectEmail = (RelativeLayout) rootView.findViewById(JR.id("joyple_account_connect_email_layout"));
    mLayoutAddGoogle = (RelativeLayout) rootView.findViewById(JR.id("joyple_account_add_google_layout"));
    mLayoutAddFacebook = (RelativeLayout) rootView.findViewById(JR.id("joyple_account_add_facebook_layout"));
    mLayoutAddApple = (RelativeLayout) rootView.findViewById(JR.id("joyple_account_add_apple_layout"));
    mLayoutAddVTC = (RelativeLayout) rootView.findViewById(JR.id("joyple_account_add_vtc_layout"));
    mLayoutAddEmail = (RelativeLayout) rootView.findViewById(JR.id("joyple_account_add_email_layout"));
    mBtnAddGoogle = (RelativeLayout) rootView.findViewById(JR.id("joyple_account_add_google_btn"));
    mBtnAddFacebook = (RelativeLayout) rootView.findViewById(JR.id("joyple_account_add_facebook_btn"));
    mBtnAddApple = (RelativeLayout) rootView.findViewById(JR.id("joyple_account_add_apple_btn"));
    mBtnAddVTC = (RelativeLayout) rootView.findViewById(JR.id("joyple_account_add_vtc_btn"));
    mBtnAddEmail = (RelativeLayout) rootView.findViewById(JR.id("joyple_account_add_email_btn"));
    mTxtUserKeyCopy = (LocalTextView) rootView.findViewById(JR.id("joyple_account_setting_userkey_text"));
    // This text must be set before init, because init reads it back from the view to apply the
    // underline.
    mTxtUserKeyCopy.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_profile_copy"));
    
    mTxtConnectGoogleAccount = (LocalTextView) rootView.findViewById(JR.id("joyple_account_connect_google_account"));
    mTxtConnectFacebookAccount = (LocalTextView) rootView.findViewById(JR.id("joyple_account_connect_facebook_account"));
    mTxtConnectAppleAccount = (LocalTextView) rootView.findViewById(JR.id("joyple_account_connect_apple_account"));
    mTxtConnectVTCAccount = (LocalTextView) rootView.findViewById(JR.id("joyple_account_connect_vtc_account"));
    mTxtConnectEmailAccount = (LocalTextView) rootView.findViewById(JR.id("joyple_account_connect_email_account"));
    
    localTextLabel = (LocalTextView) rootView.findViewById(JR.id("joyple_link_google"));
    localTextLabel.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_profile_link_google"));
    
    localTextLabel = (LocalTextView) rootView.findViewById(JR.id("joyple_link_facebook"));
    localTextLabel.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_profile_link_facebook"));
    
    localTextLabel = (LocalTextView) rootView.findViewById(JR.id("joyple_link_email"));
    localTextLabel.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_profile_link_email"));
    
    localTextLabel = (LocalTextView) rootView.findViewById(JR.id("joyple_link_apple"));
    localTextLabel.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_profile_link_apple"));
    
    // Runs last, because init dereferences every field bound above.
    init();
    
    return rootView;
  }
  
  /**
   * Returns true only on success. Every other path returns false, after it shows a dialog, starts
   * a verification, finishes the activity or, for code -501, does nothing. For codes -121 and -122
   * on the settings screen, the flow depends on two game-info flags: with both set, a verification
   * call runs; with only the first set, an information dialog opens; without the first, the error
   * is returned to the caller.
   */
  private boolean checkAccountSwitch(JoypleResult<Void> result) {
    if (result.isSuccess()) {
      return true;
    } else if (result.getErrorCode() == -501) {
      return false;
    } else if ((result.getErrorCode() == -121) ||
        (result.getErrorCode() == -122)) {
      if (fragmentType == FragmentType.JOYPLE_ACCOUNT_SETTING) {
        if (JoypleGameInfoManager.GetInstance().isUIAccountLinkByDuplicate()) {
          if (JoypleGameInfoManager.GetInstance().isEnableDuplicate()) {
            // The progress indicator shown here is hidden in the callback whether the verification
            // succeeds or fails.
            JoypleLoadingManager.GetInstance().showProgress(getActivity(), true);
            JoypleAuthImpl.GetInstance().requestVerifyAccount(getActivity(), new IJoypleResultCallback<JSONObject>() {
              @Override
              public void onResult(JoypleResult<JSONObject> response) {
                JoypleLoadingManager.GetInstance().hideProgress(getActivity(), true);
                if (response.isSuccess()) {
                  // optInt yields 0 when dup_type is missing, so a response without it goes to the
                  // error dialog instead of the link dialog.
                  if (response.getContent().optInt("dup_type") == 2) {
                    showLinkDialog(response.getContent());
                  } else {
                    new AsyncErrorDialog(activity, LanguageDataAdapter.GetInstance().getLocalizeString("errorui_account_connected_label_title")).show();
                  }
                } else {
                  new AsyncErrorDialog(getActivity(), LanguageDataAdapter.GetInstance().getLocalizeString("joyple_alert_server_status")).show();
                }
              }
            });
          } else {
            JoypleDialog.Builder builder = new JoypleDialog.Builder(getActivity());
            builder.setTitle(LanguageDataAdapter.GetInstance().getLocalizeString("alert_duplication_account_head_label_title"))
              .setMainContent(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_account_connected_label_title"))
              .setPositiveButton(null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  
                }
              });
            builder.create().show();
          }
        } else {
          // Hand the link error back to the caller and close the screen
          Intent intent = new Intent();
          Bundle bundle = new Bundle();
          bundle.putInt("errorCode", result.getErrorCode());
          bundle.putString("errorMsg", result.getErrorMessage());
          intent.putExtra("error", bundle);
          // The error code and message travel under the "error" extra with result code 15019.
          getActivity().setResult(15019, intent);
          getActivity().finish();
        }
      } else {
        // On the guest link screen these duplicate codes only show an error dialog and never reach
        // the verification path.
        new AsyncErrorDialog(getActivity(), LanguageDataAdapter.GetInstance().getLocalizeString("errorui_account_connected_label_title")).show();
      }
    } else {
      new AsyncErrorDialog(getActivity(), LanguageDataAdapter.GetInstance().getLocalizeString("joyple_alert_server_status")).show();
    }
    
    return false;
  }
  
  private void init() {
    // Clearing this lets the following fill redraw the Facebook row.
    mIsSettingFacebook = false;
        
    SpannableString userKeyCopyText = new SpannableString(mTxtUserKeyCopy.getText());
    // The underline spans the whole text, from 0 to its length; for a 4-character label that is
    // the range 0 to 4.
    userKeyCopyText.setSpan(new UnderlineSpan(), 0, userKeyCopyText.length(), 0);
    mTxtUserKeyCopy.setLocalText(userKeyCopyText);
    
    SpannableString changePasswordText = new SpannableString(mTxtChangePassword.getText());
    changePasswordText.setSpan(new UnderlineSpan(), 0, changePasswordText.length(), 0);
    mTxtChangePassword.setLocalText(changePasswordText);

    // Only the settings type reads per-provider link state; every other type uses the guest fill.
    if (fragmentType == FragmentType.JOYPLE_ACCOUNT_SETTING) {
      setAccountsInfo();
    } else {
      setAccountsInfoWithGuest();
    }

    // Only these two views get press coloring; the add buttons get clicks alone.
    mBtnUserkeyCopy.setOnTouchListener(onTouchListener);
    mTxtChangePassword.setOnTouchListener(onTouchListener);

    mBtnUserkeyCopy.setOnClickListener(onClickListener);
    mBtnAddGoogle.setOnClickListener(onClickListener);
    mBtnAddFacebook.setOnClickListener(onClickListener);
    mBtnAddEmail.setOnClickListener(onClickListener);
    mBtnAddVTC.setOnClickListener(onClickListener);
    mBtnAddApple.setOnClickListener(onClickListener);
    mTxtChangePassword.setOnClickListener(onClickListener);
  }
  
  /**
   * Links one provider and refreshes the screen on success. If flagStartSync returns false nothing
   * starts; the matching flagEndSync runs in the link callback.
   */
  private void requestThirdPartyConnect(AuthType type) {
    if (fragmentAware.flagStartSync() == false)
      return;

    if (fragmentType == FragmentType.JOYPLE_GUEST_ACCOUNT_LINK_UI) {
      // The guest screen restores the session from token info before linking.
      JoypleSession.restoreSessionByTokenInfo();
    }

    JoypleLoadingManager.GetInstance().showProgress(getActivity(), true);
    // Turns off the client's own link-error dialog so that checkAccountSwitch alone decides what
    // the user sees.
    AuthClient.getInstance(type).setShowThirdPartyLinkErrorDialog(false);
    JoypleAuthImpl.GetInstance().linkServiceWithAuthType(activity, type, new IJoypleResultCallback<Void>() {
      @Override
      public void onResult(JoypleResult<Void> result) {
        JoypleLoadingManager.GetInstance().hideProgress(getActivity(), true);
        // Ends the sync before the result is checked, so each completed link releases the flag,
        // even a failed one.
        fragmentAware.flagEndSync();

        if (!checkAccountSwitch(result)) {
          return;
        } else {
          // The profile is fetched again so that the following redraw sees the newly linked
          // service.
          Joyple.User.RequestProfile(getActivity(), new IJoypleResultCallback<JoypleProfile>() {
            @Override
            public void onResult(JoypleResult<JoypleProfile> result) {
              JoypleLoadingManager.GetInstance().hideProgress(getActivity(), true);

              // A failed profile request leaves the screen as it was, with no message.
              if (!result.isSuccess()) {
                return;
              }

              if (fragmentType == FragmentType.JOYPLE_ACCOUNT_SETTING) {
                setAccountsInfo();
              } else {
                // The guest screen does not redraw; it returns result code 15010 and closes.
                getActivity().setResult(15010);
                finish();
              }
            }
          });
        }
      }
    });
  }
  
  /**
   * Shows the user key, or an empty string when there is no local user, then fills every provider
   * row. If the service list is null it logs and stops, leaving both sections as the layout
   * defines them. Example: Google connected, Facebook disabled and email unlinked give CONNECTED,
   * NOT_SUPPORTED and ADD, so both sections are shown; if every provider is disabled, both are
   * hidden.
   */
  private void setAccountsInfo() {
    JoypleUser localUser = Profile.getLocalUser();
    String userKey = "";
    if (localUser != null)
      userKey = localUser.getUserKey();
    mTxtUserKey.setLocalText(userKey);
    
    if (Profile.getServices() == null) {
      JoypleLogger.d("joyple serviceList Error");
      return;
    }

    boolean isConnected = false;
    boolean isAdd = false;
    // The loop does not stop early, because each call also sets its own rows' visibility.
    for (int authCode : AuthType.getJoypleUIAuthCode()) {
      // # 인증 타입에 따라서 뷰를 설정한다.
      ConnectServceState result = setAuthInfo(authCode);

      switch (result) {
        case CONNECTED:
          isConnected = true;
          break;
        case ADD:
          isAdd = true;
          break;
      }
    }

    if (isConnected) {
      mLayoutConnect.setVisibility(View.VISIBLE);
    } else {
      mLayoutConnect.setVisibility(View.GONE);
    }

    if (isAdd) {
      mLayoutAdd.setVisibility(View.VISIBLE);
    } else {
      mLayoutAdd.setVisibility(View.GONE);
    }
  }

  /**
   * Shows only the link-now section and hides the rows of disabled providers. It does not read
   * link state, and email rows stay as the layout defines them.
   */
  private void setAccountsInfoWithGuest() {
    mLayoutConnect.setVisibility(View.GONE);
    mLayoutAdd.setVisibility(View.VISIBLE);
    
    JoypleUser localUser = Profile.getLocalUser();
    String userKey = "";
    if (localUser != null)
      userKey = localUser.getUserKey();
    mTxtUserKey.setLocalText(userKey);
    
    if(!JoypleGameInfoManager.GetInstance().enableAuthProvider(AuthType.GOOGLE)){
      mLayoutConnectGoogle.setVisibility(View.GONE);
      mLayoutAddGoogle.setVisibility(View.GONE);
    }
    
    if(!JoypleGameInfoManager.GetInstance().enableAuthProvider(AuthType.FACEBOOK)){
      mLayoutConnectFacebook.setVisibility(View.GONE);
      mLayoutAddFacebook.setVisibility(View.GONE);
    }
    
    if(!JoypleGameInfoManager.GetInstance().enableAuthProvider(AuthType.APPLE)){
      mLayoutConnectApple.setVisibility(View.GONE);
      mLayoutAddApple.setVisibility(View.GONE);
    }

    if (!JoypleGameInfoManager.GetInstance().enableAuthProvider(AuthType.VTC)) {
      mLayoutConnectVTC.setVisibility(View.GONE);
      mLayoutAddVTC.setVisibility(View.GONE);
    }
  }
  
  /**
   * Sets both rows of one provider and reports the outcome. A disabled provider has both rows
   * hidden and yields NOT_SUPPORTED, but the first switch has no EMAIL case, so a disabled email
   * only returns without hiding its rows.
   */
  private ConnectServceState setAuthInfo(int authCode) {
    AuthType type = AuthType.valueOf(authCode);
    
    // # 연결을 시도할때, 게임에서 활성화 되어 있는지 여부를 체크해서 버튼 기능 여부를 결정한다.
    if (!JoypleGameInfoManager.GetInstance().enableAuthProvider(type)) {
      switch (type) {
        case GOOGLE:
          mLayoutConnectGoogle.setVisibility(View.GONE);
          mLayoutAddGoogle.setVisibility(View.GONE);
          break;
        case FACEBOOK:
          mLayoutConnectFacebook.setVisibility(View.GONE);
          mLayoutAddFacebook.setVisibility(View.GONE);
          break;
        case APPLE:
          mLayoutConnectApple.setVisibility(View.GONE);
          mLayoutAddApple.setVisibility(View.GONE);
          break;
        case VTC:
          mLayoutConnectVTC.setVisibility(View.GONE);
          mLayoutAddVTC.setVisibility(View.GONE);
          break;
      }
      
      return ConnectServceState.NOT_SUPPORTED;
    }

    // A missing service is treated as not connected with an empty id.
    JoypleService service = Profile.getService(authCode);
    boolean isConnected = false;
    String serviceId = "";
    if (service != null) {
      // The connection flag is an int, and only the value 1 counts as connected.
      isConnected = service.isConnected() == 1;
      serviceId = service.getServiceId();
    }

    switch (type) {
      case GOOGLE:
        if (isConnected) {
          mLayoutConnectGoogle.setVisibility(View.VISIBLE);
          mLayoutAddGoogle.setVisibility(View.GONE);

          mTxtConnectGoogleAccount.setLocalText(serviceId);

          return ConnectServceState.CONNECTED;
        } else {
          mLayoutConnectGoogle.setVisibility(View.GONE);
          mLayoutAddGoogle.setVisibility(View.VISIBLE);

          return ConnectServceState.ADD;
        }

      case FACEBOOK:
        if (mIsSettingFacebook) {
          return ConnectServceState.CONNECTED;
        } else {
          // Only the first connected Facebook service is shown
          if (isConnected) {
            mIsSettingFacebook = true;
            mLayoutConnectFacebook.setVisibility(View.VISIBLE);
            mLayoutAddFacebook.setVisibility(View.GONE);

            // An empty Facebook id shows the localized no-info text instead.
            if (serviceId.length() > 0) {
              mTxtConnectFacebookAccount.setLocalText(serviceId);
            } else {
              mTxtConnectFacebookAccount.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_profile_no_info"));
            }

            return ConnectServceState.CONNECTED;
          } else {
            mLayoutConnectFacebook.setVisibility(View.GONE);
            mLayoutAddFacebook.setVisibility(View.VISIBLE);

            return ConnectServceState.ADD;
          }
        }

      case APPLE:
        if (isConnected) {
          mLayoutConnectApple.setVisibility(View.VISIBLE);
          mLayoutAddApple.setVisibility(View.GONE);

          // The Apple row always shows the no-info text, even when a service id exists.
          mTxtConnectAppleAccount.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_profile_no_info"));

          return ConnectServceState.CONNECTED;
        } else {
          mLayoutConnectApple.setVisibility(View.GONE);
          mLayoutAddApple.setVisibility(View.VISIBLE);

          return ConnectServceState.ADD;
        }
        
      case VTC:
        if (isConnected) {
          mLayoutConnectVTC.setVisibility(View.VISIBLE);
          mLayoutAddVTC.setVisibility(View.GONE);

          mTxtConnectVTCAccount.setLocalText(serviceId);

          return ConnectServceState.CONNECTED;
        } else {
          mLayoutConnectVTC.setVisibility(View.GONE);
          mLayoutAddVTC.setVisibility(View.VISIBLE);

          return ConnectServceState.ADD;
        }
        
      case EMAIL:
        if (isConnected) {
          // Stored only on the connected path; an earlier value is not cleared when email is not
          // connected.
          mEmailAccount = serviceId;

          mLayoutConnectEmail.setVisibility(View.VISIBLE);
          mLayoutAddEmail.setVisibility(View.GONE);

          mTxtConnectEmailAccount.setLocalText(serviceId);

          return ConnectServceState.CONNECTED;
        } else {
          mLayoutConnectEmail.setVisibility(View.GONE);
          mLayoutAddEmail.setVisibility(View.VISIBLE);

          return ConnectServceState.ADD;
        }
      // Any other code in the list returns ADD without touching a view, yet it still makes the
      // link-now section visible.
      default:
        return ConnectServceState.ADD;
    }
  }
  
  /**
   * Builds the message from three localized strings, separating the second and third by a blank
   * line. The positive button returns the server JSON under "data" with result code 15009 and
   * closes the activity, while the negative button only closes the dialog.
   */
  private void showLinkDialog(final JSONObject jsonData) {
    String guide = LanguageDataAdapter.GetInstance().getLocalizeString("alert_duplication_account_guide_label_text");
    String select = LanguageDataAdapter.GetInstance().getLocalizeString("alert_duplication_account_select_label_text");
    String smallGuide = LanguageDataAdapter.GetInstance().getLocalizeString("alert_duplication_account_small_guide_label_text");
    
    JoypleDialog.Builder builder = new JoypleDialog.Builder(getActivity());
    builder.setTitle(LanguageDataAdapter.GetInstance().getLocalizeString("alert_duplication_account_head_label_title"))
        .setMainContent(guide + "\n" + select + "\n\n" + smallGuide)
        .setPositiveButton(null, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent();
            // A null payload is sent as an empty string, so the receiver always gets a string
            // extra.
            intent.putExtra("data", jsonData == null ? "" : jsonData.toString());
            getActivity().setResult(15009, intent);
            getActivity().finish();
          }
        })
        .setNegativeButton(null, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
          }
        });
    builder.create().show();
  }
}
