/*
 * Account tab offering links to password change, member cards, coupons and orders, plus a
 * login/logout button. Every entry is gated by UserManager.checkLogin, and the button text is
 * updated on each resume and after logout. onCreate opens the login screen when no user is logged
 * in, but the tab is still built.
 */
package com.brivezo.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brivezo.app.ActivityController;
import com.brivezo.app.FragmentBase;
import com.brivezo.app.MovieApp;
import com.brivezo.app.TitleLayout;
import com.brivezo.core.UserManager;
import com.brivezo.dialog.DialogUtil;
import com.brivezo.ui.ActivityChangePassword;
import com.brivezo.ui.ActivityCouponManager;
import com.brivezo.ui.ActivityCtrl;
import com.brivezo.ui.ActivityMemberCards;
import com.brivezo.ui.ActivityProductOrderManager;
import com.brivezo.ui.ActivityTicketOrderManager;

public class FragmentTabAccount extends FragmentBase implements View.OnClickListener {

    private TitleLayout titleLayout;
    private View couponEntry;
    private Button loginButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The login screen is opened on create only; the fragment still builds its views either
        // way.
        if (!UserManager.isLogin()) {
            ActivityController.gotoActivityLogin(mContext);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_tab_account, container, false);

        initViews(contentView);

        return contentView;
    }

    private void initViews(View contentView) {
        contentView.findViewById(R.id.btn_change_password).setOnClickListener(this);
        contentView.findViewById(R.id.btn_mem_card).setOnClickListener(this);
        contentView.findViewById(R.id.btn_ticket_order).setOnClickListener(this);
        contentView.findViewById(R.id.btn_product_order).setOnClickListener(this);
        // 隐藏卖品订单入口
        contentView.findViewById(R.id.btn_product_order).setVisibility(View.GONE);
        // 标题栏
        titleLayout = (TitleLayout) contentView.findViewById(R.id.title_layout);
        titleLayout.hideBackButton();
        titleLayout.setTitle("我的账户");
        // 优惠券入口
        couponEntry = contentView.findViewById(R.id.btn_coupon);
        couponEntry.setOnClickListener(this);
        // The coupon entry is shown only when coupons are supported.
        if (MovieApp.sSupportCoupon) {
            couponEntry.setVisibility(View.VISIBLE);
        } else {
            couponEntry.setVisibility(View.GONE);
        }
        // 注销/登录
        loginButton = (Button) contentView.findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Updating on every resume keeps the text right after returning from the login screen.
        updateLoginButton();
    }

    /**
     * Shows the logout text when a user is logged in and the login text otherwise; also called
     * right after logout.
     */
    final void updateLoginButton() {
        if (UserManager.isLogin()) {
            loginButton.setText("退出登录");
        } else {
            loginButton.setText("登录");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_change_password:
                // 修改密码
                if (UserManager.checkLogin(mContext)) {
                    ActivityCtrl.gotoSimple(mContext, ActivityChangePassword.class);
                }
                break;
            case R.id.btn_mem_card:
                // 会员卡
                if (UserManager.checkLogin(mContext)) {
                    ActivityCtrl.gotoSimple(mContext, ActivityMemberCards.class);
                }

                break;
            case R.id.btn_coupon:
                // 优惠券
                if (UserManager.checkLogin(mContext)) {
                    ActivityCtrl.gotoSimple(mContext, ActivityCouponManager.class);
                }

                break;
            case R.id.btn_ticket_order:
                // 影票订单
                if (UserManager.checkLogin(mContext)) {
                    ActivityCtrl.gotoSimple(mContext, ActivityTicketOrderManager.class);
                }

                break;
            case R.id.btn_product_order:
                // 卖品订单
                if (UserManager.checkLogin(mContext)) {
                    ActivityCtrl.gotoSimple(mContext, ActivityProductOrderManager.class);
                }

                break;
            case R.id.btn_login:
                // With a logged-in user this asks for confirmation before logging out.
                if (UserManager.checkLogin(mContext)) {
                    // 退出登录
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // After logout the button text is refreshed here, because onResume
                            // does not run when a dialog closes.
                            UserManager.doLogout(mContext, true);
                            updateLoginButton();
                            toastShort("退出成功");
                        }
                    };
                    // The cancel button passes a null listener, so cancelling does nothing.
                    DialogUtil.showDialog(mContext, "确定要退出登录吗？", "确定", listener, "取消", null);
                }
                break;

            default:
                break;
        }
    }
}
