/*
 * Reads a user profile: both public calls post their form fields through request, whose Reply
 * passes the first reply element to parseUser once the last element carries code 10000. parseUser
 * reads its fields strictly, so a missing required field throws and TaskController.send reports a
 * client exception. UserController also uses parseUser for its cache of users.
 */
package com.belmemex.paoke.controller;

import android.os.Handler;

import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 个人资料: reads a profile (PERSONALDATA_URL) into a User. On success obj is the User; on failure
 * obj stays null and errorCode holds the server's or the client's code.
 */
public class PersonaldataController {
	public void personaldataConteroller(Handler handler, int what, String uid, String path) {
		request(handler, what, path, "uid", uid);
	}

	/**
	 * myUid is the viewer: the server counts the visit and tells whether the two are friends.
	 */
	public void personaldataFriendsConteroller(Handler handler, int what, String uid, String myUid, String path) {
		request(handler, what, path, "uid", uid, "myuid", myUid);
	}

	/**
	 * args go to send unchanged, as alternating keys and values.
	 */
	private void request(Handler handler, int what, String path, String... args) {
		TaskController.send(handler, what, new Response(), new TaskController.Reply() {
			@Override
			Object data(JSONArray ja) throws Exception {
				return parseUser(ja.getJSONObject(0));
			}
		}, path, args);
	}

	/**
	 * The profile object of the server. For the current user's own profile, what only the device
	 * knows (password, state, location, sign-in kind, chat connection) is taken over from the
	 * current user, so the result can replace it.
	 */
	static User parseUser(JSONObject jo) throws Exception {
		User user = new User();
		user.setUserId(jo.getInt("uid"));
		String phone = jo.optString("phonenum");
		// An absent or empty phonenum becomes -1; digits are parsed, and any other text throws
		// NumberFormatException.
		user.setPhone(phone.isEmpty() ? -1 : Long.parseLong(phone));
		user.setUserName(jo.getString("nickname"));
		user.setRealName(jo.optString("realname"));
		user.setUserIcon(jo.getString("headaddress"));
		user.setSex(jo.getInt("sex"));
		user.setAge(jo.getInt("age"));
		user.setBirthday(jo.optString("birthday"));
		user.setGrade(jo.getInt("grade"));
		user.setIntegral(jo.getInt("integral"));
		user.setSpare_money(jo.getDouble("spare_money"));
		user.setRegIp(jo.optString("regip"));
		user.setLoginIp(jo.optString("lastloginip"));
		// Seconds become ms: 1500 becomes 1500000, and an absent value gives 0.
		user.setLoginTime(jo.optLong("lastlogindate") * 1000);
		user.setIsUserInfo(jo.getBoolean("isuserinfo"));
		user.setIsAccount(jo.getBoolean("isaccount"));
		user.setUserAuth(jo.getBoolean("isuserauth"));
		user.setThreeIsPhone(jo.getBoolean("isphone"));
		// optBoolean reads an absent isfriend as false.
		user.setFriend(jo.optBoolean("isfriend"));
		user.setSendTaskNum(jo.getInt("sendtasknum"));
		user.setReceiveTaskNum(jo.getInt("receivetasknum"));
		ArrayList<User> visitors = new ArrayList<User>();
		JSONArray ja = jo.optJSONArray("visitor");
		// No visitor array leaves an empty list, never null; each visitor carries only id, name,
		// icon, sex and age.
		for (int i = 0; ja != null && i < ja.length(); i++) {
			JSONObject v = ja.getJSONObject(i);
			User visitor = new User();
			visitor.setUserId(v.getInt("uid"));
			visitor.setUserName(v.getString("nickname"));
			visitor.setUserIcon(v.getString("headaddress"));
			visitor.setSex(v.getInt("sex"));
			visitor.setAge(v.getInt("age"));
			visitors.add(visitor);
		}
		user.setVisitor(visitors);
		User current = PaokeApplication.getCurrentUser();
		// Only a profile with the signed-in user's id takes over the device-side fields; for any
		// other user they stay at User's defaults.
		if (current != null && current.getUserId() == user.getUserId()) {
			user.setPassword(current.getPassword());
			user.setState(current.getState());
			user.setLocation(current.getLocation());
			user.setThreeIS(current.getThreeIS());
			user.setConnectService(current.getConnectService());
		}
		return user;
	}
}
