/*
 * Hosts the main screen. A bottom tab bar with four indicators switches one content container
 * between the movie, cinema, privilege and account fragments, each created on first selection and
 * then reused. Intent extras read in onResume can open a given tab, including a product tab with
 * no indicator, or forward to another activity with a bundle of data; each handled extra is
 * removed. On start it sends the user to city selection when no city is chosen and asks the Umeng
 * update agent to check for updates. An available update needs external-storage permission first,
 * and a refused permission or a missing network ignores the update and closes this activity.
 */
package com.brivezo.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.brivezo.app.HomepagerActivity;
import com.brivezo.app.MovieApp;
import com.brivezo.core.PermissionManager;
import com.brivezo.dialog.BrivezoAlertDialog;
import com.brivezo.hengdian.weight.BottomTabLayout;
import com.brivezo.hengdian.weight.BottomTabLayout.OnTabChangeListener;
import com.brivezo.net.core.NetworkManager;
import com.brivezo.ui.fragment.FragmentTabAccount;
import com.brivezo.ui.fragment.FragmentTabCinemas;
import com.brivezo.ui.fragment.FragmentTabMovie;
import com.brivezo.ui.fragment.FragmentTabPrivilege;
import com.brivezo.ui.fragment.FragmentTabProduct;
import com.brivezo.util.Progress;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 主ACTIVITY
 */
public class ActivityHomepager extends HomepagerActivity implements OnTabChangeListener {
    /**
     * Keys read in onResume: EXTRA_SHOW_TAB holds a Tab, EXTRA_FORWARD_ACTIVITY an Activity class
     * and EXTRA_DATA an optional Bundle for that activity.
     */
    public static final String EXTRA_FORWARD_ACTIVITY = "extra_forward_activity";
    public static final String EXTRA_DATA = "extra_data";
    public static final String EXTRA_SHOW_TAB = "extra_show_tab";

    /**
     * Left package-visible because the ViewBinder assigns it directly; it stays null until
     * ButterKnife.bind runs in onCreate.
     */
    @Bind(R.id.rlv_tab_main)
    BottomTabLayout tabLayout;

    private FragmentManager fragmentManager;

    /**
     * Each tab fragment is created on its first selection and kept for reuse; product has no field
     * and is built fresh every time it is shown.
     */
    private FragmentTabMovie movieTab;
    private FragmentTabCinemas cinemasTab;
    private FragmentTabAccount accountTab;
    private FragmentTabPrivilege privilegeTab;

