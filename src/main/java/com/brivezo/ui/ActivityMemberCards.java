/*
 * Lists the user's bound member cards in a pull-to-refresh list. onResume loads only when the
 * adapter holds nothing or MovieApp.sRefreshMembercardList is set, and clears the flag before
 * loading; a pull also reloads. Both routes run loadBindedCards, which ends the refresh and shows
 * the empty layout when no cards are held. Tapping a row opens that card's detail, and the bind
 * layout opens the bind screen.
 */
package com.brivezo.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.brivezo.adapter.AdapterMemberCard;
import com.brivezo.app.ActivityBaseCommonTitle;
import com.brivezo.app.MovieApp;
import com.brivezo.improver.prl.IOnRefreshListener;
import com.brivezo.improver.prl.PRListView;
import com.brivezo.model.MemberCard;
import com.brivezo.net.query.Query;
import com.brivezo.net.result.HttpResult;
import com.brivezo.net.wrapper.SimpleRespondListener;

import java.util.List;

public class ActivityMemberCards extends ActivityBaseCommonTitle implements 
	View.OnClickListener, AdapterView.OnItemClickListener, IOnRefreshListener {
		
	PRListView cardListView;
	AdapterMemberCard cardAdapter;
	
	LinearLayout emptyLayout;
	
	private LinearLayout bindLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_cards);
		this.cardAdapter = new AdapterMemberCard(mContext);
		initViews();
		// Registered and then hidden right away, so binding is offered through bindLayout; this
		// handler would also finish the list screen.
		layTitleBar.displayActionButton("绑定会员卡", new View.OnClickListener() {
			public void onClick(View v) {
				ActivityCtrl.gotoSimple(mContext, ActivityMemberCardBind.class);
				finish();
			}
		});
		
		layTitleBar.hideActionButton();
	}

	private void initViews() {
		cardListView = (PRListView) findViewById(R.id.list_refreshable_ticket);
		cardListView.setAdapter(cardAdapter);
		cardListView.setLoadingTip("正在查询绑定的会员卡，请稍候...");
		cardListView.setNoDataTip("亲，还没查询到绑定的会员卡\n请您下拉刷新试试吧～");
		cardListView.setOnItemClickListener(this);
		cardListView.setIOnRefreshListener(this);
		
		emptyLayout = (LinearLayout) findViewById(R.id.layout_empty);
		// Stays hidden until a load finishes, so the empty message does not show while the first
		// request runs.
		emptyLayout.setVisibility(View.GONE);
		
		bindLayout = (LinearLayout) findViewById(R.id.layout_bind_new_card);
		bindLayout.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Example: returning from an unbind with cards still listed reloads because the flag is
		// true, while a plain return with cards listed keeps the current list without a request.
		if (cardAdapter.isEmpty() || MovieApp.sRefreshMembercardList) {
			MovieApp.sRefreshMembercardList = false;
			emptyLayout.setVisibility(View.GONE);
			cardListView.showLoadingProgress();
			loadBindedCards();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row positions count the list's header views, so they are subtracted first; with one
		// header, the row at position 1 opens card 0.
		ActivityCtrl.gotoMemberCard(mContext, cardAdapter.getItem(position - cardListView.getHeaderViewsCount()));
	}

	private void loadBindedCards(){
		Query.MemberQuery.queryBindedCards(mContext, new SimpleRespondListener<List<MemberCard>>() {
			@Override
			public void onSuccess(List<MemberCard> data) {
				// Called in both callbacks so the pull indicator and loading tip stop either way.
				cardListView.onRefreshComplete();
				// The server's list replaces the cards held, so a refresh shows each card once.
				cardAdapter.setListData(data);
				emptyLayout.setVisibility(cardAdapter.isEmpty()? View.VISIBLE : View.GONE);
			}
			
			@Override
			public void onFailure(int errorCode, String errorMsg,
					HttpResult result) {
				cardListView.onRefreshComplete();
				// A failure keeps any cards already held; the empty layout shows only if there are
				// none.
				emptyLayout.setVisibility(cardAdapter.isEmpty()? View.VISIBLE : View.GONE);
				toastShort(errorMsg);
			}
		});
	}
	
	@Override
	public void onRefresh() {
		loadBindedCards();
	}

	@Override
	public void loadMore() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_bind_new_card:
			// Unlike the title-bar handler, the list stays open; on return, onResume reloads only
			// if the list is empty or the flag is set.
			ActivityCtrl.gotoSimple(mContext, ActivityMemberCardBind.class);
			break;
		default:
			break;
		}
	}
}
