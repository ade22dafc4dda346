package com.sydara.register.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.model.ProvinceModel;

import java.util.List;

/**
 * Province names in the order of the list given; the screen swaps in a filtered list while a
 * search key is typed.
 */
public class ChooseProvinceAdapter extends BaseAdapter {
	/**
	 * Null until setProvinceList; kept by reference, not copied.
	 */
	private List<ProvinceModel> provinceList;
	private LayoutInflater inflater;

	public ChooseProvinceAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public List<ProvinceModel> getProvinceList() {
		return provinceList;
	}

	/**
	 * Must be called before the list is shown. The caller refreshes the list afterwards.
	 */
	public void setProvinceList(List<ProvinceModel> provinceList) {
		this.provinceList = provinceList;
	}

	@Override
	public int getCount() {
		// Throws NullPointerException until a list is set.
		return provinceList.size();
	}

	@Override
	public Object getItem(int position) {
		// Gives the model, not the name, so the screen can read the tag as well.
		return provinceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so once a filtered list is swapped in, an id no longer names the same
		// province.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.choose_identity_item, null);
			holder.tv = (TextView) convertView.findViewById(R.id.item_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv.setText(provinceList.get(position).getProvinceName());
		return convertView;
	}

	public class ViewHolder {
		public TextView tv;
	}
}
