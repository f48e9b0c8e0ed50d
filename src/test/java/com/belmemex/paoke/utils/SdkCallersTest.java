package com.belmemex.paoke.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.belmemex.paoke.AppTest;
import com.belmemex.paoke.Backend;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;
import stubserver.Store;

/** The SDK stand-ins through the app's own callers. */
public class SdkCallersTest extends AppTest {

	@Test
	public void geoCoderGivesTheProvinceOfAPoint() {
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
		assertEquals("", JPushInterface.getRegistrationID(app));
		Store.UserRec u = account("等注册");
		assertEquals(u.uid, login(u).getUserId());
		assertTrue(JPushInterface.getRegistrationID(app).length() > 0);
	}
}
