/*
 * Builds one Button per string in the msg_footer array up front and hands those same instances to
 * an AbsListView as its item views, one per position. Each button gets the width and height passed
 * in and the selected_func background. setFocus swaps one button to selected_func_press and resets
 * the others, so at most one looks pressed. The buttons take neither focus nor clicks, so touches
 * fall through to the list's own item handling.
 */
package com.sydara.messages.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.sydara.R;

public class MsgFooterAdapter extends BaseAdapter {

        private Context context;
        private String[] btTitle;
        private Button[] buttonItems;
        public MsgFooterAdapter(Context context, int width, int height) {
                this.context = context;
                btTitle = context.getResources().getStringArray(R.array.msg_footer);
                buttonItems = new Button[btTitle.length];
                for (int i = 0; i < btTitle.length; i++) {
                        buttonItems[i] = new Button(context);
                        buttonItems[i].setLayoutParams(new AbsListView.LayoutParams(width, height));
                        buttonItems[i].setBackgroundResource(R.drawable.selected_func);
                        buttonItems[i].setText(btTitle[i]);
                        buttonItems[i].setGravity(Gravity.CENTER);
                        // Non-focusable, non-clickable children let the containing AbsListView
                        // receive the item click instead of the button consuming it.
                        buttonItems[i].setFocusable(false);
                        buttonItems[i].setFocusableInTouchMode(false);
                        buttonItems[i].setClickable(false);
                }
        }

        @Override
        public int getCount() {
                return btTitle.length;
        }

        @Override
        public Object getItem(int position) {
                // Returns the position itself, boxed as an Integer, not the title string.
                return position;
        }

        @Override
        public long getItemId(int position) {
                return position;
        }

        /**
         * Resets every other button first so only one stays pressed. Position must be within
         * 0..getCount()-1; otherwise the final array access throws after the loop has already
         * reset every button.
         */
        public void setFocus(int position) {
                for (int i = 0; i < buttonItems.length; i++) {
                        if (i != position) {
                                buttonItems[i].setBackgroundResource(R.drawable.selected_func);
                        }
                }
                buttonItems[position].setBackgroundResource(R.drawable.selected_func_press);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                Button bt;
                if (convertView == null) {
                        bt = buttonItems[position];
                } else {
                        // A recycled view may belong to another position, so the prebuilt button
                        // for this position is returned instead.
                        bt = buttonItems[position];
                }
                return bt;
        }

}
