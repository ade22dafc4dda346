package com.sydara.faq.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.model.SubjectModel;

import java.util.List;

/**
 * Rows of the choice dialog. Type "subject" lists the names of the subjects handed to
 * setSubjectList; type "question" lists the fixed question states of R.array.solve_type, whose
 * position is the state code. Rows follow the order of their source, so a row position indexes
 * the caller's own list.
 */
public class FaqSelectDialogListAdapter extends BaseAdapter {
	private Context context;
	private String type;
	private List<SubjectModel> subjectList;
	private String[] solveType;

	public FaqSelectDialogListAdapter(Context context, String type) {
		this.context = context;
		this.type = type;
		// Only "question" loads solveType. The other methods read subjectList only for "subject",
		// so type must be one of these two values.
		if (type.equals("question")) {
			solveType = context.getResources().getStringArray(R.array.solve_type);
		}
	}

	public List<SubjectModel> getSubjectList() {
		return subjectList;
	}

	/**
	 * Must be called before a "subject" list is shown.
	 */
	public void setSubjectList(List<SubjectModel> subjectList) {
		this.subjectList = subjectList;
	}

	@Override
	public int getCount() {
		if (type.equals("subject")) {
			return subjectList.size();
		}
		return solveType.length;
	}

	@Override
	public Object getItem(int position) {
		if (type.equals("subject")) {
			return subjectList.get(position);
		}
		return solveType[position];
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, which indexes the caller's subject list or the state code.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		// Rows are plain TextViews built here, so a recycled convertView can be cast back to one.
		if (convertView == null) {
			tv = new TextView(context);
			tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(10, 15, 10, 15);
		} else {
			tv = (TextView) convertView;
		}
		if (type.equals("subject")) {
			tv.setText(subjectList.get(position).getSubjectName());
		} else {
			tv.setText(solveType[position]);
		}
		return tv;
	}
}
