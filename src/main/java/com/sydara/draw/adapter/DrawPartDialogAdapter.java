/*
 * Supplies one prebuilt, wrap-content button per entry of the part string array, with black text
 * on the normal background. getView returns the kept button for a position, and setFocus marks one
 * button with the pressed background while resetting all the others.
 */
package com.sydara.draw.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.sydara.R;

public class DrawPartDialogAdapter extends BaseAdapter
{
	private Context context;

	private Button[] buttonItems;

	private String[] btTitle;

	public DrawPartDialogAdapter(Context context)
	{
		super();
		this.context = context;
		btTitle = context.getResources().getStringArray(R.array.part);
		buttonItems = new Button[btTitle.length];
		for (int i = 0; i < btTitle.length; i++)
		{
			buttonItems[i] = new Button(context);
			buttonItems[i].setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
			buttonItems[i].setBackgroundResource(R.drawable.part_top_nomal_bt);
			buttonItems[i].setText(btTitle[i]);
			buttonItems[i].setTextColor(Color.BLACK);
			buttonItems[i].setGravity(Gravity.CENTER);
			// Non-focusable and non-clickable, so touches reach the containing list's item click
			// handling rather than the button.
			buttonItems[i].setFocusable(false);
			buttonItems[i].setFocusableInTouchMode(false);
			buttonItems[i].setClickable(false);
		}
	}

	@Override
	public int getCount()
	{
		return btTitle.length;
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * index must lie within 0 to count-1. The other buttons are reset to the normal background
	 * first, then the chosen one gets the pressed one.
	 */
	public void setFocus(int index)
	{
		for (int i = 0; i < buttonItems.length; i++)
		{
			if (i != index)
			{
				buttonItems[i].setBackgroundResource(R.drawable.part_top_nomal_bt);
			}
		}
		buttonItems[index].setBackgroundResource(R.drawable.part_top_pressed_bt);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Button bt;

		if (convertView == null)
		{
			// Returns the kept button for this position, whether or not a convertView is passed in.
			bt = buttonItems[position];
		} else
		{
			bt = buttonItems[position];
		}
		return bt;
	}

}
