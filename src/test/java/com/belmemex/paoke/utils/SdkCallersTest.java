/*
 * Calls the app's GeoCoder and LoginController as the app does and checks what reaches their
 * callbacks. The results arrive asynchronously, so each test waits for them with Backend.waitFor.
 * The login test also checks that a JPush registration id exists only once login is done.
 */
package com.belmemex.paoke.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.belmemex.paoke.Backend;
import com.belmemex.paoke.controller.LoginController;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;
import stubserver.Store;

/** The SDK stand-ins through the app's own callers. */
@RunWith(RobolectricTestRunner.class)
public class SdkCallersTest {

	@Test
	public void geoCoderGivesTheProvinceOfAPoint() {
		// A one-element array lets the anonymous listener store a value that the test can read
		// afterwards.
		final String[] province = new String[1];
		GeoCoder.regeocode(RuntimeEnvironment.getApplication(), 23.13, 113.26, new GeocodeSearch.OnGeocodeSearchListener() {
			@Override
			public void onRegeocodeSearched(RegeocodeResult result, int code) {
				province[0] = result.getRegeocodeAddress().getProvince();
			}

			@Override
			public void onGeocodeSearched(GeocodeResult result, int code) {
			}
		});
		Backend.waitFor(() -> province[0] != null);
		assertEquals("广东省", province[0]);
	}

	@Test
	public void loginWaitsForThePushRegistration() {
		Application app = RuntimeEnvironment.getApplication();
		// Nothing has initialised push yet in this test, so there is no registration id.
		assertEquals("", JPushInterface.getRegistrationID(app));
		Store.UserRec u;
		// The user is created under the store's lock because the server reads the store on its own
		// thread.
		synchronized (Backend.SERVER.store) {
			u = Backend.SERVER.store.newUser("13700000001");
			u.password = "md5";
		}
		User user = new User();
		user.setPhone(13700000001L);
		user.setPassword("md5");
		final Response[] got = new Response[1];
		// LoginController reports back by posting a Message whose obj is the Response. The handler
		// just keeps it for the test.
		new LoginController(app, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got[0] = (Response) msg.obj;
			}
		}).login(1, user);
		Backend.waitFor(() -> got[0] != null);
		assertEquals(u.uid, ((User) got[0].obj).getUserId());
		// A non-empty id after the login reply shows that logging in led to push registration.
		assertTrue(JPushInterface.getRegistrationID(app).length() > 0);
	}
}