    /**
     * The tab last passed to switchTab; onResume compares against it so the fragment already
     * showing is not replaced again.
     */
    private ActivityHomepager.Tab currentTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_tab_main);

        // Must run before initFragments, because initTabIndicators uses tabLayout.
        ButterKnife.bind(this);

        initFragments();

        // 如果还未选择城市，则打开该界面去选择
        if (!MovieApp.isSelectedCity()) {
            // Opens city selection on top of this screen, which still finishes its own setup
            // below.
            ActivityCtrl.gotoSimple(mContext, ActivityChooseCity.class);
        }
        // The listeners are installed before update() starts the check, so its result reaches
        // onUpdateReturned.
        initUpdateAgent();
        UmengUpdateAgent.update(this);
    }

    private void initUpdateAgent() {
        UmengUpdateAgent.setDeltaUpdate(true);//开启增量更新
        // With auto popup off, the update dialog appears only from onUpdateReturned, after the
        // storage permission check.
        UmengUpdateAgent.setUpdateAutoPopup(false);

        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                Log.d(TAG, "onUpdateReturned: ");
                // Kept in a field so the permission result and the download listener can later
                // start or ignore this same update.
                updateResponse = updateInfo;
                switch (updateStatus) {
                    case 0: // has update
                        Log.d(TAG, "onUpdateReturned: Yes");
                        // With storage permission the dialog shows at once. Otherwise permission
                        // is requested with code 7, and onRequestPermissionsResult turns the
                        // answer into a download or an ignored update and a closed activity.
                        if (PermissionManager.hasSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
                        } else {
                            // When the system asks for a rationale, a non-cancelable dialog
                            // explains the request first, and its only button makes the same
                            // request.
                            if (PermissionManager.shouldRationale(ActivityHomepager.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                BrivezoAlertDialog.Builder builder = new BrivezoAlertDialog.Builder(mContext);
                                builder.setMessage("我们将请求使用外部存储来保存下载的更新");
                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        PermissionManager.requestPermission(ActivityHomepager.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 7);
                                    }
                                });
                                Dialog dialog = builder.create();
                                dialog.setCancelable(false);
                                dialog.show();
                            } else {
                                PermissionManager.requestPermission(ActivityHomepager.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 7);
                            }
                        }
                        break;
                    case 1: // has no update
                        Log.d(TAG, "onUpdateReturned: NO");
                        break;
                    case 2: // none wifi
                        Log.d(TAG, "onUpdateReturned: NoneWifi");
                        break;
                    case 3: // time out
                        Log.d(TAG, "onUpdateReturned: Time out");

                        break;
                }
            }
        });
        UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {

            @Override
            public void onClick(int status) {
                switch (status) {
                    default:
                        break;
                }
            }
        });

        UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {
            @Override
            public void OnDownloadStart() {
                Toast.makeText(mContext, "正在为你下载更新,请稍后...", Toast.LENGTH_SHORT).show();
                Toast.makeText(mContext, "请不要取消下载，取消会导致程序退出", Toast.LENGTH_SHORT).show();
                // Checks the network when the download begins. With a connection, a non-cancelable
                // progress covers the download until OnDownloadEnd. Without one, the stored update
                // is ignored and createFinishIntent closes this activity; if no update was stored,
                // nothing more happens.
                boolean isNetAvailable = NetworkManager.isNetworkAvailable(mContext);
                if (isNetAvailable) {
                    Progress.showProgress(mContext, "正在为你下载更新,请稍后...").setCancelable(false);
                } else {
                    Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
                    if (updateResponse != null) {
                        UmengUpdateAgent.ignoreUpdate(mContext, updateResponse);
                        startActivity(createFinishIntent(mContext, true));
                    }
                }
            }

            @Override
            public void OnDownloadUpdate(int percent) {

            }

            @Override
            public void OnDownloadEnd(int result, String file) {
                Log.d(TAG, "OnDownloadEnd: progress->" + result + " path->" + file);
                // result is treated as a percentage: below 100 finishes this activity, and 100 or
                // more dismisses the progress shown at download start.
                if (result < 100) {
                    finish();
                } else if (result >= 100) {
                    Progress.dismissProgress();
                    Toast.makeText(mContext, "下载更新成功！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Null until the first update check returns; the code 7 permission result and the no-network
     * download path both read it.
     */
    UpdateResponse updateResponse;

    private void initFragments() {
        fragmentManager = getSupportFragmentManager();

        // Shows the movie tab first so the container is not empty, then sets up the tab bar.
        if (movieTab == null) {
            movieTab = new FragmentTabMovie();
        }

        switchTab(movieTab, Tab.movie);

        initTabIndicators();
    }

    public void initTabIndicators() {

        // The icons and labels are listed by index, and onTabChange maps indexes 0 to 3 to the
        // movie, cinema, privilege and account fragments in that order, so both lists have to keep
        // that order.
        tabLayout.setTabIndicatorIcons(R.drawable.lay_main_movie, R.drawable.lay_main_mall, R.drawable.lay_main_activity, R.drawable.lay_main_account);
        tabLayout.setTabIndicatorLabels("影片", "影城", "活动", "我的");
        tabLayout.setLabelColorStateList(getResources().getColorStateList(R.color.colorPrimary));
        tabLayout.setOnTabChangeListener(this);
        tabLayout.setup();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Reached through createFinishIntent: CLEAR_TOP with SINGLE_TOP delivers the intent to
        // this running instance, and a true finish_key closes it.
        if (intent != null && intent.getBooleanExtra("finish_key", false)) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 显示指定的TAB,或转向其他ACTIVITY
        Intent intent = getIntent();
        if (intent != null) {
            // 显示指定的TAB
            if (intent.hasExtra(EXTRA_SHOW_TAB)) {
                // The cast works because Tab, as an enum, is Serializable.
                Tab tab = (Tab) intent.getSerializableExtra(EXTRA_SHOW_TAB);
                // replace keeps only the shown fragment, so a tab with an indicator is shown as
                // its indicator shows it (onTabChange makes or reuses its fragment); the product
                // tab, which has no indicator, gets a new FragmentTabProduct.
                if (tab == Tab.product) {
                    switchTab(new FragmentTabProduct(), tab);
                } else {
                    tabLayout.selectTab(tab.ordinal());
                    // selectTab skips the indicator already selected, e.g. under the product tab
                    if (currentTab != tab) {
                        onTabChange(null, tab.ordinal());
                    }
                }

                // Removed after use so a later onResume, e.g. after returning from another
                // activity, does not switch tabs again.
                intent.removeExtra(EXTRA_SHOW_TAB);
            }

            // 显示指定的Activity
            if (intent.hasExtra(EXTRA_FORWARD_ACTIVITY)) {
                // Unchecked cast: the extra is expected to hold the Class of an Activity.
                Class<? extends Activity> forwardActivity = (Class<? extends Activity>) intent.getSerializableExtra(EXTRA_FORWARD_ACTIVITY);
                Bundle data = intent.getBundleExtra(EXTRA_DATA);

                // Removed before the launch so coming back here does not open the same activity
                // again; EXTRA_DATA is read only together with this key.
                intent.removeExtra(EXTRA_FORWARD_ACTIVITY);

                Intent showActivity = new Intent(mContext, forwardActivity);
                if (data != null) {
                    showActivity.putExtras(data);
                }
                startActivity(showActivity);
            }
        }
    }

    private void switchTab(Fragment fragment, Tab tab) {
        // replace removes whatever fragment is in the container and adds this one tagged with
        // tab.value. commit is scheduled rather than run at once, but currentTab is updated
        // immediately.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_tab_content, fragment, tab.value)
                .commit();

        currentTab = tab;
    }

    @Override
    public void onTabChange(View selectedView, int currentSelectIndex) {
        // An index outside 0 to 3 matches no case and changes nothing.
        switch (currentSelectIndex) {
            case 0:
                if (movieTab == null) {
                    movieTab = new FragmentTabMovie();
                }
                switchTab(movieTab, Tab.movie);
                break;
            case 1:
                if (cinemasTab == null) {
                    cinemasTab = new FragmentTabCinemas();
                }
                switchTab(cinemasTab, Tab.cinema);
                break;
            case 2:
                if (privilegeTab == null) {
                    privilegeTab = new FragmentTabPrivilege();
                }
                switchTab(privilegeTab, Tab.privilege);
                break;
            case 3:
                if (accountTab == null) {
                    accountTab = new FragmentTabAccount();
                }
                switchTab(accountTab, Tab.account);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 7 is the single storage permission requested from onUpdateReturned, so
            // grantResults[0] is its answer; other codes go to the superclass.
            case 7:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    UmengUpdateAgent.startDownload(mContext, updateResponse);
                } else {
                    Toast.makeText(mContext, "您拒绝了应用访问外部存储的权限，你将没有权限下载更新。。。", Toast.LENGTH_LONG).show();
                    // A refusal ignores the update and sends createFinishIntent with true, which
                    // onNewIntent turns into finish().
                    UmengUpdateAgent.ignoreUpdate(mContext, updateResponse);
                    startActivity(createFinishIntent(mContext, true));
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * CLEAR_TOP removes activities above an existing instance and SINGLE_TOP reuses it, so the
     * extra arrives in onNewIntent. finishApp true makes that call finish the activity; false
     * leaves it open.
     */
    public static Intent createFinishIntent(Context context, boolean finishApp) {
        Intent intent = new Intent();
        intent.setClass(context, ActivityHomepager.class);
        intent.putExtra("finish_key", finishApp);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * Order matters: onResume uses ordinals 0 to 3 as tab-bar indexes, so product, which has no
     * indicator, must stay last.
     */
    public enum Tab {
        movie("movie"), cinema("cinema"), privilege("privilege"), account("account"), product("product");

        final String value;// fragment tag

        Tab(String value) {
            this.value = value;
        }
    }
}
