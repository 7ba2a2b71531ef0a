/*
 * Reuses the cinema list under another title and sends each cinema tap straight to that cinema's
 * products, without asking the host's intercept.
 */
package com.brivezo.ui.fragment;

import com.brivezo.model.Cinema;
import com.brivezo.ui.ActivityCtrl;

public class FragmentTabProduct extends FragmentTabCinemas
{
	public FragmentTabProduct()
	{
		super();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		layTitleBar.setTitle("卖品");
	}
	
	@Override
	public void onClickCinema(Cinema cinema)
	{
		ActivityCtrl.gotoCinemaProducts(mContext, cinema);
	}
}
