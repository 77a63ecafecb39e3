/*
 * Builds the debug UI inside the activity's content frame. A draggable ball opens a full-screen
 * panel with one tab per TraceType, a list of that type's records, and a detail pane with copy,
 * clear and close actions. showBall creates the ball once. showPanel inflates the panel lazily and
 * hides the ball, and closePanel drops the panel and shows the ball again. mShown backs the
 * adapter and is refilled by refreshNow on the UI thread; refresh posts that from any thread.
 */
package com.valrovan.sdk.tracecheck;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrovan.sdk.tracecheck.bean.TraceInfo;
import com.valrovan.sdk.tracecheck.bean.TraceType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 悬浮球和日志面板，都加在游戏 Activity 的 content 上
 */
class TraceCheckPanel implements View.OnClickListener {

	private final Activity mActivity;
	private final FrameLayout mContent;
	private TextView mBall;
	private View mPanel;
	private LinearLayout mTabLayout;
	private View mDesc;
	private TextView mDetailTitle;
	private TextView mDetailContent;
	private ArrayAdapter<TraceInfo> mAdapter;
	/**
	 * This list is handed to the ArrayAdapter and changed in place, followed by
	 * notifyDataSetChanged, so the adapter always draws from this same object.
	 */
	private final List<TraceInfo> mShown = new ArrayList<>();
	/**
	 * The current tab survives closing and reopening the panel, because closePanel does not reset
	 * it.
	 */
	private TraceType mType = TraceType.GAME_LOG;
	/**
	 * Holds the record that is highlighted and shown in the detail pane. getView compares rows to
	 * it by identity, and null means nothing is selected.
	 */
	private TraceInfo mSelected;

	TraceCheckPanel(Activity activity) {
		mActivity = activity;
		mContent = activity.findViewById(android.R.id.content);
	}

	Activity getActivity() {
		return mActivity;
	}

