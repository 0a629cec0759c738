/*
 * The header is inflated once and measured for its height, then hidden by a negative top padding
 * of that height. A drag from the top of the list reveals it at half the finger's travel. The
 * states PULL, RELEASE and REFRESHING decide on finger-up whether onRefresh fires. While
 * refreshing, touches pass straight to the list until onRefreshComplete calls reset.
 */
package com.melnolia.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnoliaLib.R;

/** A ListView whose hidden header, pulled down past its height and released, asks for a refresh. */
public class PullToRefreshListView extends ListView {

	public static interface OnRefreshListener {
		void onRefresh();
	}

	private static final int PULL = 0, RELEASE = 1, REFRESHING = 2;
	private OnRefreshListener onRefreshListener;
	private View header;
	private TextView headerText;
	private ProgressBar headerProgress;
	private int state = PULL, headerHeight;
	/**
	 * -1 means no drag is anchored; a real anchor is only taken while the list shows its first
	 * row.
	 */
	private float startY = -1;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = LayoutInflater.from(context).inflate(R.layout.ptr_header, this, false);
		headerText = (TextView) header.findViewById(R.id.ptr_text);
		headerProgress = (ProgressBar) header.findViewById(R.id.ptr_progress);
		// Measuring with unspecified width and height gives the header's natural height before any
		// layout pass, which hiding it needs.
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		addHeaderView(header, null, false);
		reset();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void onRefreshComplete() {
		reset();
	}

	private void reset() {
		state = PULL;
		startY = -1;
		headerProgress.setVisibility(View.GONE);
		headerText.setText(R.string.ptr_pull);
		header.setPadding(0, -headerHeight, 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (state != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The anchor is set only when the header row is the first visible position, so a
				// drag in the middle of the list never pulls the header.
				startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// This picks up a drag that began lower down once the list has scrolled to the
				// top.
				if (startY < 0 && getFirstVisiblePosition() == 0) {
					startY = ev.getY();
				}
				if (startY >= 0) {
					// For example, with a header 60 px tall, a 200 px drag gives 100 - 60 = 40, so
					// the header shows fully plus 40 px and the state is RELEASE; a 100 px drag
					// gives -10, which is still PULL.
					int top = (int) ((ev.getY() - startY) / 2) - headerHeight;
					header.setPadding(0, Math.max(top, -headerHeight), 0, 0);
					state = top > 0 ? RELEASE : PULL;
					headerText.setText(state == RELEASE ? R.string.ptr_release : R.string.ptr_pull);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Without a listener, a drag past the threshold just snaps the header back.
				if (state == RELEASE && onRefreshListener != null) {
					state = REFRESHING;
					header.setPadding(0, 0, 0, 0);
					headerProgress.setVisibility(View.VISIBLE);
					headerText.setText(R.string.ptr_refreshing);
					onRefreshListener.onRefresh();
				} else {
					reset();
				}
				break;
			}
		}
		// The event always reaches ListView as well, so normal scrolling and clicks keep working
		// during a pull.
		return super.onTouchEvent(ev);
	}
}
