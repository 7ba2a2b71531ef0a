/*
 * Runs the movie, cinema and showing screens against the server's seed data. It covers movie
 * detail with its gallery viewer, the home cinema and snack tabs, the cinema lists for a movie and
 * for choosing, and cinema detail with its map, call and navigation buttons. The rule tests then
 * check nearest-first order from a simulated GPS fix, list reloads after a city change, and
 * showings grouped per date with login required before seats. List helpers skip header and footer
 * views and cast rows to Cinema, Movie or Plan. Tab fragments are looked up by tag once their
 * views exist.
 */
package com.brivezo.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivezo.AppTest;
import com.brivezo.app.MovieApp;
import com.brivezo.hengdian.R;
import com.brivezo.lib.map.MapLocationManager;
import com.brivezo.model.Cinema;
import com.brivezo.model.ProductOrder;
import com.brivezo.model.data.ChooseSeatExtra;
import com.brivezo.model.movie.Movie;
import com.brivezo.model.movie.Plan;
import com.brivezo.stub.map.MapView;
import com.brivezo.ui.ActivityChooseCinema;
import com.brivezo.ui.ActivityChooseSeat;
import com.brivezo.ui.ActivityCinemaDetail;
import com.brivezo.ui.ActivityCinemaMovie;
import com.brivezo.ui.ActivityCinemaProduct;
import com.brivezo.ui.ActivityHomepager;
import com.brivezo.ui.ActivityLogin;
import com.brivezo.ui.ActivityMovieCinemas;
import com.brivezo.ui.ActivityMovieDetail;
import com.brivezo.ui.ActivityMoviePlans;
import com.brivezo.ui.ActivityProductOrderSuccess;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Movie detail, cinema lists, cinema detail, showings; then distance order, the city the
 * lists follow, showings per date. City 5 (金华) has cinemas 101 and 102; only 101 shows movie 1002.
 */
public class MovieAndCinemaTest extends AppTest {

	@Test
	public void movieDetailShowsDescAndGalleryThenCinemas() throws Exception {
		// Handed on as the cinema's movie list has it, without a description: it is fetched
		ActivityCinemaMovie movies = start(ActivityCinemaMovie.class, new Intent().putExtra("extra_data", cinema101()));
		final ListView list = (ListView) movies.findViewById(R.id.listview_movie);
		// Cinema 101 lists three movies in the seed. The first one is handed on exactly as the
		// list built it.
		waitFor("movies", () -> items(list).size() == 3);
		final ActivityMovieDetail a = start(ActivityMovieDetail.class, new Intent().putExtra("extra_data", (Movie) items(list).get(0)));
		final TextView desc = (TextView) a.findViewById(R.id.tv_movie_desc);
		final RecyclerView photos = (RecyclerView) a.findViewById(R.id.list_movie_gallery);
		// Both load asynchronously, so the wait holds until the description has text and the
		// gallery has items.
		waitFor("detail and gallery", () -> desc.length() > 0 && photos.getAdapter().getItemCount() > 0);
		assertEquals("长安夜巡", text(a, R.id.title_text));
		// <br/> shown as a line break
		assertFalse(desc.getText().toString().contains("<br"));
		assertEquals("盛唐长安，一名不良人在上元夜追查连环失火案。\n一夜之间，他必须在坊门关闭前找到真相。", desc.getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_movie_gallery_container).getVisibility());
		assertEquals(3, photos.getAdapter().getItemCount());

		// The second thumbnail opens the full-screen viewer at its photo; back closes it, not the screen
		RecyclerView.Adapter adapter = photos.getAdapter();
		// A holder made and bound by hand at position 1 stands for the second thumbnail without
		// laying out the RecyclerView.
		RecyclerView.ViewHolder holder = adapter.createViewHolder(photos, 0);
		adapter.bindViewHolder(holder, 1);
		holder.itemView.findViewById(R.id.iv_movie_photo).performClick();
		// The viewer is found by a depth-first search; its parent is the mask whose visibility
		// shows whether it is open.
		ViewPager viewer = find(a.getRootView(), ViewPager.class);
		View mask = (View) viewer.getParent();
		assertEquals(View.VISIBLE, mask.getVisibility());
		assertEquals(1, viewer.getCurrentItem());
		assertEquals(3, viewer.getAdapter().getCount());
		// Back with the viewer open hides the mask and leaves the activity running.
		a.performBackPressed();
		assertEquals(View.GONE, mask.getVisibility());
		assertFalse(a.isFinishing());

