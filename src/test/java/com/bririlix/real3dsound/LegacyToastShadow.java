/*
 * Replaces Robolectric's Toast.makeText so that each toast also carries the platform's standard
 * text view.
 */
package com.bririlix.real3dsound;

import android.content.Context;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * For a targetSdkVersion below 30 the platform's Toast.makeText gives the toast its text view, which
 * Util.toast restyles; Robolectric's shadow leaves the view out.
 */
@Implements(Toast.class)
public class LegacyToastShadow extends ShadowToast {

	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		// The shadow's own makeText still records the toast, so ShadowToast.getTextOfLatestToast
		// keeps working.
		Toast toast = ShadowToast.makeText(context, text, duration);
		toast.setView(ToastPresenter.getTextToastView(context, text));
		return toast;
	}
}
