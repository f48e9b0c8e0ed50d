package com.belmemex.paoke.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.belmemex.paoke.AppTest;
import com.belmemex.paoke.Backend;
import com.belmemex.paoke.R;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.entities.Task;
import com.belmemex.paoke.ui.activities.MainActivity;
import com.belmemex.paoke.utils.LocationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

/** Jobs 30-35: the home feed, publishing and paying, a task's details and grabbing it, reporting, my published tasks. */
public class TasksAJobsTest extends AppTest {

	/** A task of owner's as the server keeps it, in city. */
	private static Store.TaskRec task(Store.UserRec owner, String title, String city, int state) {
		synchronized (SERVER.store) {
			Store.TaskRec t = new Store.TaskRec();
			t.id = SERVER.store.nextId();
			t.uid = owner.uid;
			t.title = title;
			t.text = "详情";
			t.start = "起点";
			t.destination = "终点";
			t.city = city;
			t.phone = owner.phone;
			t.state = state;
			t.money = 800;
			t.lat = owner.lat;
			t.lng = owner.lng;
			t.createtime = t.tasktime = t.paidtime = System.currentTimeMillis() / 1000;
			SERVER.store.tasks.put(t.id, t);
			return t;
		}
	}

	/** The device's network provider gives a fix at (lat, lng), to the location service the app started. */
	private static void fix(double lat, double lng) {
		if (!LocationService.isAlive) Robolectric.buildService(LocationService.class).create();
		Location loc = new Location(LocationManager.NETWORK_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lng);
		loc.setAccuracy(20);
		loc.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
		idle();
	}

	@Test
	public void homeFeedFollowsTheCityAndPages() {
		PaokeApplication.setWorkCity(null);
		Store.UserRec me = account("发布者");
		for (int i = 0; i < 12; i++)
			task(me, "代送文件" + i, "青海省", Task.STATE_WAITING);
		MainActivity main = open(MainActivity.class);
		fix(36.6171, 101.7782);
		TextView city = (TextView) main.findViewById(R.id.tv_fragment_home_location);
		Backend.waitFor(() -> "青海省".equals(city.getText().toString()));
		idleFor(1000);
		System.out.println(shown(main));
	}
}
