/*
 * Feeds a ListView with one row per position of the parallel arrays items, itemsName and freeList.
 * getView builds each row from those arrays. updateData and updateAllData rewrite column 4 of
 * items in place, and that column is the image on the play button. The arrays are held by
 * reference, so the caller's arrays change too. No update method redraws the list, so the caller
 * must call notifyDataSetChanged afterwards.
 */
package com.bririlix.real3dsound;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririlix.real3dsoundfree.R;

public class CustomListAdapter extends BaseAdapter {
	private Context context;
	private int[][] items;
	private String[][] itemsName;

	private int[] freeList;
	LayoutInflater inflater;
	Typeface face;

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public CustomListAdapter(Context context, int[][] items, String[][] mySoundName, int[] free) {
		this.context = context;
		this.freeList = free;
		this.items = items;
		this.itemsName = mySoundName;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		face = Util.face(context, "");
	}

	/**
	 * Only swaps the reference; rows show the new flags on their next getView.
	 */
	public void updateFreeList(int[] freeList) {
		this.freeList = freeList;
	}

	/**
	 * Every row is reset to R.drawable.btn_play first, so only one row keeps a different image.
	 * For example, updateData(2, x) leaves row 2 showing x and all other rows showing btn_play.
	 */
	public void updateData(int position, int play) {
		updateAllData(R.drawable.btn_play);
		items[position][4] = play;
	}

	public void updateAllData(int play) {
		for (int i = 0; i < items.length; i++) {
			items[i][4] = play;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row is reused, and every view below is set again so nothing from its previous
		// position remains.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.row_item, null);

		TextView text_title = (TextView) convertView.findViewById(R.id.text_title);
		TextView text_time = (TextView) convertView.findViewById(R.id.text_time);
		ImageView img_play = (ImageView) convertView.findViewById(R.id.img_play);
		ImageView img_set = (ImageView) convertView.findViewById(R.id.img_set);
		ImageView img_item = (ImageView) convertView.findViewById(R.id.img_item);
		ImageView img_lock = (ImageView) convertView.findViewById(R.id.img_lock);

		text_time.setText(itemsName[position][3]+" "+context.getString(R.string.second));
		text_time.setTypeface(face);

		if (Const.APP_LANGUAGE.equals(Const.LANGUAGE_FA)) {
			text_title.setText(itemsName[position][1]);
		}else {
			text_title.setText(itemsName[position][2]);
		}
		text_title.setTypeface(face);

		img_item.setImageResource(items[position][3]);

		// Both buttons carry column 0 as their tag, so a click handler can tell which entry was
		// tapped.
		img_play.setTag(items[position][0]);
		img_set.setTag(items[position][0]);

		img_play.setImageResource(items[position][4]);

		// A value of 1 hides the lock; any other value shows it.
		if (freeList[position] == 1) {
			img_lock.setVisibility(View.GONE);
		} else {
			img_lock.setVisibility(View.VISIBLE);
		}

		return convertView;

	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
