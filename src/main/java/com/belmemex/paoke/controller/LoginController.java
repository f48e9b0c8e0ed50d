/*
 * Signs a user in, by phone and password or through a third-party account, in three stages. First
 * it makes sure a JPush registration ID exists, waiting on a PushReceiver listener if it does not.
 * Then it posts the credentials with that ID to the app server, and if the server accepts them it
 * logs the same user into the EMChatManager chat service. Every outcome, success or failure at any
 * stage, ends as one Response sent to mHandler under the caller's what code. After the server
 * accepts a login, updateUserLocation runs alongside the chat login: it reverse-geocodes the
 * user's stored coordinates and uploads them with the province.
 */
package com.belmemex.paoke.controller;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.entities.Latlng;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.receiver.PushReceiver;
import com.belmemex.paoke.utils.GeoCoder;
import com.belmemex.paoke.utils.HttpTools;
import com.belmemex.paoke.utils.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginController extends BaseController {
	public final static String TAG = "LoginController";

	public LoginController(Context context, Handler handler) {
		super(context, handler);
	}

	/**
	 * Public entry for phone and password login; the result never comes back as a return value,
	 * only later through mHandler as a message carrying this what code.
	 */
	public void login(final int what, final User user) {

		// An empty ID means JPush has not registered yet; the server request needs the ID as
		// jpushtag, so the request is deferred rather than sent without it.
		String jpushId = JPushInterface.getRegistrationID(mContext);

		if (TextUtils.isEmpty(jpushId)) {
			// 极光尚未注册，等待注册或连接状态变化后重试
			PushReceiver.SimpleJpushListener listener = new PushReceiver.SimpleJpushListener() {
				@Override
				public void onConnectStatusChanged(boolean connected) {
					tried();
				}

				@Override
				public void onRegisted(String regist_id) {
					tried();
				}

				private void tried() {
					// Removing itself first keeps a later push event from starting a second login
					// for the same request.
					PushReceiver.removePushListener(this);
					String jpushId = JPushInterface
							.getRegistrationID(mContext);
					// If the ID is still empty, a failed Response with a JPush error message is
					// sent and the chat service is logged out; otherwise the login proceeds with
					// the new ID.
					if (TextUtils.isEmpty(jpushId)) {
						Response res = new Response();
						res.isSuccessful = false;
						res.errorMsg = "JPush登录失败";
						EMChatManager.getInstance().logout();
						mHandler.obtainMessage(what, res).sendToTarget();
					} else {
						login(what, user, jpushId);
					}
				}
			};
			PushReceiver.addPushListener(listener);

		} else {
			login(what, user, jpushId);
		}
	}

	/**
	 * Posts phone, password and JPush ID to the login URL and handles the reply in the callback;
	 * the one res object is shared by every branch, including the later chat-login success.
	 */
	private void login(final int what, final User user, final String jpushId) {
		HttpTools.HttpResultCallbak hrc = new HttpTools.HttpResultCallbak() {

			Response res = new Response();

			@Override
			public void onResult(String content) {
				try {
					// The reply is a JSON array whose last element carries the status code and
					// whose first element carries the user record; a reply that is not an array,
					// or lacks these keys, lands in the catch below.
					JSONArray ja = new JSONArray(content);
					JSONObject jo = ja.getJSONObject(ja.length() - 1);
					Log.e("LoginController    登录", content);
					res.errorCode = jo.getInt(CODE_KEY);

					// Both the success code and the unset-pay-password code fill in the user and
					// continue to the chat login; any other code is reported as a failure.
					switch (res.errorCode) {
					case STATE_CODE_SUCCESSFUL:
					case STATE_DO_NOT_SETTING_PAY_PASSWORD:// 仍按登录成功处理
						jo = ja.getJSONObject(0);

						user.setPassword(user.getPassword());
						user.setUserId(jo.getInt("uid"));
						// Multiplied by 1000, so a lastlogindate of 1500 is stored as 1500000, a
						// seconds-to-milliseconds scale.
						user.setLoginTime(jo.getLong("lastlogindate") * 1000);
						user.setSex(jo.getInt("sex"));
						user.setRealName(jo.getString("realname"));

						user.setUserName(jo.getString("nickname"));
						user.setIsAccount(jo.getBoolean("isaccount"));
						System.out.println("*****************88"+user.getUserName());

						user.setUserIcon(jo.getString("headaddress"));

						user.setGrade(jo.getInt("grade"));
						user.setAge(jo.getInt("age"));
						user.setRegIp(jo.getString("regip"));
						user.setLoginIp(jo.getString("lastloginip"));
						user.setIntegral(jo.getInt("integral"));
						user.setIsUserInfo(jo.getBoolean("isuserinfo"));// 是否完善个人信息
						user.setIsAccount(jo.getBoolean("isaccount"));// PU钱包是否开通账户
						// Starts the location upload without waiting for it, passing -1 rather
						// than the caller's what as its message code.
						updateUserLocation(-1, user);

						// 登陆环信服务器
						String hxUserName = String.format("%s%s", "easemob",
								user.getUserId());// easemob加uid

						// The chat account name is easemob followed by the uid, so uid 42 gives
						// easemob42, and the same string serves as the password.
						EMChatManager.getInstance().login(hxUserName, hxUserName,
								new EMCallBack() {// 回调
									@Override
									public void onSuccess() {
										Log.e(
												TAG, "登陆环信成功");
										// Only here does the caller receive a successful result:
										// the shared res carries the user, now marked as connected
										// to the chat service.
										user.setConnectService(true);

										res.isSuccessful = true;
										res.obj = user;
										mHandler.obtainMessage(what, res)
												.sendToTarget();
									}

									@Override
									public void onProgress(int progress,
											String status) {
									}

									@Override
									public void onError(int code, String message) {
										// A fresh Response is sent, carrying only the failure flag
										// and the chat error message; the server code read earlier
										// is not included.
										Response res = new Response();
										res.isSuccessful = false;
										res.errorMsg = "环信登录失败" + message;
										mHandler.obtainMessage(what, res)
												.sendToTarget();
										Log.e(
												TAG, "登陆环信失败");
									}
								});
						break;

					// The server's own code is overwritten with the client-exception code, so the
					// caller receives one code for every rejected login.
					default:
						Log.e(TAG,
								"登陆app服务器失败");
						res.isSuccessful = false;
						// 登陆app服务器失败
						res.errorCode = STATE_CODE_FAILURE_CLIENT_EXCEPTION;
						mHandler.obtainMessage(what, res).sendToTarget();
						break;
					}
				} catch (Exception e) {
					res.isSuccessful = false;
					Log.e(TAG, e);
					res.errorCode = STATE_CODE_FAILURE_CLIENT_EXCEPTION;
					res.errorMsg = e.getMessage();
					mHandler.obtainMessage(what, res).sendToTarget();
				}
			}

			@Override
			public void onException(Throwable t) {
				Log.e(TAG, "网络连接异常");
				res.isSuccessful = false;
				res.errorCode = STATE_CODE_FAILURE_CLIENT_EXCEPTION;
				res.errorMsg = t.getMessage();
				mHandler.obtainMessage(what, res).sendToTarget();
			}
		};
		HttpTools.post(hrc, Constent.Urls.LOGIN_URL, "phonenum",
				String.valueOf(user.getPhone()), "password",
				user.getPassword(), "jpushtag", jpushId);
	}

	/**
	 * Does nothing when the user has no stored location; otherwise it reverse-geocodes the
	 * coordinates and, once the geocoder answers, stores the province on the user and uploads it.
	 */
	public void updateUserLocation(int what, final User user) {
		final Latlng loc = user.getLocation();
		if (loc != null) {
			// 逆地理编码得到省份后上传用户位置
			final String lat = String.valueOf(loc.lat);
			final String lng = String.valueOf(loc.lng);
			final String uid = String.valueOf(user.getUserId());
			GeoCoder.regeocode(mContext, loc.lat, loc.lng,
					new GeocodeSearch.OnGeocodeSearchListener() {

						@Override
						public void onRegeocodeSearched(RegeocodeResult result,
								int rCode) {
							// A null result skips both the local update and the upload; only a log
							// line is written.
							if (result == null) {
								Log.e(TAG, "address parse exception");
							} else {
								RegeocodeAddress address = result
										.getRegeocodeAddress();

								// A new Latlng replaces the old one with the same coordinates plus
								// the province, or a null province when no address came back, and
								// the user is then stored as the application's current user.
								user.setLocation(new Latlng(loc.lat, loc.lng,
										address == null ? null : address
												.getProvince()));
								PaokeApplication.setUser(user);
								// The upload sends the province under the city key, or an empty
								// string when the address is missing; the reply is only logged.
								process(new ProcessResult() {
									@Override
									public void onResult(Response res,
											String json) throws Exception {

										Log.e(TAG, "update_userLocation");
									}
								}, Constent.Urls.UPDATE_LOCATION_URL, what,
										"uid", uid, "lng", lng, "lat", lat,
										"city",
										address == null ? "" : address
												.getProvince());
							}
						}

						@Override
						public void onGeocodeSearched(GeocodeResult result,
								int rCode) {
						}
					});
		}
	}

	// 三方登录请求极光登录接口
	public void threeLoginJG(final int what, final String nick_name,
			final String openidString, final String binding_type,
			final String sex, final String lng, final String lat,
			final String city, final String path) {
		// Third-party login uses the same JPush wait as login: with no registration ID yet, a
		// one-shot listener retries once on the next push event, then either reports a JPush
		// failure or sends the request.
		String jpushId = JPushInterface.getRegistrationID(mContext);
		if (TextUtils.isEmpty(jpushId)) {
			PushReceiver.SimpleJpushListener listener = new PushReceiver.SimpleJpushListener() {
				@Override
				public void onConnectStatusChanged(boolean connected) {
					tried();
				}

				@Override
				public void onRegisted(String regist_id) {
					tried();
				}

				private void tried() {
					PushReceiver.removePushListener(this);
					String jpushId = JPushInterface
							.getRegistrationID(mContext);
					if (TextUtils.isEmpty(jpushId)) {
						Response res = new Response();
						res.isSuccessful = false;
						res.errorMsg = "JPush登录失败";
						EMChatManager.getInstance().logout();
						mHandler.obtainMessage(what, res).sendToTarget();
					} else {
						getThreeLoginController(mHandler, what, nick_name,
								openidString, binding_type, sex, lng, lat,
								city, jpushId, path);
					}
				}
			};
			PushReceiver.addPushListener(listener);

		} else {
			getThreeLoginController(mHandler, what, nick_name, openidString,
					binding_type, sex, lng, lat, city, jpushId, path);
		}
	}

	/**
	 * Posts the third-party account details and JPush ID to the given path; unlike login, it
	 * builds a new User from the reply and stores it as the application's current user before the
	 * chat login.
	 */
	private void getThreeLoginController(final Handler handler,
			final int what, final String nick_name, final String openidString,
			final String binding_type, final String sex, final String lng,
			final String lat, final String city, final String jpushtag,
			String path) {
		HttpTools.HttpResultCallbak callbak = new HttpTools.HttpResultCallbak() {
			Response res = new Response();

			@Override
			public void onResult(String content) {
				Log.e("ThreeLoginController", content);
				try {
					// The status code sits in the last array element, but the user record is read
					// from index 1, not index 0.
					JSONArray ja = new JSONArray(content);
					JSONObject jo = ja.getJSONObject(ja.length() - 1);
					res.isSuccessful = true;
					// The code is compared as the string 10000; any other value yields a failed
					// Response carrying the server's code.
					if (jo.getString(CODE_KEY).equals("10000")) {
						jo = ja.getJSONObject(1);
						User user = new User();
						user.setUserId(jo.getInt("uid"));
						user.setThreeIsPhone(jo.getBoolean("isphone"));
						user.setThreeIS(true);
						user.setUserName(jo.getString("nickname"));
						user.setBirthday(jo.getString("birthday"));
						user.setSex(jo.getInt("sex"));
						user.setUserIcon(jo.getString("headaddress"));
						user.setIsUserInfo(jo.getBoolean("isuserinfo"));
						user.setIsAccount(jo.getBoolean("isaccount"));
						// Age is not read from this reply and is set to 0.
						user.setAge(0);
						// The user is stored globally before the chat login because the chat
						// success callback reads it back through getCurrentUser instead of using
						// this local variable.
						PaokeApplication.setUser(user);
						updateUserLocation(-1, user);
						// 登陆环信
						String hxUserName = String.format("%s%s", "easemob",
								user.getUserId());// easemob加uid

						EMChatManager.getInstance().login(hxUserName, hxUserName,
								new EMCallBack() {// 回调
									@Override
									public void onSuccess() {
										Log.e(
												TAG, "登陆环信成功");
										User user = PaokeApplication
												.getCurrentUser();
										// Falls back to an empty User when no current user is set,
										// so the Response still carries a non-null object.
										if (user == null) {
											user = new User();
										}
										user.setConnectService(true);

										res.isSuccessful = true;
										res.obj = user;
										mHandler.obtainMessage(what, res)
												.sendToTarget();
									}

									@Override
									public void onProgress(int progress,
											String status) {
									}

									@Override
									public void onError(int code, String message) {
										Response res = new Response();
										res.isSuccessful = false;
										res.errorMsg = "环信登录失败" + message;
										mHandler.obtainMessage(what, res)
												.sendToTarget();
										Log.e(
												TAG, "登陆环信失败"
														+ message);
									}
								});
					} else {
						// Failures here go to the handler parameter while successes go to
						// mHandler; the entry methods always pass mHandler, so both reach the same
						// target.
						res.isSuccessful = false;
						res.errorCode = jo.getInt(CODE_KEY);
						handler.obtainMessage(what, res).sendToTarget();
					}
				} catch (JSONException e) {
					res.isSuccessful = false;
					res.errorMsg = e.getMessage();
					handler.obtainMessage(what, res).sendToTarget();
					e.printStackTrace();
				}
			}

			@Override
			public void onException(Throwable t) {
				// A network failure sends the shared res with no error code or message set.
				res.isSuccessful = false;
				handler.obtainMessage(what, res).sendToTarget();
				t.printStackTrace();
			}

		};
		HttpTools.post(callbak, path,  "nick_name",
				nick_name, "openidString", openidString, "binding_type",
				binding_type, "sex", sex, "lng", lng, "lat", lat, "city", city,
				"jpushtag", jpushtag);
	}

	// 微博三方登录请求极光登录接口
	public void threeLoginSinaJG(final int what, final String nick_name,
			final String openidString, final String binding_type,
			final String sex, final String lng, final String lat,
			final String city, final String path) {
		// Does the same as threeLoginJG, including sending the request through
		// getThreeLoginController.
		String jpushId = JPushInterface.getRegistrationID(mContext);
		if (TextUtils.isEmpty(jpushId)) {
			PushReceiver.SimpleJpushListener listener = new PushReceiver.SimpleJpushListener() {
				@Override
				public void onConnectStatusChanged(boolean connected) {
					tried();
				}

				@Override
				public void onRegisted(String regist_id) {
					tried();
				}

				private void tried() {
					PushReceiver.removePushListener(this);
					String jpushId = JPushInterface
							.getRegistrationID(mContext);
					if (TextUtils.isEmpty(jpushId)) {
						Response res = new Response();
						res.isSuccessful = false;
						res.errorMsg = "JPush登录失败";
						EMChatManager.getInstance().logout();
						mHandler.obtainMessage(what, res).sendToTarget();
					} else {
						getThreeLoginController(mHandler, what, nick_name,
								openidString, binding_type, sex, lng, lat,
								city, jpushId, path);
					}
				}
			};
			PushReceiver.addPushListener(listener);

		} else {
			getThreeLoginController(mHandler, what, nick_name, openidString,
					binding_type, sex, lng, lat, city, jpushId, path);
		}
	}

	/**
	 * Sends the same request and handles the reply like getThreeLoginController, except that age
	 * is not set on the new User and the chat account name is also logged.
	 */
	private void getThreeLoginSinaController(final Handler handler,
			final int what, final String nick_name, final String openidString,
			final String binding_type, final String sex, final String lng,
			final String lat, final String city, final String jpushtag,
			String path) {
		HttpTools.HttpResultCallbak callbak = new HttpTools.HttpResultCallbak() {
			Response res = new Response();

			@Override
			public void onResult(String content) {
				Log.e("ThreeLoginController", content);
				try {
					JSONArray ja = new JSONArray(content);
					JSONObject jo = ja.getJSONObject(ja.length() - 1);
					res.isSuccessful = true;
					if (jo.getString(CODE_KEY).equals("10000")) {
						jo = ja.getJSONObject(1);
						User user = new User();
						user.setUserId(jo.getInt("uid"));
						user.setThreeIsPhone(jo.getBoolean("isphone"));
						user.setThreeIS(true);
						user.setUserName(jo.getString("nickname"));
						user.setBirthday(jo.getString("birthday"));
						user.setSex(jo.getInt("sex"));
						user.setUserIcon(jo.getString("headaddress"));
						user.setIsUserInfo(jo.getBoolean("isuserinfo"));
						user.setIsAccount(jo.getBoolean("isaccount"));
						PaokeApplication.setUser(user);
						updateUserLocation(-1, user);
						// 登陆环信
						String hxUserName = String.format("%s%s", "easemob",
								user.getUserId());// easemob加uid
						Log.e(TAG, "环形 账号登陆————————————————————————————————"
								+ hxUserName);

						EMChatManager.getInstance().login(hxUserName, hxUserName,
								new EMCallBack() {// 回调
									@Override
									public void onSuccess() {
										Log.e(
												TAG, "登陆环信成功");
										User user = PaokeApplication
												.getCurrentUser();
										if (user == null) {
											user = new User();
										}
										user.setConnectService(true);

										res.isSuccessful = true;
										res.obj = user;
										mHandler.obtainMessage(what, res)
												.sendToTarget();
									}

									@Override
									public void onProgress(int progress,
											String status) {
									}

									@Override
									public void onError(int code, String message) {
										Response res = new Response();
										res.isSuccessful = false;
										res.errorMsg = "环信登录失败" + message;
										mHandler.obtainMessage(what, res)
												.sendToTarget();
										Log.e(
												TAG, "登陆环信失败"
														+ message);
									}
								});
					} else {
						res.isSuccessful = false;
						res.errorCode = jo.getInt(CODE_KEY);
						handler.obtainMessage(what, res).sendToTarget();
					}
				} catch (JSONException e) {
					res.isSuccessful = false;
					res.errorMsg = e.getMessage();
					handler.obtainMessage(what, res).sendToTarget();
					e.printStackTrace();
				}
			}

			@Override
			public void onException(Throwable t) {
				res.isSuccessful = false;
				handler.obtainMessage(what, res).sendToTarget();
				t.printStackTrace();
			}

		};
		HttpTools.post(callbak, path,  "nick_name",
				nick_name, "openidString", openidString, "binding_type",
				binding_type, "sex", sex, "lng", lng, "lat", lat, "city", city,
				"jpushtag", jpushtag);
	}
}
