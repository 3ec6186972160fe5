/*
 * Builds one map per entry of Const.MY_APP_LIST and binds those maps to row_my_app through a
 * SimpleAdapter. On a tap it sends an ACTION_VIEW intent for that entry's link.
 */
package com.bririlix.real3dsound;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.bririlix.real3dsoundfree.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the maker's apps from Const.MY_APP_LIST beside the parallel Const.MY_APP_LIST_ICON; a tap
 * opens that row's market link.
 */
public class MyAppActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_app);

		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		// The row count follows MY_APP_LIST, so MY_APP_LIST_ICON must have at least as many
		// entries. Each MY_APP_LIST entry holds the title, description and link at indexes 0, 1
		// and 2.
		for (int i = 0; i < Const.MY_APP_LIST.length; i++) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("icon", Const.MY_APP_LIST_ICON[i]);
			row.put("title", Const.MY_APP_LIST[i][0]);
			row.put("desc", Const.MY_APP_LIST[i][1]);
			rows.add(row);
		}
		ListView list = (ListView) findViewById(R.id.list_my_app);
		// The key array and the id array pair up by position: "icon" fills img_app, "title" fills
		// tv_app_title and "desc" fills tv_app_desc.
		list.setAdapter(new SimpleAdapter(this, rows, R.layout.row_my_app, new String[] { "icon", "title", "desc" },
				new int[] { R.id.img_app, R.id.tv_app_title, R.id.tv_app_desc }));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// position indexes MY_APP_LIST directly, which holds because the rows were
					// added in the same order.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Const.MY_APP_LIST[position][2])));
				} catch (ActivityNotFoundException anfe) {
					// With no app to handle the link, the tap only logs the exception.
					anfe.printStackTrace();
				}
			}
		});
	}
}
