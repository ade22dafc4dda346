package com.sydara.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydara.R;

/**
 * Wraps a scrolling view with a refresh header, hidden past the top (mode pullDownFromTop, the
 * default) or past the bottom (mode pullUpFromBottom). Pulling on beyond that end of the view
 * brings the header in; releasing it once it shows whole starts the refresh and tells the
 * OnRefreshListener, and the header stays until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	/** The attr mode's flag values. */
	public static final int MODE_PULL_DOWN_TO_REFRESH = 0x1;
	/**
	 * mode is compared for equality, so the header goes at the bottom only for exactly this value.
	 */
	public static final int MODE_PULL_UP_TO_REFRESH = 0x2;

	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;

	/** The header moves half as far as the finger. */
	private static final float FRICTION = 2.0f;

	protected T mRefreshableView;
	private int mMode;
	private int mState = PULL_TO_REFRESH;
	private View mHeaderLayout;
	private TextView mHeaderText;
	private ImageView mHeaderImage;
	private ProgressBar mHeaderProgress;
	private int mHeaderHeight;
	private int mTouchSlop;
	private float mInitialMotionY;
	private float mLastMotionX;
	private float mLastMotionY;
	private boolean mIsBeingDragged = false;
	private OnRefreshListener mOnRefreshListener;

	/**
	 * Told when the user has pulled the header in and let go.
	 */
	public static interface OnRefreshListener {
		public void onRefresh();
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		mMode = a.getInteger(R.styleable.PullToRefresh_mode, MODE_PULL_DOWN_TO_REFRESH);

		mRefreshableView = createRefreshableView(context, attrs);
		// A height of 0 with weight 1 gives the wrapped view all the height the header leaves.
		addView(mRefreshableView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 0, 1.0f));

		mHeaderLayout = LayoutInflater.from(context).inflate(
				R.layout.pull_to_refresh_header, this, false);
		mHeaderText = (TextView) mHeaderLayout.findViewById(R.id.pull_to_refresh_text);
		mHeaderImage = (ImageView) mHeaderLayout.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = (ProgressBar) mHeaderLayout.findViewById(R.id.pull_to_refresh_progress);
		if (mMode == MODE_PULL_UP_TO_REFRESH) {
			mHeaderImage.setImageResource(R.drawable.pulltorefresh_up_arrow);
			// For the bottom mode the header is added after the view; otherwise it is added first,
			// above it.
			addView(mHeaderLayout);
		} else {
			mHeaderImage.setImageResource(R.drawable.pulltorefresh_down_arrow);
			addView(mHeaderLayout, 0);
		}

		if (a.hasValue(R.styleable.PullToRefresh_headerTextColor)) {
			mHeaderText.setTextColor(a.getColor(R.styleable.PullToRefresh_headerTextColor, 0));
		}
		if (a.hasValue(R.styleable.PullToRefresh_headerBackground)) {
			mHeaderLayout.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_headerBackground));
		}
		if (a.hasValue(R.styleable.PullToRefresh_adapterViewBackground)) {
			mRefreshableView.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_adapterViewBackground));
		}
		// The typed array is recycled only after its last read.
		a.recycle();

		// The header is kept just past its end of the view by a padding as deep as it is tall.
		mHeaderLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// The header is measured once, here, and every threshold below uses that height.
		mHeaderHeight = mHeaderLayout.getMeasuredHeight();
		// A negative scroll brings in the top header and a positive one the bottom header, while 0
		// hides either.
		if (mMode == MODE_PULL_UP_TO_REFRESH) {
			setPadding(0, 0, 0, -mHeaderHeight);
		} else {
			setPadding(0, -mHeaderHeight, 0, 0);
		}
	}

	/** Makes the wrapped view. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the wrapped view shows its first item at the top. */
	protected abstract boolean isReadyForPullDown();

	/** Whether the wrapped view shows its last item at the bottom. */
	protected abstract boolean isReadyForPullUp();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * Hides the header again once the refresh is done; does nothing while it is hidden.
	 */
	public final void onRefreshComplete() {
		if (mState != PULL_TO_REFRESH) {
			mState = PULL_TO_REFRESH;
			mIsBeingDragged = false;
			mHeaderText.setText(R.string.pull_to_refresh_pull_label);
			mHeaderImage.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.GONE);
			scrollTo(0, 0);
		}
	}

	private boolean isReadyForPull() {
		return mMode == MODE_PULL_UP_TO_REFRESH ? isReadyForPullUp() : isReadyForPullDown();
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		// While refreshing, touches go to the wrapped view untouched.
		if (mState == REFRESHING) {
			return false;
		}
		int action = event.getAction();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			return false;
		}
		// Once a drag has begun, the rest of the gesture goes to onTouchEvent.
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = mInitialMotionY = event.getY();
			mLastMotionX = event.getX();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (isReadyForPull()) {
				float dy = event.getY() - mLastMotionY;
				float dx = event.getX() - mLastMotionX;
				// Only a mostly vertical move past the touch slop, away from the view's end,
				// is taken from the wrapped view.
				if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
					if ((mMode == MODE_PULL_DOWN_TO_REFRESH && dy > 0)
							|| (mMode == MODE_PULL_UP_TO_REFRESH && dy < 0)) {
						// Only the last position moves here; mInitialMotionY stays, so the slop
						// already travelled counts toward the pull.
						mLastMotionY = event.getY();
						mIsBeingDragged = true;
					}
				}
			} else {
				// The pull is measured from where the view came to its end.
				mLastMotionY = mInitialMotionY = event.getY();
				mLastMotionX = event.getX();
			}
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (mState == REFRESHING) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isReadyForPull()) {
				mLastMotionY = mInitialMotionY = event.getY();
				// Claims a touch that begins at the view's end, so the later moves of the gesture
				// come here.
				return true;
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (mIsBeingDragged) {
				mLastMotionY = event.getY();
				pullEvent();
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				// A release refreshes only past the header's height and with a listener set;
				// otherwise the header is hidden again at once.
				if (mState == RELEASE_TO_REFRESH && mOnRefreshListener != null) {
					setRefreshing();
					mOnRefreshListener.onRefresh();
				} else {
					scrollTo(0, 0);
				}
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * Moves the header with the finger and switches its label between pull and release as it
	 * comes in whole.
	 */
	private void pullEvent() {
		int newHeight;
		if (mMode == MODE_PULL_UP_TO_REFRESH) {
			// Pull down example: a start at 400 and the finger at 560 give min(-160, 0) / 2 = -80,
			// showing 80 px of the top header. Moving back past the start clamps to 0.
			newHeight = Math.round(Math.max(mInitialMotionY - mLastMotionY, 0) / FRICTION);
		} else {
			newHeight = Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION);
		}
		scrollTo(0, newHeight);
		// A pull of 0 leaves the state as it is.
		if (newHeight != 0) {
			// The release label needs strictly more than the header's height: with a 70 px header,
			// 71 px switches it and 70 px does not.
			if (mState == PULL_TO_REFRESH && mHeaderHeight < Math.abs(newHeight)) {
				mState = RELEASE_TO_REFRESH;
				mHeaderText.setText(R.string.pull_to_refresh_release_label);
			} else if (mState == RELEASE_TO_REFRESH && mHeaderHeight >= Math.abs(newHeight)) {
				mState = PULL_TO_REFRESH;
				mHeaderText.setText(R.string.pull_to_refresh_pull_label);
			}
		}
	}

	/** Keeps the header in view with its progress shown. */
	private void setRefreshing() {
		mState = REFRESHING;
		mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
		mHeaderImage.setVisibility(View.GONE);
		mHeaderProgress.setVisibility(View.VISIBLE);
		// The refreshing header shows exactly whole.
		scrollTo(0, mMode == MODE_PULL_UP_TO_REFRESH ? mHeaderHeight : -mHeaderHeight);
	}
}
