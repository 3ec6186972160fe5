/* Stand-in for the QuickAction popup library (not served): a drop-down PopupWindow listing the items;
 * views are built from the anchor's (activity) context at show time. */
package net.londatiga.android;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

public class QuickAction {
	public static final int ANIM_REFLECT = 4;
	private final List<ActionItem> items = new ArrayList<>();
	private Typeface face;
	private int size = 14;
	private OnActionItemClickListener clickListener;
	private OnDismissListener dismissListener;

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	public interface OnDismissListener {
		void onDismiss();
	}

	public QuickAction(Context c, int orientation) {}

	public void setTypeFace(Typeface t) {
		face = t;
	}

	public void setFontSize(int sp) {
		size = sp;
	}

	public void addActionItem(ActionItem i) {
		items.add(i);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener l) {
		clickListener = l;
	}

	public void setOnDismissListener(OnDismissListener l) {
		dismissListener = l;
	}

	public void setAnimStyle(int style) {}

	public void show(View anchor) {
		Context c = anchor.getContext();
		LinearLayout list = new LinearLayout(c);
		list.setOrientation(LinearLayout.VERTICAL);
		final PopupWindow w = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		for (int i = 0; i < items.size(); i++) {
			final ActionItem it = items.get(i);
			final int pos = i;
			TextView t = new TextView(c);
			t.setText(it.title);
			t.setTypeface(face);
			t.setTextSize(size);
			t.setTextColor(0xFF000000);
			t.setPadding(20, 12, 20, 12);
			t.setCompoundDrawablesWithIntrinsicBounds(it.icon, null, null, null);
			t.setOnClickListener(v -> {
				if (clickListener != null)
					clickListener.onItemClick(this, pos, it.id);
				w.dismiss();
			});
			list.addView(t);
		}
		w.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		w.setOutsideTouchable(true);
		w.setOnDismissListener(() -> {
			if (dismissListener != null)
				dismissListener.onDismiss();
		});
		w.showAsDropDown(anchor);
	}
}
