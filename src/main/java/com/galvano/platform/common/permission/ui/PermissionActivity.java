/*
 * Shows a paged explanation of the runtime permissions named in the launching intent and reports
 * the outcome through the activity result. init reads the intent, builds one PermissionData for
 * each distinct permission that has a page (storage or phone state), and wires together the
 * ViewPager, dot indicator, title and buttons. Each page change updates _curPosition, the dots,
 * the title and the top exit button. The result is DETAILVIEW_RESULT_OK when the user finishes the
 * last page, presses back or has nothing to be shown, and DETAILVIEW_RESULT_CLOSED only from the
 * top exit button.
 */
package com.galvano.platform.common.permission.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.permission.RuntimePermissions;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PermissionActivity extends Activity {

  /**
   * Result codes that the caller receives from setResult when this screen closes.
   */
  public static final int DETAILVIEW_RESULT_OK = 0;
  public static final int DETAILVIEW_RESULT_CLOSED = 1;

  private static final String PERMISSION_ENABLE_CHOICE_KEY = "permission_enable_choice";
  private static final String PERMISSIONS_NAME_KEY = "permissions_name_key";

  private static String TAG = JoypleUtil.GetClassTagName(PermissionActivity.class);

  private Intent _intent;
  private boolean _isLandscape = false;
  private boolean _enableChoice = false;
  /**
   * Index of the page currently shown. onPageSelected keeps it current, and the Next button reads
   * it.
   */
  private int _curPosition;
  private List<PermissionData> _permissionDatas;


  private ViewPager _permissionPager;
  private JoypleIndicator _pagerIndicator;

  private TextView _txtTitle;
  private RelativeLayout _btnSetting;
  private ImageView _imgSetting;
  private TextView _txtSetting;
  private RelativeLayout _btnTopExit;
  private Button _btnNext;


  /**
   * Maps each permission name from the intent to a page. Names that share a simple permission name
   * collapse into one entry, and names other than storage or phone state get no page. The pages
   * come back in HashMap key order, which need not match the intent's order. The method reads
   * _isLandscape to pick the image, so init sets that field before calling it.
   */
  private List<PermissionData> getPermissionData(){
    String[] permissionsName = null;
    List<PermissionData> result = new ArrayList<>();
    HashMap<String, PermissionData> sort = new HashMap<>();

    if(_intent.getExtras() != null)
    permissionsName = _intent.getExtras().getStringArray(PERMISSIONS_NAME_KEY);

    // With no extras or no name array, the list is empty, and init then finishes immediately with
    // OK.
    if(permissionsName == null)
      return result;

    for (int i = 0; i < permissionsName.length; i++) {
      RuntimePermissions runtimePermissions = RuntimePermissions.getRuntimePermissions(permissionsName[i]);
      String key = runtimePermissions.getSimplePermissionName();
      if(!sort.containsKey(key)){
        PermissionData permissionData = null;
        switch(runtimePermissions.getPermission()) {
          case WRITE_EXTERNAL_STORAGE:
          case READ_EXTERNAL_STORAGE:
            permissionData = new PermissionData(runtimePermissions.getPermission(), JR.drawable(_isLandscape ? "img_galvano_permission_writestorage_land" : "img_galvano_permission_writestorage"));
            sort.put(runtimePermissions.getSimplePermissionName(), permissionData);
            break;
          case READ_PHONE_STATE:
            permissionData = new PermissionData(runtimePermissions.getPermission(), JR.drawable(_isLandscape ? "img_galvano_permission_readphone_land" : "img_galvano_permission_readphone"));
            sort.put(runtimePermissions.getSimplePermissionName(), permissionData);
            break;
          default:
            break;
        }
      }
    }



    for(String key: sort.keySet())
    {
      result.add(sort.get(key));
    }
    return result;
  }

  private void init(){
    _intent = getIntent();
    _txtTitle = (TextView) findViewById(JR.id("txt_title_permission"));
    _pagerIndicator = (JoypleIndicator) findViewById(JR.id("galvano_permission_indicator"));
    _permissionPager = (ViewPager) findViewById(JR.id("galvano_permission_pager"));
    _btnSetting = (RelativeLayout) findViewById(JR.id("btn_permission_setting"));
    _imgSetting = (ImageView)findViewById(JR.id("img_permission_setting"));
    _txtSetting = (TextView) findViewById(JR.id("txt_permission_setting"));
    _txtSetting.setText(LanguageDataAdapter.GetInstance().getLocalizeString("permission_setting"));
    _btnTopExit = (RelativeLayout) findViewById(JR.id("btn_permission_top_exit"));
    _btnNext = (Button) findViewById(JR.id("btn_permission_next"));
    // A true "is_dont_show_permission" extra changes the Next button label to the settings string
    // instead of the confirm string.
    if(_intent != null && _intent.getBooleanExtra("is_dont_show_permission", false)){
      _btnNext.setText(LanguageDataAdapter.GetInstance().getLocalizeString("permission_setting"));
    }
    else{
      _btnNext.setText(LanguageDataAdapter.GetInstance().getLocalizeString("permission_confirm"));
    }

    _enableChoice = _intent.getBooleanExtra(PERMISSION_ENABLE_CHOICE_KEY, false);
    _isLandscape = false;
    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      _isLandscape = true;
    }
    _curPosition = 0;
    _permissionDatas = getPermissionData();


    // With several pages, the top exit starts hidden, and onPageSelected shows it only on the last
    // page. With one page, this code never hides it.
    if(_permissionDatas.size() > 1) {
      _btnTopExit.setVisibility(View.GONE);
    }

    // With no page to explain (no storage or phone-state permission), it finishes with OK so the
    // caller goes on to the request.
    if(_permissionDatas.isEmpty()) {
      setResult(DETAILVIEW_RESULT_OK, _intent);
      finish();
      return;
    }
    // Titles the first page here because ViewPager does not call onPageSelected for the initial
    // page.
    setTitle(_permissionDatas.get(0));

    _pagerIndicator.createIndicatorPanel(_permissionDatas.size(), JR.drawable("btn_galvano_permission_page"), JR.drawable("btn_galvano_permission_page_on"));

    _permissionPager.setAdapter(new PermissionAdapter(getLayoutInflater(), _permissionDatas));
    _permissionPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        _curPosition = position;
        _pagerIndicator.selectIndicator(position);
        PermissionData permissionData = _permissionDatas.get(position);
        setTitle(permissionData);
        _btnTopExit.setVisibility(View.GONE);
        // Hides the exit button first, then shows it only for the last index. With 3 pages, only
        // position 2 shows it.
        if(position == _permissionDatas.size() - 1){
          _btnTopExit.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });

    // Uses a touch listener rather than a click listener to show the pressed look on down and
    // restore it on up. The up event opens this app's system settings page. Returning true
    // consumes every event.
    _btnSetting.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
          _imgSetting.setBackgroundResource(JR.drawable("btn_galvano_permission_setting_press"));
          _txtSetting.setTextColor(0xFFFF6D00);
        }
        else if(event.getAction() == MotionEvent.ACTION_UP){
          _imgSetting.setBackgroundResource(JR.drawable("btn_galvano_permission_setting"));
          _txtSetting.setTextColor(0xFFFFFFFF);
          Intent intent = new Intent();
          intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
          Uri uri = Uri.fromParts("package", getPackageName(), null);
          intent.setData(uri);
          startActivity(intent);
        }
        return true;
      }
    });

    _btnTopExit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Only this exit path reports CLOSED.
        setResult(DETAILVIEW_RESULT_CLOSED, _intent);
        finish();
      }
    });
    _btnNext.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // On the last page, Next finishes with OK. On any other page, it advances the pager, and
        // onPageSelected then updates _curPosition.
        if(_curPosition == _permissionDatas.size() - 1)
        {
          setResult(DETAILVIEW_RESULT_OK, _intent);
          finish();
        }
        else {
          _permissionPager.setCurrentItem(_curPosition + 1);
        }
      }
    });
  }

  /**
   * Builds the title from an optional Korean prefix, chosen by _enableChoice and used only when
   * the language is "ko", plus the localized storage or phone-state title. Any other permission
   * gets the prefix alone.
   */
  private void setTitle(PermissionData permissionData){
    boolean isKorean = JoypleGameInfoManager.GetInstance().getJoypleLanguage().equals("ko");
    String titleStr = "";
    if(isKorean) {
      titleStr += _enableChoice ? "[선택] " : "[필수] ";
    }
    if(permissionData.getPermission() == RuntimePermissions.Permission.WRITE_EXTERNAL_STORAGE ||
            permissionData.getPermission() == RuntimePermissions.Permission.READ_EXTERNAL_STORAGE)
    {
      titleStr += LanguageDataAdapter.GetInstance().getLocalizeString("permission_writestore_title");
    }
    else if(permissionData.getPermission() == RuntimePermissions.Permission.READ_PHONE_STATE) {
      titleStr += LanguageDataAdapter.GetInstance().getLocalizeString("permission_readphone_title");
    }

    _txtTitle.setText(titleStr);
  }

  @Override
  public void onBackPressed() {
    // Back counts as completing the explanation, so the caller gets OK, the same as finishing the
    // last page.
    setResult(DETAILVIEW_RESULT_OK, _intent);
    super.onBackPressed();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Rebuilding everything re-reads the orientation, so the page images switch between portrait
    // and landscape. The pager returns to page 0 with a fresh adapter and indicator.
    init();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);


    // Without the main context, the activity finishes before setting any layout, so init never
    // runs and no result is set.
    if (JoypleGameInfoManager.GetInstance().getMainContext() == null) {
      Log.d(TAG, "Galvano.getStaticContext() is null");
      this.finish();
      return;
    }

    setContentView(JR.layout("joyple_permission_main"));

    init();

  }

  /**
   * Pairs a permission with the drawable shown on its page. Both values are fixed at construction.
   */
  public class PermissionData{
    private final RuntimePermissions.Permission permission;
    private final int imgResId;

    public PermissionData(RuntimePermissions.Permission permission, int imgResId) {
      this.permission = permission;
      this.imgResId = imgResId;
    }

    public int getImgResId() {
      return imgResId;
    }
    public RuntimePermissions.Permission getPermission() {
      return permission;
    }
  }

  /**
   * Creates one page per PermissionData. Each page's view is its own key object: instantiateItem
   * adds it to the container and returns it, isViewFromObject matches by identity, and destroyItem
   * removes it again.
   */
  public class PermissionAdapter extends PagerAdapter {

    LayoutInflater inflater;
    private List<PermissionData> permissionDatas;

    public PermissionAdapter(LayoutInflater inflater, List<PermissionData> permissionDatas) {
      this.inflater = inflater;
      this.permissionDatas = permissionDatas;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);

    }

    @Override
    public int getCount() {
      return permissionDatas.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

      // The view is inflated without a parent, and container.addView below attaches it.
      View view = inflater.inflate(JR.layout("joyple_permission_childview"), null);

      PermissionData permissionData = permissionDatas.get(position);

      ImageView imgPermission = (ImageView) view.findViewById(JR.id("img_detail_permission"));
      TextView txtDesc1 = (TextView) view.findViewById(JR.id("txt_description_permission1"));
      TextView txtDesc2 = (TextView) view.findViewById(JR.id("txt_description_permission2"));
      TextView txtArrowDesc = (TextView) view.findViewById(JR.id("txt_description_permission_default_desc"));

      String desc1 = "";
      String desc2 = "";

      boolean isKorean = JoypleGameInfoManager.GetInstance().getJoypleLanguage().equals("ko");

      // The first description line gets the same optional Korean prefix as the title. Permissions
      // other than storage or phone state leave both description lines empty apart from that
      // prefix.
      if(isKorean) {
        desc1 += _enableChoice ? "[선택] " : "[필수] ";
      }
      if(permissionData.getPermission() == RuntimePermissions.Permission.WRITE_EXTERNAL_STORAGE ||
              permissionData.getPermission() == RuntimePermissions.Permission.READ_EXTERNAL_STORAGE)
      {
        desc1 += LanguageDataAdapter.GetInstance().getLocalizeString("permission_writestore_desc1");
        desc2 += LanguageDataAdapter.GetInstance().getLocalizeString("permission_writestore_desc2");
      }
      else if(permissionData.getPermission() == RuntimePermissions.Permission.READ_PHONE_STATE) {
        desc1 += LanguageDataAdapter.GetInstance().getLocalizeString("permission_readphone_desc1");
        desc2 += LanguageDataAdapter.GetInstance().getLocalizeString("permission_readphone_desc2");
      }

      txtDesc1.setText(desc1);
      txtDesc2.setText(desc2);
      txtArrowDesc.setText(LanguageDataAdapter.GetInstance().getLocalizeString("permission_default_desc"));
      imgPermission.setBackgroundResource(permissionData.getImgResId());
      container.addView(view);
      return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }
  }
}