	void showBall() {
		if (mBall == null) {
			int size = dp(52);
			mBall = new TextView(mActivity);
			mBall.setText(R.string.ln_trackcheck_string_floatball_text);
			mBall.setTextColor(mActivity.getResources().getColor(R.color.ln_tracecheck_color_black));
			mBall.setGravity(Gravity.CENTER);
			mBall.setBackgroundResource(R.drawable.ln_tracecheck_floatball_background);
			mBall.setOnTouchListener(new DragListener());
			mBall.setOnClickListener(this);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.START);
			lp.topMargin = dp(80);
			mContent.addView(mBall, lp);
		}
		// The ball stays hidden while a panel is open, so calling showBall again does not put the
		// ball on top of the panel.
		mBall.setVisibility(mPanel == null ? View.VISIBLE : View.GONE);
	}

	private void showPanel() {
		// Stops a second tap from stacking a second panel.
		if (mPanel != null) {
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		// Inflated with the content frame as parent only for layout params and not attached yet.
		// It is added once every view inside it is wired.
		mPanel = inflater.inflate(R.layout.ln_tracecheck_activity_result, mContent, false);
		ViewGroup headerContainer = mPanel.findViewById(R.id.ln_tracecheck_header_container);
		inflater.inflate(R.layout.ln_tracecheck_layout_header, headerContainer, true);
		mTabLayout = mPanel.findViewById(R.id.ln_tracecheck_tab_layout);
		// Tabs are added in TraceType.values() order, and refreshNow relies on child index i
		// matching types[i] to colour the active tab.
		for (final TraceType type : TraceType.values()) {
			TextView tab = new TextView(mActivity);
			tab.setText(TraceType.titleOf(type));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(dp(16), 0, dp(16), 0);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Switching tabs clears the selection, so the detail pane never shows a record
					// from another type.
					mType = type;
					select(null);
					refreshNow();
				}
			});
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}

		ListView listView = mPanel.findViewById(R.id.ln_tracecheck_lv);
		mAdapter = new ArrayAdapter<TraceInfo>(mActivity, R.layout.ln_tracecheck_layout_list_item, R.id.ln_tracecheck_tv_info, mShown) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// Each row shows the time of day to the millisecond and the method on one line,
				// with the description below. For example, a record at 12:03:04.005 for init reads
				// "12:03:04.005  init", then its desc.
				TraceInfo info = getItem(position);
				((TextView) view.findViewById(R.id.ln_tracecheck_tv_info)).setText(format(info.time, "HH:mm:ss.SSS") + "  " + info.method + "\n" + info.desc);
				// Resource 0 clears the highlight on recycled rows, so a reused view does not keep
				// the selection colour.
				view.setBackgroundResource(info == mSelected ? R.color.ln_tracecheck_color_translucent_white : 0);
				return view;
			}
		};
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mShown, the same list the adapter draws from.
				select(mShown.get(position));
			}
		});

		// The detail pane is added to the list's own parent, so it sits in the same row as the
		// list.
		ViewGroup listRow = (ViewGroup) listView.getParent();
		mDesc = inflater.inflate(R.layout.ln_tracecheck_layout_desc, listRow, false);
		listRow.addView(mDesc);
		mDetailTitle = mDesc.findViewById(R.id.ln_tracecheck_detail_title);
		mDetailContent = mDesc.findViewById(R.id.ln_tracecheck_detail_content);
		mDesc.findViewById(R.id.ln_tracecheck_iv_close_detail).setOnClickListener(this);
		mPanel.findViewById(R.id.ln_tracecheck_ll_copy).setOnClickListener(this);
		mPanel.findViewById(R.id.ln_tracecheck_ll_clear).setOnClickListener(this);
		mPanel.findViewById(R.id.ln_tracecheck_ll_close).setOnClickListener(this);

		mContent.addView(mPanel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Starts with no selection and a fresh list for the current type. select uses mDesc and
		// the detail views, so this must come after they are found.
		select(null);
		refreshNow();
		mBall.setVisibility(View.GONE);
	}

	private void closePanel() {
		if (mPanel != null) {
			mContent.removeView(mPanel);
			mPanel = null;
			mSelected = null;
		}
		if (mBall != null) {
			mBall.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Updates the selection, the detail pane and the row highlight together. It may only run after
	 * showPanel has found mDesc and the detail views.
	 */
	private void select(TraceInfo info) {
		mSelected = info;
		mDesc.setVisibility(info == null ? View.GONE : View.VISIBLE);
		if (info == null) {
			mDetailTitle.setText(R.string.ln_trackcheck_string_log_detail);
			mDetailContent.setText(R.string.ln_tracecheck_string_select_one_log_please);
		} else {
			mDetailTitle.setText(info.method);
			mDetailContent.setText(detailOf(info));
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds the four-line text used both in the detail pane and for the clipboard, so the two
	 * always match.
	 */
	private String detailOf(TraceInfo info) {
		return mActivity.getString(R.string.ln_trackcheck_string_log_time) + " " + format(info.time, "yyyy-MM-dd HH:mm:ss.SSS") + "\n"
				+ mActivity.getString(R.string.ln_trackcheck_string_log_type) + " " + mActivity.getString(TraceType.titleOf(info.type)) + "\n"
				+ mActivity.getString(R.string.ln_trackcheck_string_log_method) + " " + info.method + "\n"
				+ mActivity.getString(R.string.ln_trackcheck_string_log_desc) + " " + info.desc;
	}

	/** 新日志到来时刷新（可在任意线程调用） */
	void refresh() {
		// runOnUiThread runs the task at once when already on the UI thread and posts it
		// otherwise.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshNow();
			}
		});
	}

	private void refreshNow() {
		// With no panel open there is nothing to redraw, and the next showPanel refills the list
		// anyway.
		if (mPanel == null) {
			return;
		}
		TraceType[] types = TraceType.values();
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			((TextView) mTabLayout.getChildAt(i)).setTextColor(mActivity.getResources().getColor(types[i] == mType
					? R.color.ln_tracecheck_color_yellow : R.color.ln_tracecheck_color_white));
		}
		// Replaces the whole list with a fresh filtered copy, so new records appear and cleared
		// ones vanish.
		mShown.clear();
		mShown.addAll(LNTraceCheckSDK.getTraces(mType));
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Takes both the panel and the ball out of the content frame. LNTraceCheckSDK calls this when
	 * switching activity and on destroy.
	 */
	void remove() {
		closePanel();
		if (mBall != null) {
			mContent.removeView(mBall);
			mBall = null;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The ball is matched by reference before the id checks, since it is created in code
		// rather than found by a layout id.
		if (v == mBall) {
			showPanel();
		} else if (id == R.id.ln_tracecheck_iv_close_detail) {
			select(null);
		} else if (id == R.id.ln_tracecheck_ll_copy) {
			if (mSelected == null) {
				Toast.makeText(mActivity, R.string.ln_tracecheck_string_select_one_log_please, Toast.LENGTH_SHORT).show();
				return;
			}
			ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(ClipData.newPlainText(mSelected.method, detailOf(mSelected)));
			Toast.makeText(mActivity, R.string.ln_tracecheck_string_copy_to_clipboard, Toast.LENGTH_SHORT).show();
		} else if (id == R.id.ln_tracecheck_ll_clear) {
			// Clears the shared store rather than just this view, so records of every type are
			// gone.
			LNTraceCheckSDK.clear();
			select(null);
			refreshNow();
		} else if (id == R.id.ln_tracecheck_ll_close) {
			closePanel();
		}
	}

	private int dp(int value) {
		// Rounds to the nearest pixel. For example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
		return (int) (value * mActivity.getResources().getDisplayMetrics().density + 0.5f);
	}

	private static String format(long time, String pattern) {
		// SimpleDateFormat is not thread-safe, and a new instance per call needs no sharing.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}

	/** 拖动悬浮球；没有拖动时交给点击处理 */
	private class DragListener implements View.OnTouchListener {
		/**
		 * Raw screen coordinates and the ball's translation at touch-down; moves are applied as
		 * offsets from these values.
		 */
		private float mDownX, mDownY, mStartX, mStartY;
		private boolean mDragging;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					mDownX = event.getRawX();
					mDownY = event.getRawY();
					mStartX = v.getTranslationX();
					mStartY = v.getTranslationY();
					mDragging = false;
					// Returning false on down lets the view's own handling see the gesture, so a
					// tap without movement still reaches the click listener.
					return false;
				case MotionEvent.ACTION_MOVE:
					float dx = event.getRawX() - mDownX;
					float dy = event.getRawY() - mDownY;
					// Dragging starts once dx plus dy in absolute value exceeds 8 dp. For example,
					// 5 px right and 6 px down at density 1 gives 11 > 8.
					if (!mDragging && Math.abs(dx) + Math.abs(dy) > dp(8)) {
						mDragging = true;
						// Clears the pressed look as the touch turns into a drag.
						v.setPressed(false);
					}
					if (mDragging) {
						v.setTranslationX(mStartX + dx);
						v.setTranslationY(mStartY + dy);
					}
					return mDragging;
				default:
					// Once dragging, the up and cancel events are consumed too, so releasing after
					// a drag does not fire the click.
					return mDragging;
			}
		}
	}
}
