package com.brivezo.net.query;

import android.os.Bundle;

/**
 * 查询回调：开始与结束都在主线程。结束时的结果在 Wrapper 中，errorCode 为 0 表示成功。
 */
public interface IQueryListener<T> {

	void onQueryStart(Bundle param);

	void onQueryEnd(Wrapper wrapper, Bundle param);
}
