/*
 * Checks the app's pure helper functions against fixed inputs: the TextUtils validators, MD5 hex
 * output, WGS-84 distance, and turning GCJ-02 coordinates back into WGS-84. Each case pins one
 * accepted or rejected form, or a known numeric result within a stated tolerance.
 */
package com.belmemex.paoke.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belmemex.paoke.entities.Latlng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

	@Test
	public void validatorsTellGoodInputFromBad() {
		// The password cases bracket a length of 6 to 16: "12345" (5 characters) and 17 digits
		// fail, 16 digits pass, and a space fails.
		for (String ok : new String[] { "abc123", "1234567890123456", "a!b@c#" }) {
			assertTrue(ok, TextUtils.isPwd(ok));
		}
		for (String bad : new String[] { null, "", "12345", "12345678901234567", "abc 123" }) {
			assertFalse(bad, TextUtils.isPwd(bad));
		}
		for (String ok : new String[] { "13812345678", "19912345678" }) {
			assertTrue(ok, TextUtils.isPhoneNO(ok) && TextUtils.isTelephoneNumber(ok));
		}
		// The mobile cases reject a "12" prefix, 10 and 12 digits, and a letter.
		for (String bad : new String[] { null, "12812345678", "1381234567", "138123456789", "1381234567a" }) {
			assertFalse(bad, TextUtils.isPhoneNO(bad));
		}
		// A bare local number of 7 or 8 digits is accepted as a contact phone.
		for (String ok : new String[] { "62345678", "7654321" }) {
			assertTrue(ok, TextUtils.isTelephoneNumber(ok));
		}
		// a fixed line with its area code doesn't fit the task's numeric contact phone
		for (String bad : new String[] { null, "12345", "010-12345678", "08515812345", "0123456", "phone" }) {
			assertFalse(bad, TextUtils.isTelephoneNumber(bad));
		}
		// An 18-character ID number whose check character may be X in either case.
		for (String ok : new String[] { "11010519491231002X", "11010519491231002x", "440524188001010014" }) {
			assertTrue(ok, TextUtils.isCardNumberNO(ok));
		}
		// wrong check digit, 17 digits, a letter inside, leading zero
		for (String bad : new String[] { null, "110105194912310021", "44052418800101001", "4405241880010100A4",
				"040524188001010014" }) {
			assertFalse(bad, TextUtils.isCardNumberNO(bad));
		}
	}

	@Test
	public void md5IsLowerCaseHexOfUtf8() {
		// The first case is the well-known MD5 of "123456". The second pins UTF-8 encoding of the
		// Chinese characters.
		assertEquals("e10adc3949ba59abbe56e057f20f883e", Md5Utils.getMD5Str("123456"));
		assertEquals("13e12672b53ce19ad83ce7340e617816", Md5Utils.getMD5Str("跑客123"));
	}

	@Test
	public void wgs84DistanceInMetres() {
		// one degree of longitude on the equator: 2 * pi * 6378137 / 360
		assertEquals(111319.49, LocationUtils.getWGS84Distance(0, 0, 0, 1), 0.01);
		// Swapping the two points gives the same distance.
		assertEquals(111319.49, LocationUtils.getWGS84Distance(0, 1, 0, 0), 0.01);
		// Two identical points give 0.
		assertEquals(0, LocationUtils.getWGS84Distance(39.9, 116.4, 39.9, 116.4), 1e-9);
		// Beijing - Shanghai, about 1068 km
		assertEquals(1068000, LocationUtils.getWGS84Distance(39.9042, 116.4074, 31.2304, 121.4737), 3000);
	}

	@Test
	public void gcj02IsTakenBackToWgs84() {
		// GCJ-02 of the WGS-84 point (39.915, 116.404)
		Latlng wgs = LatLngTransformUtils.gcj_To_84(39.91640428150164, 116.41024449916938);
		// The point should come back within 1e-6 degrees, which is about 0.1 m.
		assertEquals(39.915, wgs.lat, 1e-6);
		assertEquals(116.404, wgs.lng, 1e-6);
		// outside China the datums coincide
		Latlng paris = LatLngTransformUtils.gcj_To_84(48.8566, 2.3522);
		// A delta of 0 means a point outside China must come back exactly unchanged.
		assertEquals(48.8566, paris.lat, 0);
		assertEquals(2.3522, paris.lng, 0);
	}
}
