/*
 * Robolectric tests drive the app's start-up and home screen against the seeded cities: the
 * launcher start through the loading screen into the home pager, the city chooser (opened either
 * because no city is set yet or from the movie tab's city label), the movie tab's showing and
 * coming lists with the activity banner, and the activities tab with its web page. UI work runs on
 * Robolectric's main looper, so after each start or click the tests idle that looper before
 * reading views. Where a server reply is involved, they poll with waitFor. The private helpers
 * read lists through their adapters rather than through on-screen rows. The chosen city is read
 * back from MovieApp, and the last test shows it carries over to a second home screen.
 */
package com.brivezo.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivezo.AppTest;
import com.brivezo.app.ActivityWebView;
import com.brivezo.app.MovieApp;
import com.brivezo.hengdian.R;
import com.brivezo.hengdian.model.Privilege;
import com.brivezo.lib.map.MapLocationManager;
import com.brivezo.model.City;
import com.brivezo.model.movie.Movie;
import com.brivezo.ui.ActivityChooseCity;
import com.brivezo.ui.ActivityHomepager;
import com.brivezo.ui.ActivityLoading;
import com.brivezo.ui.fragment.FragmentComingMovie;
import com.brivezo.ui.fragment.FragmentShowingMovie;
import com.brivezo.ui.fragment.FragmentTabAccount;
import com.brivezo.ui.fragment.FragmentTabCinemas;
import com.brivezo.ui.fragment.FragmentTabMovie;
import com.brivezo.ui.fragment.FragmentTabPrivilege;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Start, choose city, movies tab, activities tab; then the city selection rules.
 * Seed: 金华 (5) shows 长安夜巡, 星河彼岸, 山海少年 and has activities 1, 2; 杭州 (3) shows 星河彼岸; 上海 (2) 山海少年.
 */
public class StartAndHomeTest extends AppTest {

	@Test
	public void launcherOpensHomeWithFourTabs() throws Exception {
		// A city and a login are seeded before the launcher start, which is the state in which
		// this test expects the loading screen to lead to home.
		selectCity("5", "金华");
		login();
		Activity loading = start(ActivityLoading.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		// The loading screen stays 1.5 s
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		// At 1400 ms, still short of the 1.5 s delay, nothing may have been started; the next 100
		// ms brings the total to 1500 and must trigger the start.
		assertNull(shadowOf(loading).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The intent the loading screen sent is used to start the home screen itself, so the home
		// that is checked is the one the launch path produced.
		ActivityHomepager home = start(ActivityHomepager.class, next(loading, ActivityHomepager.class));
		assertTrue(loading.isFinishing());

		ViewGroup tabs = (ViewGroup) home.findViewById(R.id.rlv_tab_main);
		// The labels, tags and types arrays below are indexed by the same tab position as these
		// four children.
		assertEquals(4, tabs.getChildCount());
		String[] labels = { "影片", "影城", "活动", "我的" };
		String[] tags = { "movie", "cinema", "privilege", "account" };
		Class<?>[] types = { FragmentTabMovie.class, FragmentTabCinemas.class, FragmentTabPrivilege.class, FragmentTabAccount.class };
		// Before any click, the movie tab is the fragment on show.
		assertTrue(fragment(home, "movie") instanceof FragmentTabMovie);
		// Indices 1, 2 and 3 are visited before 0, so the movie tab is checked again after being
		// left, not only in its first display.
		for (int i : new int[] { 1, 2, 3, 0 }) {
			View tab = tabs.getChildAt(i);
			assertEquals(labels[i], ((TextView) tab.findViewById(R.id.tvLabel)).getText().toString());
			tab.performClick();
			// Idling lets the fragment transaction commit; otherwise the lookup by tag could still
			// find the old fragment or none.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(tags[i], types[i].isInstance(fragment(home, tags[i])));
		}
		// The update check answered "no update": no dialog, no permission asked, home stays
		settle(200);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(home).getLastRequestedPermission());
		assertFalse(home.isFinishing());
	}

	@Test
	public void chooseCityOffersLocatedCityAndHomeFollows() throws Exception {
		locateIn("杭州市");
		ActivityController<ActivityHomepager> homeController = Robolectric.buildActivity(ActivityHomepager.class).setup();
		ActivityHomepager home = homeController.get();
		// No city yet: home opens the chooser
		ActivityChooseCity chooser = start(ActivityChooseCity.class, next(home, ActivityChooseCity.class));
		final ExpandableListView list = (ExpandableListView) chooser.findViewById(R.id.choose_city_listview);
		// The location fix arrives asynchronously, so the test waits for seven visible cells (the
		// located city plus six listed ones) with 杭州 first, although the geocoder reported 杭州市.
		waitFor("the located city", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cities(list).size() == 7 && "杭州".equals(cities(list).get(0).getCityName());
			}
		});
		assertEquals("[GPS定位城市, B, H, J, S]", groupTitles(list).toString());
		// 杭州 appears twice, first in the GPS group and again under H; B, H, J and S hold 北京, 杭州
		// and 湖州, 嘉兴 and 金华, and 上海.
		assertEquals("[杭州, 北京, 杭州, 湖州, 嘉兴, 金华, 上海]", cityNames(list));

