/*
 * Splash screen that gets phone-state and external-storage permissions, then moves on to the home
 * screen after 1500 ms. Configurators are set up first. When both permissions are already held,
 * location starts and the delayed hand-off is scheduled at once. Otherwise the permissions are
 * requested with code 8, after a non-cancelable explanation dialog when the system asks for a
 * rationale. The permission callback schedules the same hand-off, and a refused storage permission
 * leads to a rebuilt image loader configuration with a memory cache. The back key is swallowed
 * while this screen shows.
 */
package com.brivezo.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import com.brivezo.app.ActivityBase;
import com.brivezo.app.ActivityController;
import com.brivezo.app.MovieApp;
import com.brivezo.core.Configurators;
import com.brivezo.core.PermissionManager;
import com.brivezo.dialog.BrivezoAlertDialog;
import com.brivezo.lib.map.MapLocationManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.brivezo.util.ToastUtil;

/**
 * 加载界面
 * 
 */
public class ActivityLoading extends ActivityBase {
	/**
	 * Order matters: indexes 0 and 1 are each checked for a rationale, while the result loop finds
	 * storage by name.
	 */
	static final String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	private Handler handler = new Handler();
	private boolean firstRun = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ac_loading);

		Configurators.init(this);
		if (!PermissionManager.hasSelfPermission(mContext, permissions)) {
			if (PermissionManager.shouldRationale(this, permissions[0]) || PermissionManager.shouldRationale(this, permissions[1])) {
				BrivezoAlertDialog.Builder builder = new BrivezoAlertDialog.Builder(mContext);
				builder.setTitle("存储和电话权限");
				builder.setMessage("我们将访问外部存储来提升应用性能，并将收集您的手机型号和系统版本来统计数据，这都需要您的授权");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						PermissionManager.requestPermission(ActivityLoading.this, permissions, 8);
					}
				});
				builder.setCancelable(false);
				Dialog dialog = builder.create();
				dialog.show();
			} else {
				PermissionManager.requestPermission(this, permissions, 8);
			}

		} else {
			// Location starts only on this path, where the permissions were already held; the
			// permission-result path goes straight to startActivityNext.
			MapLocationManager.getInstance(this).startGPSLocate(this); // 开始定位
			startActivityNext();
		}
	}

	private void startActivityNext() { //开始主页面
		Log.d("ActivityLoading", "startActivityNext: start");
		// Waits 1500 ms on the handler made with this activity before leaving the splash; each
		// call posts its own run.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				performActivityNext();
			}
		}, 1500);


	}

	protected void performActivityNext() {
		// Passes this activity's own launch extras on to the home screen, then finishes so back
		// does not return to the splash.
		ActivityController.returnHomepager(mContext, getIntent().getExtras());
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 屏蔽back键
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 5:
				startActivityNext();
				break;
			case 7:
				if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					initImageLoader();
				}
				startActivityNext();
			case 8:
				// Finds storage by name rather than position, since the results line up with the
				// permissions array sent with code 8. A refusal only costs a toast and the loader
				// rebuild; the app still goes on to the home screen.
				for (int i = 0; i < permissions.length; i++) {
					if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
							ToastUtil.showShort(mContext.getApplicationContext(), "你拒绝了访问外部存储的权限，这将导致一定的性能损失");
							initImageLoader();
						}
					}
				}
				Log.d("ActivityLoading", "onRequestPermissionsResult: group");
				startActivityNext();
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				startActivityNext();
				break;
		}
	}

	private void initImageLoader() { // 初始化图片加载器
		// Clears the singleton's current setup first so the configuration built below can be
		// applied with init.
		ImageLoader.getInstance().destroy();
		//设置缓存大小
		int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 6);
		//图片加载缓存的配置项
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory().resetViewBeforeLoading();//设置下载的图片是否缓存在内存中
		// 图片加载器的配置项
		ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(mContext);
		// Below-normal thread priority and LIFO order, so the most recently requested images load
		// first.
		configBuilder.threadPriority(Thread.NORM_PRIORITY - 2).//加载图片的线程优先级
				denyCacheImageMultipleSizesInMemory().//不在内存中缓存同一图片的多种尺寸
				tasksProcessingOrder(QueueProcessingType.LIFO).
				defaultDisplayImageOptions(builder.build()).
				memoryCacheSize(memoryCacheSize);

		if (Configurators.isDebuggable()) {
			configBuilder.writeDebugLogs();//打开日志
		}
		//复制显示是配置
		MovieApp.sDisplayOptionsForAdapter = builder.build();
		//初始化加载器
		ImageLoader.getInstance().init(configBuilder.build());
	}
}
