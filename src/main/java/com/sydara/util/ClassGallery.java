/*
 * A Gallery that reports single taps as unhandled and passes a drag to Gallery scrolling only
 * within limits tied to the selected position. onScroll always returns false whether or not it
 * scrolled.
 */
package com.sydara.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class ClassGallery extends Gallery {
	public ClassGallery(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// A drag with positive distanceX scrolls only when the selected position is above 1; any
		// other drag scrolls only when it is below 4. So at position 1 only the second kind moves,
		// and at position 4 only the first.
		int position = getSelectedItemPosition();
		if (distanceX > 0) {
			if (position > 1) {
				super.onScroll(e1, e2, distanceX, distanceY);
			}
		} else {
			if (position < 4) {
				super.onScroll(e1, e2, distanceX, distanceY);
			}
		}
		return false;
	}
}