		// Back before any city was chosen asks whether to leave
		chooser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(chooser.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// Group 0, cell 0 is the located city, whose id is expected to be 3.
		clickCity(list, 0, 0);
		assertTrue(chooser.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		assertEquals("3", MovieApp.getSelectedCityId());
		assertEquals("杭州", MovieApp.getSelectedCityName());

		// Pausing and resuming the same home is what lets it reload for the new city.
		homeController.pause().resume();
		waitForMovies(home, "杭州", "[星河彼岸]");
	}

	@Test
	public void movieTabShowsListsAndBanner() throws Exception {
		selectCity("5", "金华");
		ActivityHomepager home = start(ActivityHomepager.class, null);
		// The coming list is fetched once, before waiting, so each poll reads the same ListView.
		final ListView coming = listOf(movieChild(home, FragmentComingMovie.class), R.id.lv_save_data);
		waitForMovies(home, "金华", "[长安夜巡, 星河彼岸, 山海少年]");
		waitFor("coming movies", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(coming).size() == 2;
			}
		});
		assertEquals("[雾港来信, 冰原之上]", movieNames(coming));

		// The city's activities as banners; one opens the web page of its activity
		View banner = movieChild(home, FragmentShowingMovie.class).getView().findViewById(R.id.banner_layout);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// The pager is the banner layout's first child; 金华 has two activities, so two pages are
		// expected.
		ViewPager pager = (ViewPager) ((ViewGroup) banner).getChildAt(0);
		assertEquals(2, pager.getAdapter().getCount());
		// Idling lets the pager lay out its pages; without it the pager could have no child at
		// index 0 to click.
		shadowOf(Looper.getMainLooper()).idle();
		// The first page is expected to be activity 1, which the URL check below confirms.
		pager.getChildAt(0).findViewById(R.id.iv_banner).performClick();
		Intent web = next(home, ActivityWebView.class);
		assertEquals("周二会员日 全场半价", web.getStringExtra(ActivityWebView.EXTRA_TITLE));
		assertTrue(web.getStringExtra(ActivityWebView.EXTRA_URL).endsWith("activity_id=1"));
	}

	@Test
	public void activitiesTabListsCityActivitiesAndOpensOne() throws Exception {
		selectCity("3", "杭州");
		ActivityHomepager home = start(ActivityHomepager.class, null);
		// Left before its reply comes (a server that holds it): the reply finds no view, and is dropped
		ServerSocket holding = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		MovieApp.sServerBuyMember = "http://127.0.0.1:" + holding.getLocalPort() + "/member";
		((ViewGroup) home.findViewById(R.id.rlv_tab_main)).getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((ViewGroup) home.findViewById(R.id.rlv_tab_main)).getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Closing the socket ends the held request, and settle gives its outcome time to reach the
		// main thread while the activities tab is not on screen.
		holding.close();
		settle(300);
		// The app is pointed back at the test server before the activities tab is opened a second
		// time.
		pointAppAtServer();
		((ViewGroup) home.findViewById(R.id.rlv_tab_main)).getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final ListView list = listOf(fragment(home, "privilege"), R.id.listview);
		waitFor("activities", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// 杭州 has one activity, so a single row is awaited.
				return rows(list).size() == 1;
			}
		});
		Privilege privilege = (Privilege) rows(list).get(0);
		assertEquals("西湖影城观影季", privilege.getTitle());

		// A fresh row is built from the unwrapped adapter with no view to reuse, so the click
		// listener it binds is the one exercised.
		View row = unwrap(list).getView(0, null, list);
		row.findViewById(R.id.privilege_iv).performClick();
		Intent intent = next(home, ActivityWebView.class);
		assertEquals("西湖影城观影季", intent.getStringExtra(ActivityWebView.EXTRA_TITLE));
		String url = intent.getStringExtra(ActivityWebView.EXTRA_URL);
		assertTrue(url, url.endsWith("activity_id=3"));
		ActivityWebView page = start(ActivityWebView.class, intent);
		// The web page must load exactly the URL the intent carried.
		assertEquals(url, shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
	}

	/** Rules: the chooser's placeholder is no city; a choice is kept for later starts and the movie list follows it */
	@Test
	public void citySelectionPersistsAndHomeListFollows() throws Exception {
		selectCity("5", "金华");
		ActivityController<ActivityHomepager> homeController = Robolectric.buildActivity(ActivityHomepager.class).setup();
		ActivityHomepager home = homeController.get();
		// With a city already chosen, home must not start the chooser on its own.
		assertNull(shadowOf(home).getNextStartedActivity());
		waitForMovies(home, "金华", "[长安夜巡, 星河彼岸, 山海少年]");

		// The city label opens the chooser; nothing located: the placeholder is there and can't be chosen
		fragment(home, "movie").getView().findViewById(R.id.lay_city_select).performClick();
		ActivityChooseCity chooser = start(ActivityChooseCity.class, next(home, ActivityChooseCity.class));
		final ExpandableListView list = (ExpandableListView) chooser.findViewById(R.id.choose_city_listview);
		waitFor("cities", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cities(list).size() == 7;
			}
		});
		// With no location simulated, the GPS group holds a placeholder city whose id is "-1".
		assertEquals("-1", cities(list).get(0).getId());
		// Tapping the placeholder must leave the chooser open and the chosen city unchanged.
		clickCity(list, 0, 0);
		assertFalse(chooser.isFinishing());
		assertEquals("5", MovieApp.getSelectedCityId());

		// Group 4 is S, and its first cell is 上海, id 2.
		clickCity(list, 4, 0);
		assertTrue(chooser.isFinishing());
		homeController.pause().resume();
		waitForMovies(home, "上海", "[山海少年]");

		// Kept: a new home screen does not ask again and shows the chosen city
		ActivityHomepager again = start(ActivityHomepager.class, null);
		assertNull(shadowOf(again).getNextStartedActivity());
		waitForMovies(again, "上海", "[山海少年]");
	}

	// ---------------------------------------------------------------- helpers

	/** The platform's location and geocoder answer: here, in the given city */
	private static void locateIn(String locality) {
		Context app = RuntimeEnvironment.getApplication();
		Address address = new Address(Locale.CHINA);
		address.setLocality(locality);
		// The private mGeocoder field of the MapLocationManager singleton is read by reflection,
		// so renaming that field makes this helper fail.
		Geocoder geocoder = ReflectionHelpers.getField(MapLocationManager.getInstance(app), "mGeocoder");
		// The shadow geocoder returns this single address for any lookup.
		shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(30.27);
		location.setLongitude(120.15);
		location.setTime(System.currentTimeMillis());
		// The simulated network fix, stamped with the current time, is what sets off the app's
		// location lookup.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	private static Fragment fragment(ActivityHomepager home, String tag) {
		// Returns null when no fragment carries the tag, so callers that call getView on the
		// result fail with an exception rather than an assertion.
		return home.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private static Fragment movieChild(ActivityHomepager home, Class<?> type) {
		// Returns the first child fragment of the movie tab that matches the type.
		for (Fragment f : fragment(home, "movie").getChildFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f;
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static ListView listOf(Fragment fragment, int id) {
		// The fragment's view must already be created, or getView returns null.
		return (ListView) fragment.getView().findViewById(id);
	}

	/** The showing list holds the city's movies and the label names the city */
	private static void waitForMovies(ActivityHomepager home, String city, final String names) throws Exception {
		// The list is fetched once; the label is checked only after its names match, since both
		// follow the same city.
		final ListView showing = listOf(movieChild(home, FragmentShowingMovie.class), R.id.lv_save_data);
		waitFor("movies " + names, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return names.equals(movieNames(showing));
			}
		});
		assertEquals(city, ((TextView) fragment(home, "movie").getView().findViewById(R.id.tv_city)).getText().toString());
	}

	private static ListAdapter unwrap(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// A ListView with headers or footers wraps its adapter, which shifts positions by the
		// header count; unwrapping gives data positions 0..n-1.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static List<Object> rows(ListView list) {
		List<Object> rows = new ArrayList<Object>();
		ListAdapter adapter = unwrap(list);
		// A list with no adapter yields an empty list, so waits that call this keep polling
		// instead of failing.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			rows.add(adapter.getItem(i));
		}
		return rows;
	}

	private static String movieNames(ListView list) {
		List<String> names = new ArrayList<String>();
		for (Object movie : rows(list)) {
			names.add(((Movie) movie).getMovieName());
		}
		// List.toString gives the "[a, b]" form that the expected strings use.
		return names.toString();
	}

	private static List<String> groupTitles(ExpandableListView list) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		List<String> titles = new ArrayList<String>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			// A fresh group view is inflated for each group, with isExpanded true and no view to
			// reuse.
			View view = adapter.getGroupView(g, true, null, list);
			titles.add(((TextView) view.findViewById(R.id.fragment_choose_city_group_txt)).getText().toString());
		}
		return titles;
	}

	/** The city cells as the rows show them (three a row), group by group */
	private static List<City> cities(ExpandableListView list) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		List<City> cities = new ArrayList<City>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int r = 0; r < adapter.getChildrenCount(g); r++) {
				for (TextView cell : cells(list, g, r)) {
					if (cell.getVisibility() == View.VISIBLE) {
						// Each cell's City is stored as a tag under R.id.place_holder.
						cities.add((City) cell.getTag(R.id.place_holder));
					}
				}
			}
		}
		return cities;
	}

	private static String cityNames(ExpandableListView list) {
		List<String> names = new ArrayList<String>();
		for (City city : cities(list)) {
			names.add(city.getCityName());
		}
		return names.toString();
	}

	private static TextView[] cells(ExpandableListView list, int group, int row) {
		// A fresh row view is built on every call, so the cells returned are not the ones on
		// screen; clicks reach the listener bound to this new view.
		View view = list.getExpandableListAdapter().getChildView(group, row, false, null, list);
		return new TextView[] { (TextView) view.findViewById(R.id.city_name_item0),
				(TextView) view.findViewById(R.id.city_name_item1), (TextView) view.findViewById(R.id.city_name_item2) };
	}

	/** Taps a city cell in the first row of a group */
	private static void clickCity(ExpandableListView list, int group, int cell) {
		// Only the group's first row is reachable, so the cell index must be 0 to 2; idling runs
		// whatever the click posted.
		cells(list, group, 0)[cell].performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
