/*
 * Stand-in for the Umeng update SDK's UmengUpdateListener.
 * status: 0 has update, 1 no update, 2 no wifi, 3 timeout.
 */
package com.umeng.update;

public interface UmengUpdateListener {

	void onUpdateReturned(int status, UpdateResponse response);
}
