package com.sydara.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.sydara.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down of the accounts saved on earlier logins for the account field. Typing filters it to
 * the accounts that start with the typed text.
 */
public class AccountAdapter extends BaseAdapter implements Filterable {
	private LayoutInflater inflater;
	/** Every saved account, in saved order. */
	private ArrayList<String> accountList;
	/** The accounts that matched the last filtering, which are the rows shown. */
	private List<String> showList;
	private AccountFilter filter;

	public AccountAdapter(Context context, ArrayList<String> accountList) {
		this.inflater = LayoutInflater.from(context);
		this.accountList = accountList;
		// showList starts as the same list object as accountList, so every saved account shows
		// until the first filtering replaces it.
		this.showList = accountList;
	}

	@Override
	public int getCount() {
		return showList.size();
	}

	/**
	 * The account itself, which the field takes as its text when a row is picked.
	 */
	@Override
	public Object getItem(int position) {
		return showList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row's place in the filtered list, so the same account can get another id
		// after the text changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// With a null parent the inflated row drops the layout_ sizes set on its root element.
			convertView = inflater.inflate(R.layout.login_autocomplite_adapter, null);
			holder.tv = (TextView) convertView.findViewById(R.id.auto_account);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv.setText(showList.get(position));
		return convertView;
	}

	@Override
	public Filter getFilter() {
		// One filter is made on first use and kept, so every call returns the same instance.
		if (filter == null) {
			filter = new AccountFilter();
		}
		return filter;
	}

	public class ViewHolder {
		public TextView tv;
	}

	/**
	 * Keeps the saved accounts that start with the typed text; empty text keeps them all. It runs
	 * off the main thread and only reads accountList, which is never changed.
	 */
	private class AccountFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			List<String> matchList = new ArrayList<String>();
			for (String account : accountList) {
				// A null prefix keeps every account; empty text does too, since every string
				// starts with "".
				if (prefix == null || account.startsWith(prefix.toString())) {
					matchList.add(account);
				}
			}
			FilterResults results = new FilterResults();
			results.values = matchList;
			results.count = matchList.size();
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// This runs on the main thread, so the shown list is only swapped here and never while
			// a row is drawn.
			showList = (List<String>) results.values;
			// With no match showList is still swapped for the empty list, so getCount returns 0
			// either way.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
