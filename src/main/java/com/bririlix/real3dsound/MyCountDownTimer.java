/*
 * Wraps an android CountDownTimer and forwards its ticks and its finish to the abstract methods,
 * adding a finished flag that isFinished() reports.
 */
package com.bririlix.real3dsound;

import android.os.CountDownTimer;

public abstract class MyCountDownTimer {

	private final CountDownTimer timer;
	private boolean finished = false;

	public MyCountDownTimer(long millisInFuture, long countDownInterval) {
		timer = new CountDownTimer(millisInFuture, countDownInterval) {
			@Override
			public void onTick(long millisUntilFinished) {
				MyCountDownTimer.this.onTick(millisUntilFinished);
			}

			@Override
			public void onFinish() {
				// Set before the subclass callback runs, so onFinish already sees isFinished() as
				// true.
				finished = true;
				MyCountDownTimer.this.onFinish();
			}
		};
	}

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();

	public void start() {
		// Cleared on each start so a restarted timer reads as running; cancel() leaves the flag
		// unchanged.
		finished = false;
		timer.start();
	}

	public void cancel() {
		timer.cancel();
	}

	public boolean isFinished() {
		return finished;
	}
}
