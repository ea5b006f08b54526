/*
 * Hosts the four main tabs. Each tab view switches a fragment inside fl_container by hiding the
 * current one, showing the chosen one and adding it on first use; doTabImageViewShow then
 * recolours all four tabs from currentTab. Fragments live in a HashMap keyed by the PAGE_TAB
 * constants, so currentTab and every page passed to changeTab must be one of those keys. On each
 * resume, a stored tokenid and userPhone start a user-info request, whose reply overwrites the
 * preference keys that LoginMainActivity writes. Pressing back twice within two seconds finishes
 * all activities, and activity and permission results are forwarded to the permission helper and
 * to the first tab's fragment.
 */
package com.quasarix.realtimetranslation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.ZZApplication;
import com.quasarix.realtimetranslation.fragment.AudioMainFragment;
import com.quasarix.realtimetranslation.fragment.MeDouDianFragment;
import com.quasarix.realtimetranslation.fragment.MoreNewFragment;
import com.quasarix.realtimetranslation.fragment.TextNew2025Fragment;
import com.quasarix.realtimetranslation.util.SharedPreferencesSettings;
import com.quasarix.realtimetranslation.util.network.SealHttpAction;
import com.quasarix.realtimetranslation.util.network.http.HttpException;
import com.quasarix.realtimetranslation.widgets.DialogMaker;
import com.zyq.easypermission.EasyPermissionHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class MainNormalActivity extends BaseFramentActivity implements View.OnClickListener {
    private View tab_1,tab_2,tab_3,tab_4;
    private ImageView iv_icon1,iv_icon2,iv_icon3,iv_icon4;
    private TextView tv_name1,tv_name2,tv_name3,tv_name4;
    /**
     * Filled once in onCreate; each fragment instance is reused for the activity's lifetime, so
     * switching tabs hides fragments rather than replacing them.
     */
    private HashMap<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();
    private int fragmentContentId = R.id.fl_container;
    public static final int PAGE_TAB1 = 0;
    public static final int PAGE_TAB2 = 1;
    public static final int PAGE_TAB3 = 2;
    /**
     * The fourth tab's key is 4, not 3.
     */
    public static final int PAGE_TAB4 = 4;
    /**
     * Always holds the key of the fragment now shown; changeTab updates it and doTabImageViewShow
     * reads it.
     */
    private int currentTab = PAGE_TAB1;
    private SharedPreferencesSettings sps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null keeps the fragment manager from restoring fragments saved by an earlier
        // instance, so the fresh instances created below are the only ones added.
        super.onCreate(null);
        setContentView(R.layout.activity_normal_main);
        ZZApplication.getInstance().addActivity(this);
        sps = new SharedPreferencesSettings(this);

        // The keys are 0, 1, 2 and 4, matching PAGE_TAB1 to PAGE_TAB4; a page with no entry here
        // would make changeTab fail on a null fragment.
        fragments.put(PAGE_TAB1, new TextNew2025Fragment());
        fragments.put(PAGE_TAB2, new AudioMainFragment());
        fragments.put(PAGE_TAB3, new MoreNewFragment());
        fragments.put(PAGE_TAB4, new MeDouDianFragment());

        tab_1 = findViewById(R.id.tab_1);
        tab_1.setOnClickListener(this);
        iv_icon1 = (ImageView) tab_1.findViewById(R.id.iv_icon);
        tv_name1 = (TextView) tab_1.findViewById(R.id.tv_name);
        tv_name1.setText(R.string.tab_normal1);

        tab_2 = findViewById(R.id.tab_2);
        tab_2.setOnClickListener(this);
        iv_icon2 = (ImageView) tab_2.findViewById(R.id.iv_icon);
        tv_name2 = (TextView) tab_2.findViewById(R.id.tv_name);
        tv_name2.setText(R.string.tab_normal2);

        tab_3 = findViewById(R.id.tab_3);
        tab_3.setOnClickListener(this);
        iv_icon3 = (ImageView) tab_3.findViewById(R.id.iv_icon);
        tv_name3 = (TextView) tab_3.findViewById(R.id.tv_name);
        tv_name3.setText(R.string.tab_normal3);

        tab_4 = findViewById(R.id.tab_4);
        tab_4.setOnClickListener(this);
        iv_icon4 = (ImageView) tab_4.findViewById(R.id.iv_icon);
        tv_name4 = (TextView) tab_4.findViewById(R.id.tv_name);
        tv_name4.setText(R.string.tab_normal4);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // This add is what shows the first page, because changeTab(currentTab) returns at once
        // when the page is already current.
        fragmentTransaction.add(fragmentContentId, fragments.get(currentTab));// 第一次默认第一个页面
        changeTab(currentTab);
        fragmentTransaction.commit();
        // Paints the selected state for PAGE_TAB1 before any click.
        doTabImageViewShow();
    }

    public void doUpdateVersion(){
    }

    /**
     * Highlights only the tab whose constant equals currentTab and greys the other three; a value
     * outside the four constants changes nothing.
     */
    public void doTabImageViewShow(){
        if(currentTab == PAGE_TAB1 ){
            iv_icon1.setImageResource(R.drawable.tab_main1_s);
            tv_name1.setTextColor(getResources().getColor(R.color.color_tab_selected));

            iv_icon2.setImageResource(R.drawable.tab_main2_n);
            tv_name2.setTextColor(getResources().getColor(R.color.color_CACACA));

            iv_icon3.setImageResource(R.drawable.tab_main3_n);
            tv_name3.setTextColor(getResources().getColor(R.color.color_CACACA));

            iv_icon4.setImageResource(R.drawable.tab_main5_n);
            tv_name4.setTextColor(getResources().getColor(R.color.color_CACACA));
        }else if(currentTab == PAGE_TAB2 ){
            iv_icon1.setImageResource(R.drawable.tab_main1_n);
            tv_name1.setTextColor(getResources().getColor(R.color.color_CACACA));

            iv_icon2.setImageResource(R.drawable.tab_main2_s);
            tv_name2.setTextColor(getResources().getColor(R.color.color_tab_selected));

            iv_icon3.setImageResource(R.drawable.tab_main3_n);
            tv_name3.setTextColor(getResources().getColor(R.color.color_CACACA));

            iv_icon4.setImageResource(R.drawable.tab_main5_n);
            tv_name4.setTextColor(getResources().getColor(R.color.color_CACACA));
        }else if(currentTab == PAGE_TAB3 ){
            iv_icon1.setImageResource(R.drawable.tab_main1_n);
            tv_name1.setTextColor(getResources().getColor(R.color.color_CACACA));

            iv_icon2.setImageResource(R.drawable.tab_main2_n);
            tv_name2.setTextColor(getResources().getColor(R.color.color_CACACA));

            iv_icon3.setImageResource(R.drawable.tab_main3_s);
            tv_name3.setTextColor(getResources().getColor(R.color.color_tab_selected));

            iv_icon4.setImageResource(R.drawable.tab_main5_n);
            tv_name4.setTextColor(getResources().getColor(R.color.color_CACACA));
        }else if(currentTab == PAGE_TAB4 ){
            iv_icon1.setImageResource(R.drawable.tab_main1_n);
            tv_name1.setTextColor(getResources().getColor(R.color.color_CACACA));

            iv_icon2.setImageResource(R.drawable.tab_main2_n);
            tv_name2.setTextColor(getResources().getColor(R.color.color_CACACA));

            iv_icon3.setImageResource(R.drawable.tab_main3_n);
            tv_name3.setTextColor(getResources().getColor(R.color.color_CACACA));

            iv_icon4.setImageResource(R.drawable.tab_main5_s);
            tv_name4.setTextColor(getResources().getColor(R.color.color_tab_selected));
        }
    }

    @Override
    public void onClick(View view) {
        // changeTab must run first, because doTabImageViewShow reads the currentTab value that
        // changeTab sets.
        switch (view.getId()) {
            case R.id.tab_1:
                changeTab(PAGE_TAB1);
                doTabImageViewShow();
                break;
            case R.id.tab_2:
                changeTab(PAGE_TAB2);
                doTabImageViewShow();
                break;
            case R.id.tab_3:
                changeTab(PAGE_TAB3);
                doTabImageViewShow();
                break;
            case R.id.tab_4:
                changeTab(PAGE_TAB4);
                doTabImageViewShow();
                break;
        }
    }
    /**
     * Example: on the first switch from PAGE_TAB1 to PAGE_TAB4, the key-4 fragment is added, the
     * key-0 fragment is hidden, the key-4 fragment is shown and currentTab becomes 4. A later
     * switch back only hides and shows.
     */
    private void changeTab(int page) {
        if (currentTab == page) {
            return;
        }
        Fragment fragment = fragments.get(page);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (!fragment.isAdded()) {
            fragmentTransaction.add(fragmentContentId, fragment);
        }
        fragmentTransaction.hide(fragments.get(currentTab));
        fragmentTransaction.show(fragments.get(page));
        // Set before the finishing check, so it changes even when the transaction below is never
        // committed.
        currentTab = page;

        if (isFinishing()) {
            return;
        } else {
            // commitAllowingStateLoss lets the switch go through after the state has been saved,
            // instead of throwing.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    public void doTokenLogin() {
        // Requests the user profile; doInBackground answers this code with getUserData, which
        // takes no arguments here.
        request(SealHttpAction.REQUEST_CODE_USER_INFO);
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode){
            case SealHttpAction.REQUEST_CODE_USER_INFO:
                return action.getUserData();

            default:
                break;

        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // The progress dialog is dismissed on every reply, including null ones.
        DialogMaker.dismissProgressDialog();
        if  (result == null){
            return;
        }
        switch (requestCode){

            case SealHttpAction.REQUEST_CODE_USER_INFO:
                try{
                    String response = (String) result;
                    JSONObject object = new JSONObject(response);
                    // optString gives "" for a missing code, so such a reply is skipped. Any code
                    // other than "200" is ignored silently and the stored values stay as they
                    // were.
                    if("200".equals(object.optString("code"))){
                        JSONObject data = object.getJSONObject("data");
                        // data, token and userInfo are required: if one is missing, the exception
                        // is caught and nothing is written.
                        String token = data.getString("token");
                        JSONObject userInfo = data.getJSONObject("userInfo");
                        String userCode = userInfo.optString("userCode");
                        String userPhone = userInfo.optString("userPhone");
                        String userName = userInfo.optString("userName");
                        String userUrl = userInfo.optString("userUrl");
                        String vipState = userInfo.optString("vipState");
                        String vipTime = userInfo.optString("vipTime");
                        String vipDay = userInfo.optString("vipDay");
                        String gender = userInfo.optString("gender");

                        String birthDay = userInfo.optString("birthDay");
                        // A userName that arrives as the text "null" or as empty is stored as "";
                        // the other optString fields are stored as received.
                        if (userName.equals("null") || userName == null || TextUtils.isEmpty(userName)) {
                            userName = "";
                        }
                        // Overwrites the session saved at login with the server's current values,
                        // and this runs on every qualifying resume.
                        sps.setPreferenceValue("tokenid",token);
                        sps.setPreferenceValue("userCode",userCode);
                        sps.setPreferenceValue("userPhone",userPhone);
                        sps.setPreferenceValue("userName",userName);
                        sps.setPreferenceValue("userUrl",userUrl);
                        sps.setPreferenceValue("vipState",vipState);
                        sps.setPreferenceValue("vipTime",vipTime);
                        sps.setPreferenceValue("vipDay",vipDay);
                        sps.setPreferenceValue("gender",gender);
                        sps.setPreferenceValue("birthDay",birthDay);


                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;


        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // A failed request only dismisses the dialog; the stored preferences are left unchanged.
        DialogMaker.dismissProgressDialog();
    }

    /**
     * Time of the last back press that showed the hint. Example: a press at 10000 ms shows the
     * hint and stores 10000; a press at 11500 ms is 1500 ms later, not above 2000, so finishAll
     * runs.
     */
    private long mExitTime;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            // Two presses within 2000 ms finish all activities. mExitTime starts at 0, so the first
            // press always shows the hint.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, getString(R.string.quit_again), Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                ZZApplication.getInstance().finishAll();
            }
            // Returning true consumes every back press, so the default back handling never
            // finishes just this activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        doUpdateVersion();

        // Both tokenid and userPhone must be non-empty; if either is missing, no request is made.
        String tokeId = sps.getPreferenceValue("tokenid","");
        String userPhone = sps.getPreferenceValue("userPhone","");
        if(!TextUtils.isEmpty(tokeId) && !TextUtils.isEmpty(userPhone)){
            doTokenLogin();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1001 goes to EasyPermissionHelper; this check and the one below are
        // independent.
        if (requestCode == 1001) {
            EasyPermissionHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == 0 || requestCode == 1) {
            // Codes 0 and 1 go to the fragment under PAGE_TAB1, the TextNew2025Fragment, whichever
            // tab is visible.
            fragments.get(PAGE_TAB1).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards permission results, together with this activity, to EasyPermissionHelper after
        // the superclass has handled them.
        EasyPermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
