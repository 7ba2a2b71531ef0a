package com.brivezo.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivezo.AppTest;
import com.brivezo.core.UserManager;
import com.brivezo.hengdian.R;
import com.brivezo.hengdian.model.SeatInfo;
import com.brivezo.model.data.ExtraDataHelper;
import com.brivezo.model.movie.Plan;
import com.brivezo.ui.ActivityChooseSeat;
import com.brivezo.ui.ActivityCinemaProduct;
import com.brivezo.ui.ActivityLogin;
import com.brivezo.widget.seat.Seat;
import com.brivezo.widget.seat.SeatView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * J8 seats, J9 snacks, J10 pay, J11 coupons, J14 ticket orders, then the rules they rest on.
 * One server for the class: each test uses its own showing (cinema, movie, day, time).
 */
public class TicketPurchaseTest extends AppTest {

	@Test
	public void chooseSeatsNeedsLoginThenGoesToSnacks() throws Exception {
		JSONObject plan = plan("101", "1001", 1, 0);
		final ActivityChooseSeat a = start(ActivityChooseSeat.class, seatIntent(plan));
		final SeatView seatView = seatView(a);
		List<Seat> seats = seatView.getData();
		tap(seatView, seats.get(12));
		tap(seatView, seats.get(13));
		assertEquals(2, seatView.getSelectSeatCount());
		// Logged out: the login screen
		((EditText) a.findViewById(R.id.edit_phone)).setText(PHONE);
		a.findViewById(R.id.button_next).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		next(a, ActivityLogin.class);

		login();
		a.findViewById(R.id.button_next).performClick();
		SeatInfo info = (SeatInfo) next(a, ActivityCinemaProduct.class).getSerializableExtra(ActivityCinemaProduct.EXTRA_CINEMA_PRODUCT);
		assertEquals(plan.getString("planId"), info.getPlanID());
		assertEquals(seats.get(12).getSeatNo() + "," + seats.get(13).getSeatNo(), info.getSeatNo());
		assertEquals("A_2_3,A_2_4", info.getSeatDesc());
	}

	// ---------------------------------------------------------------- helpers

	/** The server's showing: day from today, index-th of the day */
	private static JSONObject plan(String cinemaId, String movieId, int day, int index) throws Exception {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, day);
		String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
		JSONObject reply = api("action", "plan_Query", "movie_id", movieId, "cinema_id", cinemaId, "plan_date", date);
		return reply.getJSONObject("plans").getJSONArray("planInfo").getJSONObject(index);
	}

	/** The intent the showings list gives the seat screen */
	private static Intent seatIntent(JSONObject plan) {
		Plan p = JSON.toJavaObject(plan, Plan.class);
		return new Intent().putExtra("extra_data", ExtraDataHelper.createChooseSeatExtra(p, null, null));
	}

	private static SeatView seatView(final ActivityChooseSeat a) throws Exception {
		final SeatView[] view = new SeatView[1];
		// The seat request is posted 200 ms after onResume
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		waitFor("seat map", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				android.view.ViewGroup container = (android.view.ViewGroup) a.findViewById(R.id.seatContainer);
				view[0] = (SeatView) container.getChildAt(0);
				return view[0].getData() != null && view[0].getWidth() > 0;
			}
		});
		return view[0];
	}

	/** A tap at the middle of the seat's cell (the grid of SeatView: cell, origin) */
	private static void tap(SeatView v, Seat seat) {
		float density = v.getResources().getDisplayMetrics().density;
		int cols = 0;
		for (Seat s : v.getData()) {
			cols = Math.max(cols, s.getX() + 1);
		}
		int available = v.getWidth() - v.getPaddingLeft() - v.getPaddingRight();
		int cell = Math.max(1, Math.min((int) (32 * density + 0.5f), available / (cols + 1)));
		float x = v.getPaddingLeft() + (available - (cols + 1) * cell) / 2 + cell + (seat.getX() + 0.5f) * cell;
		float y = v.getPaddingTop() + (int) (36 * density + 0.5f) + (seat.getY() + 0.5f) * cell;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
