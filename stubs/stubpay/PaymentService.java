/*
 * STAND-IN for the outside payment service of the channels in Constent.PingPlus (WeChat, Alipay,
 * Baidu wallet, UnionPay), which is not rebuilt here: it takes the charge that PAY_TASK_MONEY_URL
 * made and answers whether the user paid it. It answers unpaid, unless a test's own call to
 * payWith(server) made it answer paid; then it settles the charge with that server stand-in
 * (TaskApi.settleCharge), as the payment service would.
 */
package stubpay;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import stubserver.PaokeServer;
import stubserver.TaskApi;

public final class PaymentService {
	/** The outcome of one payment, on the main thread. */
	public interface Callback {
		void onPayResult(boolean paid);
	}

	/** null: every payment stays unpaid */
	private static PaokeServer settleWith;

	private PaymentService() {
	}

	/** Tests only: from now on the user pays every charge, settled with server; null: unpaid again. */
	public static void payWith(PaokeServer server) {
		settleWith = server;
	}

	/** Lets the user pay the charge (its JSON text); the answer comes later through callback. */
	public static void pay(String charge, final Callback callback) {
		String id = null;
		try {
			id = new JSONObject(charge).getString("id");
		} catch (JSONException e) {
			// not a charge: it stays unpaid
		}
		final boolean paid = settleWith != null && id != null && TaskApi.settleCharge(settleWith, id);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onPayResult(paid);
			}
		});
	}
}