		a.findViewById(R.id.btn_movie_cinemas).performClick();
		Movie passed = (Movie) next(a, ActivityMovieCinemas.class).getSerializableExtra("extra_data");
		assertEquals("1001", passed.getMovieId());

		// A detail reply without its movie leaves the description empty and the movie handed on
		HttpServer empty = replyWithout("movie");
		try {
			ActivityMovieDetail b = start(ActivityMovieDetail.class, new Intent().putExtra("extra_data", movie("1002", "星河彼岸")));
			settle(300);
			assertEquals("", text(b, R.id.tv_movie_desc));
			b.findViewById(R.id.btn_movie_cinemas).performClick();
			assertEquals("1002", ((Movie) next(b, ActivityMovieCinemas.class).getSerializableExtra("extra_data")).getMovieId());
		} finally {
			// Stopped in finally, so later requests reach the normal server again.
			empty.stop(0);
		}
	}

	@Test
	public void homeCinemasTabOpensDetailAndProductTabOpensSnacks() throws Exception {
		selectCity("5", "金华");
		ActivityController<ActivityHomepager> home = Robolectric.buildActivity(ActivityHomepager.class).setup();
		((ViewGroup) home.get().findViewById(R.id.rlv_tab_main)).getChildAt(1).performClick();
		// Child 1 of the tab bar was clicked above; the cinema tab is then found by its "cinema"
		// tag.
		final View tab = tabView(home.get(), "cinema");
		waitFor("cinemas", () -> rows(tab).size() == 2);
		// Compared as sets, since the order of the two cinemas is not fixed here.
		assertEquals(new HashSet<>(Arrays.asList("101", "102")), new HashSet<>(ids(rows(tab))));
		Cinema first = rows(tab).get(0);
		click(tab, 0);
		Cinema shown = (Cinema) next(home.get(), ActivityCinemaDetail.class).getSerializableExtra("extra_data");
		assertEquals(first.getCinemaId(), shown.getCinemaId());

		// A paid snack order goes back home to the snack tab: the same cinemas, opening their snacks
		ProductOrder order = new ProductOrder();
		order.setMobile(PHONE);
		ActivityProductOrderSuccess done = start(ActivityProductOrderSuccess.class, new Intent().putExtra("extra_data", order));
		done.performBackPressed();
		// The home intent is delivered to the running home screen as a new intent, not to a fresh
		// activity.
		home.pause().newIntent(next(done, ActivityHomepager.class)).resume();
		final View products = tabView(home.get(), "product");
		waitFor("snack cinemas", () -> rows(products).size() == 2);
		assertEquals("卖品", ((TextView) products.findViewById(R.id.title_text)).getText().toString());
		// Row 1 is picked, so the cinema passed on is checked against a row other than the first.
		click(products, 1);
		Cinema snacks = (Cinema) next(home.get(), ActivityCinemaProduct.class).getSerializableExtra("extra_data");
		assertEquals(rows(products).get(1).getCinemaId(), snacks.getCinemaId());

		// A tab asked for by name: the cinema tab from under the snacks, then the account tab with its indicator
		home.pause().newIntent(new Intent().putExtra(ActivityHomepager.EXTRA_SHOW_TAB, ActivityHomepager.Tab.cinema)).resume();
		final View cinemas = tabView(home.get(), "cinema");
		waitFor("cinemas again", () -> rows(cinemas).size() == 2);
		home.pause().newIntent(new Intent().putExtra(ActivityHomepager.EXTRA_SHOW_TAB, ActivityHomepager.Tab.account)).resume();
		tabView(home.get(), "account");
		// Child 3 of the tab bar is the account tab; the selected state of its first child is the
		// indicator.
		assertTrue(((ViewGroup) ((ViewGroup) home.get().findViewById(R.id.rlv_tab_main)).getChildAt(3)).getChildAt(0).isSelected());
	}

	@Test
	public void movieCinemasGoToPlansAndChooseCinemaReturnsOne() throws Exception {
		selectCity("5", "金华");
		ActivityMovieCinemas forMovie = start(ActivityMovieCinemas.class,
				new Intent().putExtra("extra_data", movie("1002", "星河彼岸")));
		final View list = forMovie.findViewById(R.id.layout_cinemas_container);
		waitFor("cinemas showing 1002", () -> rows(list).size() > 0);
		// Only 101 shows movie 1002, so the list holds exactly one row.
		assertEquals(Arrays.asList("101"), ids(rows(list)));
		click(list, 0);
		Intent plans = next(forMovie, ActivityMoviePlans.class);
		assertEquals("1002", ((Movie) plans.getSerializableExtra("extra_data")).getMovieId());
		assertEquals("101", ((Cinema) plans.getSerializableExtra(ActivityMoviePlans.EXTRA_CINEMA)).getCinemaId());
		// The back button is looked up inside the cinema list container.
		list.findViewById(R.id.title_back).performClick();
		assertTrue(forMovie.isFinishing());

		ActivityChooseCinema choose = start(ActivityChooseCinema.class, new Intent());
		final View all = choose.findViewById(R.id.choose_cinema_container);
		waitFor("cinemas", () -> rows(all).size() == 2);
		assertEquals("选择影院", ((TextView) all.findViewById(R.id.title_text)).getText().toString());
		// The position is found by id, since the two cinemas may come in either order.
		int at = ids(rows(all)).indexOf("102");
		click(all, at);
		assertTrue(choose.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
		Cinema chosen = (Cinema) shadowOf(choose).getResultIntent().getSerializableExtra(ActivityChooseCinema.EXTRA_CHOOSE_CINEMA);
		assertEquals("102", chosen.getCinemaId());
		// Choosing returns a result and starts no activity.
		assertNull(shadowOf(choose).getNextStartedActivity());
	}

	@Test
	public void cinemaDetailShowsMarkerDialsNavigatesAndListsMovies() throws Exception {
		ActivityCinemaDetail a = start(ActivityCinemaDetail.class, new Intent().putExtra("extra_data", cinema101()));
		assertEquals("横店电影城(金华店)", text(a, R.id.cinema_name));
		assertEquals("金华市婺城区八一北街88号", text(a, R.id.text_address_value));
		assertEquals("金华市区的多厅影城，设有IMAX厅。", text(a, R.id.text_introduction_value));
		List<MapView.Marker> markers = ((MapView) a.findViewById(R.id.map_view)).getMarkers();
		assertEquals(1, markers.size());
		assertEquals(29.0790, markers.get(0).lat, 1e-9);
		// The marker point is parsed from the cinema's lat "29.0790" and lon "119.6470".
		assertEquals(119.6470, markers.get(0).lon, 1e-9);
		assertEquals("横店电影城(金华店)", markers.get(0).title);

		// Call: asks first, then the dialer with the cinema's number
		a.findViewById(R.id.button_call).performClick();
		// The click alone starts nothing, because a confirmation dialog comes first.
		assertNull(shadowOf(a).getNextStartedActivity());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The looper is idled so any work the button posts runs before the intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0579-82000001", dial.getDataString());

		a.findViewById(R.id.button_navigation).performClick();
		Intent geo = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, geo.getAction());
		// Only the prefix is checked, so anything the intent adds after the point is allowed.
		assertTrue(geo.getDataString(), geo.getDataString().startsWith("geo:29.0790,119.6470"));

		a.findViewById(R.id.button_movies).performClick();
		ActivityCinemaMovie movies = start(ActivityCinemaMovie.class, next(a, ActivityCinemaMovie.class));
		final ListView list = (ListView) movies.findViewById(R.id.listview_movie);
		waitFor("movies", () -> items(list).size() == 3);
		assertEquals("横店电影城(金华店)", text(movies, R.id.title_text));
		List<String> ids = new ArrayList<>();
		for (Object m : items(list)) {
			ids.add(((Movie) m).getMovieId());
		}
		assertEquals(Arrays.asList("1001", "1002", "1003"), ids);
		// Row 1 is movie 1002, so the showings screen gets movie 1002 and cinema 101.
		row(list, 1).performClick();
		Intent plans = next(movies, ActivityMoviePlans.class);
		assertEquals("1002", ((Movie) plans.getSerializableExtra("extra_data")).getMovieId());
		assertEquals("101", ((Cinema) plans.getSerializableExtra(ActivityMoviePlans.EXTRA_CINEMA)).getCinemaId());
	}

	@Test
	public void cinemaWithoutPhoneOrPointSaysSo() throws Exception {
		Cinema c = cinema101();
		// Only the latitude is emptied while the longitude stays set, and that alone is enough to
		// remove the marker.
		c.setTel("");
		c.setLat("");
		ActivityCinemaDetail a = start(ActivityCinemaDetail.class, new Intent().putExtra("extra_data", c));
		assertTrue(((MapView) a.findViewById(R.id.map_view)).getMarkers().isEmpty());
		a.findViewById(R.id.button_call).performClick();
		// Each refusal is a toast, read right after its click; no dialog is shown and no activity
		// is started.
		assertEquals("亲，暂时还没有影院的联系电话", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.button_navigation).performClick();
		assertEquals("亲，暂时还没有影院的经纬度", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void plansShowDateTabsAndGoToSeatsWhenLoggedIn() throws Exception {
		login();
		final ActivityMoviePlans a = start(ActivityMoviePlans.class, new Intent()
				.putExtra("extra_data", movie("1001", "长安夜巡")).putExtra(ActivityMoviePlans.EXTRA_CINEMA, cinema101()));
		final ViewPager pager = (ViewPager) a.findViewById(R.id.vp_movie_plans);
		final RecyclerView strip = (RecyclerView) a.findViewById(R.id.lv_movie_list);
		waitFor("dates and movies", () -> pager.getAdapter() != null && strip.getAdapter().getItemCount() == 3);
		assertEquals("长安夜巡", text(a, R.id.tv_title));
		// One tab a date, as the server counts the bookable showings
		List<String> dates = api("action", "plan_Date", "cinema_id", "101", "movie_id", "1001").getJSONArray("dates")
				.toJavaList(String.class);
		// Each dates entry reads "date,count": the part before the comma is the tab title, the
		// part after is the number of showings. An entry "X,4" means tab "X" with four rows.
		assertEquals(dates.size(), pager.getAdapter().getCount());
		for (int i = 0; i < dates.size(); i++) {
			assertEquals(dates.get(i).split(",")[0], pager.getAdapter().getPageTitle(i).toString());
		}
		final ListView plans = planList(a, pager, 0);
		waitFor("plans", () -> items(plans).size() > 0);
		assertEquals(Integer.parseInt(dates.get(0).split(",")[1]), items(plans).size());

		// The position equal to the header count is the first plan, whose id must reach the seat
		// screen.
		shadowOf(plans).performItemClick(plans.getHeaderViewsCount());
		ChooseSeatExtra extra = next(a, ActivityChooseSeat.class).getParcelableExtra("extra_data");
		Plan plan = (Plan) items(plans).get(0);
		assertEquals(plan.getPlanId(), extra.getPlanId());
		assertEquals("1001", extra.getMovieId());
		assertEquals("101", extra.getCinemaId());
	}

	// ---- rules

	@Test
	public void cinemasSortedNearestFirstFromTheLocatedPoint() throws Exception {
		selectCity("5", "金华");
		// Located before the list loads, as the launcher does
		ActivityController<ActivityChooseCinema> c = Robolectric.buildActivity(ActivityChooseCinema.class).create();
		locate(c.get(), 29.16, 120.30);
		c.start().postCreate(null).resume().visible();
		final View list = c.get().findViewById(R.id.choose_cinema_container);
		waitFor("cinemas", () -> rows(list).size() == 2);
		// From 29.16,120.30, cinema 102 is 1.5 km away and 101 is 64.1 km away. To 101 the fix is
		// about 0.081° of latitude and 0.653° of longitude, roughly 9 km and 63.5 km.
		assertEquals(Arrays.asList("102", "101"), ids(rows(list)));
		assertEquals(Arrays.asList("1.5km", "64.1km"), distances(list));

		// Moved near the other one: a refresh turns the order round
		locate(c.get(), 29.08, 119.65);
		((com.brivezo.ui.fragment.FragmentTabCinemas) c.get().getSupportFragmentManager()
				.findFragmentById(R.id.choose_cinema_container)).onRefresh();
		// The new fix sits beside 101 at 29.0790,119.6470. Refreshing the cinema fragment re-sorts
		// from that fix without recreating the activity, so 101 must come first.
		waitFor("cinemas again", () -> ids(rows(list)).get(0).equals("101"));
		assertEquals(Arrays.asList("101", "102"), ids(rows(list)));
	}

	@Test
	public void cinemaListsFollowTheSelectedCity() throws Exception {
		selectCity("5", "金华");
		ActivityController<ActivityChooseCinema> inCity = Robolectric.buildActivity(ActivityChooseCinema.class).setup();
		ActivityController<ActivityMovieCinemas> forMovie = Robolectric.buildActivity(ActivityMovieCinemas.class,
				new Intent().putExtra("extra_data", movie("1002", "星河彼岸"))).setup();
		final View city = inCity.get().findViewById(R.id.choose_cinema_container);
		final View movie = forMovie.get().findViewById(R.id.layout_cinemas_container);
		waitFor("lists", () -> rows(city).size() == 2 && rows(movie).size() == 1);

		// Another city chosen (as the city screen does): each list reloads on its own flag when shown again
		selectCity("1", "北京");
		// Both screens read the reload flags when they resume.
		MovieApp.notifySelectedCityChanged();
		inCity.pause().resume();
		forMovie.pause().resume();
		waitFor("Beijing's cinemas", () -> ids(rows(city)).equals(Arrays.asList("301"))
				&& ids(rows(movie)).equals(Arrays.asList("301")));
		// Both flags are false afterwards, so each list clears its own flag once it has reloaded.
		assertFalse(MovieApp.sRefreshCinemaInCity);
		assertFalse(MovieApp.sRefreshCinemaForMovie);
	}

	@Test
	public void showingsGroupedPerDateAndLoginNeeded() throws Exception {
		final ActivityMoviePlans a = start(ActivityMoviePlans.class, new Intent()
				.putExtra("extra_data", movie("1001", "长安夜巡")).putExtra(ActivityMoviePlans.EXTRA_CINEMA, cinema101()));
		final ViewPager pager = (ViewPager) a.findViewById(R.id.vp_movie_plans);
		final RecyclerView strip = (RecyclerView) a.findViewById(R.id.lv_movie_list);
		waitFor("dates and movies", () -> pager.getAdapter() != null && strip.getAdapter().getItemCount() == 3);

		// Another poster: its dates; a later day holds that day's three showings of it, in time order
		final FragmentStatePagerAdapter before = (FragmentStatePagerAdapter) pager.getAdapter();
		RecyclerView.ViewHolder holder = strip.getAdapter().createViewHolder(strip, 0);
		strip.getAdapter().bindViewHolder(holder, 1);
		holder.itemView.findViewById(R.id.iv_movie_poster).performClick();
		waitFor("dates of 1002", () -> pager.getAdapter() != before);
		assertEquals("星河彼岸", text(a, R.id.tv_title));
		String day = pager.getAdapter().getPageTitle(1).toString();
		final ListView plans = planList(a, pager, 1);
		waitFor("plans", () -> items(plans).size() > 0);
		List<String> times = new ArrayList<>();
		for (Object o : items(plans)) {
			Plan p = (Plan) o;
			assertEquals("1002", p.getMovie().getMovieId());
			times.add(p.getFeatureTime());
		}
		// Each feature time begins with the tab's title, so the title is the date of its showings.
		// They come in time order: 11:20, 16:00, 20:30.
		assertEquals(Arrays.asList(day + " 11:20:00", day + " 16:00:00", day + " 20:30:00"), times);

		// Logged out: the login screen, not the seats
		shadowOf(plans).performItemClick(plans.getHeaderViewsCount());
		next(a, ActivityLogin.class);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	// ---- helpers

	/** A fix at the point through the app's own locating */
	private static void locate(final Activity a, final double lat, double lon) throws Exception {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis());
		// The fix is fed to the shadowed location manager before the app's locating starts, so the
		// app reads this fix.
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		MapLocationManager.getInstance(a).startGPSLocate(a);
		// Waits until locating has ended and the stored latitude equals lat exactly; the longitude
		// is not compared.
		waitFor("location", () -> !MapLocationManager.isGPSLocating()
				&& MapLocationManager.getLocationPoint(a) != null && MapLocationManager.getLocationPoint(a).getLat() == lat);
	}

	/** The plan list of one date tab, shown */
	private static ListView planList(FragmentActivity a, ViewPager pager, int page) throws Exception {
		pager.setCurrentItem(page);
		// The fragment for the page is taken from the adapter, and its list is read only once that
		// fragment is resumed.
		final Fragment f = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(page);
		waitFor("page " + page, () -> f.isResumed());
		return (ListView) f.getView().findViewById(R.id.lv_save_data);
	}

	private static View tabView(FragmentActivity a, final String tag) throws Exception {
		// Both the fragment and its view must exist, since a tab can be attached before its view
		// is created.
		waitFor(tag + " tab", () -> a.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& a.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
		return a.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	/** The rows of a list, without its header and footer views */
	private static List<Object> items(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<Object> items = new ArrayList<>();
		// Stops at the count minus the footers, so a footer row is not read as an item.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			items.add(adapter.getItem(i));
		}
		return items;
	}

	private static View row(ListView list, int i) {
		// Builds a fresh row view for position header count plus i, without needing the list laid
		// out.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	private static List<Cinema> rows(View cinemaList) {
		List<Cinema> rows = new ArrayList<>();
		// Each cinema list keeps its ListView under R.id.listview inside the container passed in.
		for (Object o : items((ListView) cinemaList.findViewById(R.id.listview))) {
			rows.add((Cinema) o);
		}
		return rows;
	}

	private static void click(View cinemaList, int i) {
		row((ListView) cinemaList.findViewById(R.id.listview), i).performClick();
	}

	private static List<String> distances(View cinemaList) {
		List<String> shown = new ArrayList<>();
		ListView list = (ListView) cinemaList.findViewById(R.id.listview);
		for (int i = 0; i < items(list).size(); i++) {
			// Reads the text each fresh row view shows, so the displayed format, such as "1.5km",
			// is what gets checked.
			shown.add(((TextView) row(list, i).findViewById(R.id.tv_distance)).getText().toString());
		}
		return shown;
	}

	private static List<String> ids(List<Cinema> cinemas) {
		List<String> ids = new ArrayList<>();
		for (Cinema c : cinemas) {
			ids.add(c.getCinemaId());
		}
		return ids;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static <T extends View> T find(View v, Class<T> type) {
		// The view itself is tested before its children. The search is depth-first and returns
		// null when nothing matches.
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static Movie movie(String id, String name) {
		Movie m = new Movie();
		m.setMovieId(id);
		m.setMovieName(name);
		return m;
	}

	/** As the seed has it */
	private static Cinema cinema101() {
		// These values must match the seed, since the detail and marker checks compare the screen
		// against them.
		Cinema c = new Cinema();
		c.setCinemaId("101");
		c.setCinemaName("横店电影城(金华店)");
		c.setAddress("金华市婺城区八一北街88号");
		c.setIntroduction("金华市区的多厅影城，设有IMAX厅。");
		c.setTel("0579-82000001");
		c.setLat("29.0790");
		c.setLon("119.6470");
		return c;
	}
}
