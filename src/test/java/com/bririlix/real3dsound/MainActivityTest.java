package com.bririlix.real3dsound;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bririlix.real3dsoundfree.R;

import org.junit.Test;

public class MainActivityTest extends AppTestCase {

	@Test
	public void startShowsFortyEightRowsTenUnlockedHelpOnceAndStartsTheService() {
		MainActivity activity = startMain();
		ListView list = activity.findViewById(R.id.listView_ring);
		assertEquals(48, list.getAdapter().getCount());
		View row = list.getAdapter().getView(10, null, list);
		assertEquals("Beach", ((TextView) row.findViewById(R.id.text_title)).getText().toString());
		assertEquals("28 sec", ((TextView) row.findViewById(R.id.text_time)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.img_lock).getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(9, null, list).findViewById(R.id.img_lock).getVisibility());
		assertEquals(IntroActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals(MainService.class.getName(), service.getComponent().getClassName());
		assertNull(shadowOf(startMain()).getNextStartedActivity());
	}
}
