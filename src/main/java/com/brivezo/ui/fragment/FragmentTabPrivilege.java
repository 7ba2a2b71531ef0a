/*
 * Loads the activity list from HengDianQuery into a pull-to-refresh list and opens a tapped item
 * in a web view. ButterKnife binds the title bar and the list in onCreateView and unbinds them in
 * onDestroyView.
 */
package com.brivezo.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.brivezo.adapter.AdapterPrivilege;
import com.brivezo.adapter.AdapterPrivilege.OnPrivilegeItemClickListener;
import com.brivezo.app.FragmentBase;
import com.brivezo.app.TitleLayout;
import com.brivezo.hengdian.model.Privilege;
import com.brivezo.hengdian.query.HengDianQuery;
import com.brivezo.improver.prl.IOnRefreshListener;
import com.brivezo.improver.prl.ListViewHelper;
import com.brivezo.improver.prl.PRListView;
import com.brivezo.net.result.HttpResult;
import com.brivezo.net.wrapper.SimpleRespondListener;
import com.brivezo.ui.ActivityCtrl;

import java.util.List;

/**
 * 优惠政策
 */
public class FragmentTabPrivilege extends FragmentBase implements OnPrivilegeItemClickListener, IOnRefreshListener
{
	@Bind(R.id.lay_title_bar) TitleLayout titleLayout;
	@Bind(R.id.listview) PRListView listView;

	AdapterPrivilege adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// With no parent passed, the root view's layout parameters from the XML are not applied.
		View view = inflater.inflate(R.layout.ui_tab_privilege, null);
		// Binding must come before initViews, which uses the bound fields.
		ButterKnife.bind(this, view);
		initViews();
		return view;
	}
	
	private void initViews()
	{
		titleLayout.setTitle("活动");
		titleLayout.hideBackButton();
		
		adapter = new AdapterPrivilege(mContext);
		adapter.setPrivilegeItemClickListener(this);
		
		listView.setLoadingTip("正在获取活动信息...");
		listView.setNoDataTip("亲，还没获取到活动信息\n请您下拉刷新试试吧～");
		listView.setAdapter(adapter);
		listView.setIOnRefreshListener(this);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Unlike the cinema list, the activities reload on every resume, not only when the list is
		// empty.
		listView.showLoadingProgress();
		loadActivities();
	}
	
	private void loadActivities()
	{
		HengDianQuery.searchActivity(mContext, new SimpleRespondListener<List<Privilege>>()
		{
			@Override
			public void onSuccess(List<Privilege> data)
			{
				showActivities(data);
			}
			
			@Override
			public void onFailure(int errorCode, String error, HttpResult result)
			{
				showActivities(null);
			}
			
			private void showActivities(List<Privilege> list)
			{
				// A reply after onDestroyView finds the views unbound, and is dropped
				if (listView != null)
				{
					ListViewHelper.handleResult(mContext, listView, adapter, list);
				}
			}
		});
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		
		// Unbinding sets the bound views to null, which showActivities checks before it touches
		// the list.
		ButterKnife.unbind(this);
	}

	@Override
	public void onPrivilegeItemClick(Privilege privilege)
	{
		// The privilege id is appended to a fixed page address, and its title becomes the web
		// view's title.
		String url = "http://movie.cinema.example/movie/activie.jsp?activity_id=" + privilege.getId();
		ActivityCtrl.gotoWebView(mContext, privilege.getTitle(), url);
	}
	
	@Override
	public void onRefresh()
	{
		loadActivities();
	}
	
	@Override
	public void loadMore()
	{
		// no more data.
	}
}
