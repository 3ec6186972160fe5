/*
 * Stand-in for the market's in-app billing service (a billing service is not rebuilt here).
 * Every purchase answers unpaid; only a test's own call to setPaidForTest makes it answer paid.
 */
package market.billing;

import android.os.Handler;
import android.os.Looper;

public final class MarketBilling {

	public interface PurchaseListener {
		void onPurchaseFinished(String productId, boolean paid);
	}

	private static boolean paid = false;

	public static void setPaidForTest(boolean answerPaid) {
		paid = answerPaid;
	}

	/** Answers on the main thread, as a billing service's callback would. */
	public static void purchase(final String productId, final PurchaseListener listener) {
		final boolean answer = paid;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onPurchaseFinished(productId, answer);
			}
		});
	}
}
