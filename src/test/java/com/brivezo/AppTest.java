package com.brivezo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivezo.app.MovieApp;
import com.brivezo.core.Preferences;
import com.brivezo.core.UserManager;
import com.brivezo.model.Area;
import com.brivezo.net.query.Query;
import com.brivezo.server.CinemaServer;
import com.brivezo.util.MD5;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

/**
 * Base of the app tests: the real MovieApp from the manifest, and one replacement server from stubs/ per test
 * class on a free port, which the app's server settings are pointed at before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** The seed's user */
	protected static final String PHONE = "13800000000";
	protected static final String PASSWORD = "123456";

	protected static CinemaServer server;
	protected static String base;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new CinemaServer();
		base = "http://127.0.0.1:" + server.start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void pointAppAtServer() {
		MovieApp.sServerBuyMember = base + "/member";
		MovieApp.sServerProduct = base + "/product";
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
	}

	/** Runs what is due on the main looper, until the condition holds (at most 10 s of real time) */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/** Lets background replies arrive and be delivered for a while */
	protected static void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs the seed's user in through the app's own login call */
	protected static void login() throws Exception {
		Query.UserQuery.login(RuntimeEnvironment.getApplication(), PHONE, MD5.makeMd5(PASSWORD), (UserManager.IOnLoginListener) null);
		waitFor("login", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return UserManager.isLogin();
			}
		});
	}

	protected static void selectCity(String id, String name) {
		Preferences.saveSelectedArea(new Area().setCityId(id).setCityName(name));
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The activity that `from` started last, checked against the expected class */
	protected static Intent next(Activity from, Class<?> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing was started, expected " + expected.getSimpleName(), intent);
		assertTrue("started " + intent.getComponent() + ", expected " + expected.getSimpleName(),
				expected.getName().equals(intent.getComponent().getClassName()));
		return intent;
	}

	/** A server whose every reply succeeds with the key but no data ({"errorCode":0,"key":null}); stop it after use */
	protected static HttpServer replyWithout(String key) throws Exception {
		final byte[] reply = ("{\"errorCode\":0,\"" + key + "\":null}").getBytes("UTF-8");
		HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		empty.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				exchange.sendResponseHeaders(200, reply.length);
				exchange.getResponseBody().write(reply);
				exchange.close();
			}
		});
		empty.start();
		MovieApp.sServerBuyMember = "http://127.0.0.1:" + empty.getAddress().getPort() + "/member";
		return empty;
	}

	/** Asks the server directly (key, value, ...), as a check of what it now holds; the user's token is added */
	protected static JSONObject api(String... keysAndValues) throws Exception {
		StringBuilder body = new StringBuilder("token=").append(URLEncoder.encode(UserManager.getToken(), "UTF-8"));
		for (int i = 0; i < keysAndValues.length; i += 2) {
			body.append('&').append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(base + "/member").openConnection();
		connection.setDoOutput(true);
		OutputStream out = connection.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return JSON.parseObject(bytes.toString("UTF-8"));
	}
}
