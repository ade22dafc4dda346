package com.sydara.register.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydara.R;

/**
 * Identity options with one checked row. The list has no item click handler of its own: a click
 * on a row moves the check here, and the screen reads the checked position when going on.
 */
public class ChooseIdentityAdapter extends BaseAdapter {
	private String[] identity;
	private LayoutInflater inflater;
	/**
	 * Starts on the first option, so going on without a click picks it.
	 */
	private int checked = 0;

	public ChooseIdentityAdapter(Context context, String[] identity) {
		this.identity = identity;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * An index into the array given to the constructor.
	 */
	public int getChecked() {
		return checked;
	}

	@Override
	public int getCount() {
		return identity.length;
	}

	@Override
	public Object getItem(int position) {
		return identity[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the row root's layout attributes are dropped.
			convertView = inflater.inflate(R.layout.choose_identity_item, null);
			holder.tv = (TextView) convertView.findViewById(R.id.item_text);
			holder.check = (ImageView) convertView.findViewById(R.id.check_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv.setText(identity[position]);
		// Both states are set, since a recycled row may still show another row's mark.
		if (checked == position) {
			holder.check.setImageResource(R.drawable.check);
		} else {
			holder.check.setImageResource(R.drawable.none);
		}
		// Set on every bind, so the captured position is always the row now shown.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only one position is kept, so marking this row unmarks the previous one.
				checked = position;
				// Rebinds every visible row so the old mark is redrawn as none.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	public class ViewHolder {
		public TextView tv;
		public ImageView check;
	}
}
