/*
 * A single buy button starts the market purchase. The callback either reports an unpaid result or
 * writes the paid flag to both stores before showing success.
 */
package com.bririlix.real3dsound;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bririlix.real3dsoundfree.R;

import market.billing.MarketBilling;

/**
 * Offers Const.BUY_PRODUCT1 through the market's billing. Only a paid answer stores "Purchase
 * done", under BuyApp (read by set_grid and onBackPressed) and BUY_AND_SUPPORT (read by
 * Ads.isEnable).
 */
public class BuyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy);
		final TextView tv_buy_state = (TextView) findViewById(R.id.tv_buy_state);
		findViewById(R.id.btn_buy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener keeps tv_buy_state from onCreate, so the result lands in this
				// screen's text view.
				MarketBilling.purchase(Const.BUY_PRODUCT1, new MarketBilling.PurchaseListener() {
					@Override
					public void onPurchaseFinished(String productId, boolean paid) {
						// An unpaid answer changes no stored value, so an earlier purchase stays
						// recorded.
						if (!paid) {
							tv_buy_state.setText(R.string.buy_not_paid);
							return;
						}
						// Key and value both go through Decode.encrypt, so readers must look up
						// the key in the same encoded form.
						SharedPreferencesDatabase.getInstance(getBaseContext()).putString(Decode.encrypt("BuyApp"),
								Decode.encrypt("Purchase done"));
						// This copy lives in the "UserInfo" SharedPreferences under
						// updateFetcher's encoding; AdsTest.purchase writes the same pair to turn
						// ads off. commit() finishes the write before the success text is shown.
						getSharedPreferences("UserInfo", 0).edit().putString(updateFetcher.encrypt("BUY_AND_SUPPORT"),
								updateFetcher.encrypt("Purchase done")).commit();
						tv_buy_state.setText(R.string.buy_done);
					}
				});
			}
		});
	}
}
