/*
 * Binds a list of FaqModel entries to rows of the faq_my_faq_list_item layout and renders each
 * title as styled text. getView reuses the row's ViewHolder, builds a plain string with marker
 * text, then lays spans over the markers. The list passed in is held by reference. addFaqList
 * appends to the caller's list and refreshes the view. setFaqList swaps the list without
 * notifying.
 */
package com.sydara.faq.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.model.FaqModel;

import java.util.List;

public class FaqMyQuestionListAdapter extends BaseAdapter {
	/**
	 * STATUS_TAG and IMAGE_TAG are only placeholder text to be covered by ImageSpans. Q_TYPE_TAG
	 * stays visible and is coloured red.
	 */
	private final String IMAGE_TAG = "&pic&";
	private final String STATUS_TAG = "&statu&";
	private final String Q_TYPE_TAG = "[紧]";
	private LayoutInflater inflater;

	private List<FaqModel> faqList;

	private Context context;

	public FaqMyQuestionListAdapter(Context context, List<FaqModel> faqList) {
		this.context = context;
		this.faqList = faqList;
		inflater = LayoutInflater.from(context);
	}

	public List<FaqModel> getFaqList() {
		return this.faqList;
	}

	public void setFaqList(List<FaqModel> faqList) {
		this.faqList = faqList;
	}

	public void addFaqList(List<FaqModel> faqs) {
		this.faqList.addAll(faqs);
		notifyDataSetChanged();
	}

	public int getCount() {
		return faqList.size();
	}

	public Object getItem(int position) {
		// Returns the position rather than the FaqModel; callers needing the data read it from
		// getFaqList.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.faq_my_faq_list_item, null);
			holder = new ViewHolder(rowView);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		FaqModel faq = faqList.get(position);
		String faqTitle = faq.getTitle();
		String time = faq.getTime();
		String status = faq.getStatus();
		String haveImg = faq.getHaveImg();
		String subject = faq.getSubjectName();
		String qType = faq.getqType();
		StringBuilder title = new StringBuilder();
		TextView titleTv = holder.getTitle();
		TextView timeTv = holder.getTime();
		// Status values other than "1", "2" or "3" keep this unsolved icon.
		int statusImg = R.drawable.unsolve;
		
		if (faqTitle != null) {
			if (status != null) {
				title.append(STATUS_TAG);
				if ("1".equals(status)) {// 未解决
					statusImg = R.drawable.unsolve;
				} else if ("2".equals(status)) {// 已解决
					statusImg = R.drawable.solve;
				} else if ("3".equals(status)) {// 已过期
					statusImg = R.drawable.overdue;
				}

				if ("1".equals(qType)) {
					title.append(Q_TYPE_TAG);
				}
				// Example: status "2", qType "1", subject "Math", title "Q", haveImg "1" gives
				// "&statu&[紧][Math]Q&pic&". The solved icon covers 0..7, red covers 7..10 and the
				// picture icon covers 17..22.
				title.append("[" + subject + "]" + faqTitle);
				if ("1".equals(haveImg)) {
					title.append(IMAGE_TAG);
				}

				SpannableStringBuilder builder = new SpannableStringBuilder(title);
				builder.setSpan(new ImageSpan(context, statusImg), 0, STATUS_TAG.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				// indexOf returns the first match, which is the marker appended at index 7 when
				// qType is "1".
				int i = title.indexOf(Q_TYPE_TAG);
				if (i > -1) {
					builder.setSpan(new ForegroundColorSpan(Color.RED), i, i + Q_TYPE_TAG.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				// lastIndexOf finds the trailing marker even if the title text itself contains
				// "&pic&". The span runs to the end of the string.
				i = title.lastIndexOf(IMAGE_TAG);
				if (i > -1) {
					builder.setSpan(new ImageSpan(context, R.drawable.pic), i, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				titleTv.setText(builder);
			} else {
				// Without a status no markers are added, so the title is shown plain.
				titleTv.setText(faqTitle);
			}
		}

		// If time or title is null the TextView is left untouched, so a recycled row keeps its
		// earlier text.
		if (time != null) {
			timeTv.setText(time);
		}

		return rowView;
	}

	/**
	 * Stored in the row's tag. Each getter runs findViewById only on first use and caches the
	 * result for later binds of the same row.
	 */
	public class ViewHolder {
		private View rowView;
		TextView title;
		TextView time;

		public ViewHolder(View rowView) {
			this.rowView = rowView;
		}

		public TextView getTitle() {
			if (title == null) {
				title = (TextView) rowView.findViewById(R.id.title_tv);
			}
			return title;
		}

		public TextView getTime() {
			if (time == null) {
				time = (TextView) rowView.findViewById(R.id.time);
			}
			return time;
		}

	}

}
