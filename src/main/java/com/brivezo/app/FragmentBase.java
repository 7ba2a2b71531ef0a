package com.brivezo.app;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.brivezo.core.Configurators;
import com.brivezo.util.ResourceUtil;
import com.brivezo.util.ToastUtil;

/**
 * Base fragment: mContext (the host activity, set in onAttach) and small helpers.
 */
public class FragmentBase extends Fragment {

	protected Context mContext;

	protected final String TAG = "ui." + this.getClass().getSimpleName();

	@Override
	public void onAttach(Context context) {
		// Set first: super calls onAttach(Activity), which subclasses override and which may use it.
		mContext = context;
		super.onAttach(context);
	}

	public void toastShort(String msg) {
		ToastUtil.showShort(mContext, msg);
	}

	public void toastShort(int msgId) {
		ToastUtil.showShort(mContext, msgId);
	}

	protected int getScreenWidth() {
		return Configurators.getScreenWidth(mContext);
	}

	protected int dp2px(int dp) {
		return ResourceUtil.dp2px(mContext, dp);
	}
}
