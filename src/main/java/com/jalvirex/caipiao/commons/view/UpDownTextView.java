/*
 * Shows a rotating ticker of match rows: three copies of one row layout sit in a vertical
 * container three view-heights tall, shifted up by one height so only the middle row is visible.
 * To switch, rotateRunnable writes the next match into the bottom or top row and slides the
 * container one height up or down. When the slide ends, showItem copies the same match into the
 * middle row so the container can snap back unseen. The item list works as a queue: each shown
 * item moves to the tail, finished ones are dropped, and refresh decides when the next rotation
 * fires.
 */
package com.jalvirex.caipiao.commons.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.util.CommonUtils;
import com.jalvirex.caipiao.commons.util.LiveMatchUtil;
import com.jalvirex.caipiao.commons.util.TabStateStore;
import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.response.MatchesResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义上下滚动View
 */
@SuppressLint("HandlerLeak")
public class UpDownTextView extends LinearLayout {

	/**
	 * Set by pause; while true, slides skip the animation and draw the match straight into the
	 * middle row.
	 */
	private boolean paused;// 页面是否失去焦点

	private Context context;
	/**
	 * Time of the last scheduled switch; refresh uses it to keep the next switch 2000 ms after the
	 * previous one.
	 */
	private long lastSwitchTime;
	private TranslateAnimation showAnimation;
	private TranslateAnimation hideAnimation;
	private OnHideListener listener;
	private LinearLayout container;
	private TextView firstEventNo;
	private TextView firstRemainTime;
	private TextView firstHomeName;
	private TextView firstScore;
	private TextView firstAwayName;
	private TextView secondEventNo;
	private TextView secondRemainTime;
	private TextView secondHomeName;
	private TextView secondScore;
	private TextView secondAwayName;
	private TextView thirdEventNo;
	private TextView thirdRemainTime;
	private TextView thirdHomeName;
	private TextView thirdScore;
	private TextView thirdAwayName;
	private LinearLayout firstLine;
	private LinearLayout secondLine;
	private LinearLayout thirdLine;
	/**
	 * True when the queue held one item after the last rotation; rotation then stops rescheduling
	 * itself. It is read before being recomputed, so a queue shrinking to one still gets one more
	 * scheduled rotation.
	 */
	private boolean singleItem;
	/**
	 * Rows 0, 1 and 2 in container order; only row 1 is visible at rest.
	 */
	private View rowViews[] = new View[3];
	private MatchesResponse.Items currentItem = null;
	private LayoutInflater inflater;
	private int switchDuration = 500;// 动画时间
	private List<MatchesResponse.Items> items = new ArrayList<MatchesResponse.Items>();

	/**
	 * Set by refresh(init) so the first rotation draws without animation; rotateRunnable clears it
	 * after one use.
	 */
	private boolean instantSwitch = false;
	/**
	 * 0 slides the next match in from below, 1 from above; any other value moves the queue without
	 * drawing.
	 */
	private int displayMode = 0;

	/**
	 * Message 0 draws a match into the middle row; message 11 is the one-second tick that redraws
	 * only the time column of currentItem. For statuses other than "5" and "6" it shows the status
	 * text and hides the view once the lone remaining match is finished.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				MatchesResponse.Items obj = (MatchesResponse.Items) msg.obj;
				showItem(obj);
				break;
			case 11:
				if ("5".equals(currentItem.status)) {
					if (running) {
						secondRemainTime.setText(TimeFormatter.formatPlayingTime(currentItem.start_time, false));
					}

				} else if ("6".equals(currentItem.status)) {
					if (running) {
						secondRemainTime.setText(TimeFormatter.formatPlayingTime(currentItem.start_time, true));
					}

				} else {
					secondRemainTime.setText(LiveMatchUtil.getStatusText(currentItem.status));
					if (items.size() == 1 && LiveMatchUtil.isFinished(currentItem)) {
						hide();
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Guards the tick chain: showItem and refresh set it when a playing match needs a clock,
	 * stopRotation and showSecondRow clear it.
	 */
	public boolean running = false;
	private final Runnable tickRunnable = new Runnable() {

		@Override
		public void run() {
			// Reposting before sending keeps a one-second cadence; once running is false nothing
			// is reposted and the chain ends.
			if (running) {
				handler.postDelayed(this, 1000);
				Message msg = new Message();
				msg.what = 11;
				handler.sendMessage(msg);
			}
		}
	};

	/**
	 * Performs one switch: draws the queue head, then moves it to the tail, e.g. [A,B,C] becomes
	 * [B,C,A], or drops it when its status is "8" or "-1". Hides the view when the tab is not in
	 * the foreground or the queue is empty.
	 */
	private Runnable rotateRunnable = new Runnable() {

		@Override
		public void run() {

			if (TabStateStore.isForeground()) {
				if (items.size() > 0) {
					setVisibility(View.VISIBLE);
					MatchesResponse.Items item = items.get(0);
					if (!instantSwitch) {
						switch (displayMode) {
						case 0:
							showSecondRow(item, switchDuration);
							break;
						case 1:
							showFirstRow(item);
							break;
						default:
							break;
						}
					} else {
						showSecondRow(item, 0);
					}

					if (instantSwitch) {
						instantSwitch = false;
					}
					if (null != item.status && (item.status.equals("8") || item.status.equals("-1"))) {
						items.remove(item);
					} else {
						items.remove(item);
						items.add(item);
					}

					if (!singleItem) {
						// Next switch waits for the slide plus the item's own display time;
						// duration is then reset to 5000 so later turns use that default.
						postDelayed(rotateRunnable, switchDuration + item.duration);
						lastSwitchTime = System.currentTimeMillis();
					}
					if (item.isTop) {
						item.isTop = false;
					}
					item.duration = 5000;
					if (items.size() == 1) {
						singleItem = true;
					} else {
						singleItem = false;
					}
				} else {
					hide();
				}
			} else {
				hide();
			}
		}
	};

	/**
	 * Fires after either slide; copying currentItem into the middle row lets the container return
	 * to its resting offset still showing the same match.
	 */
	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			showItem(currentItem);
		}
	};

	public UpDownTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflater = LayoutInflater.from(context);
		initRows();
	}

	/**
	 * 初始化所有行
	 */
	private void initRows() {
		// Row order matters: index 1 is the resting visible row, index 2 sits below it for slideUp
		// and index 0 above it for slideDown.
		container = new LinearLayout(context);
		container.setOrientation(VERTICAL);
		addView(container);
		rowViews[0] = createRow(0);
		rowViews[1] = createRow(1);
		rowViews[2] = createRow(2);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopRotation();
		// Drops pending ticks, show messages and score retry tasks so none run after detachment.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateLayoutSizes();
	}

	/**
	 * 更新视图大小
	 */
	private void updateLayoutSizes() {
		for (View view : rowViews) {
			LayoutParams params = (LayoutParams) view.getLayoutParams();
			params.height = getHeight();
			params.width = getWidth();
			view.setLayoutParams(params);
		}

		LayoutParams params = (LayoutParams) container.getLayoutParams();
		// Three rows tall with a negative top margin of one height, e.g. a 60 px view gives a 180
		// px container starting at -60, leaving row 1 in view.
		params.height = getHeight() * container.getChildCount();
		params.setMargins(0, -getHeight(), 0, 0);
		container.setLayoutParams(params);
	}

	/**
	 * 创建一行
	 */
	private View createRow(int line) {
		View v = inflater.inflate(R.layout.follow_matches_item, null);
		
		if(line == 0){
			firstEventNo = (TextView) v.findViewById(R.id.event_no);
			firstRemainTime = (TextView) v.findViewById(R.id.remain_time);
			firstHomeName = (TextView) v.findViewById(R.id.home_name);
			firstScore = (TextView) v.findViewById(R.id.score);
			firstAwayName = (TextView) v.findViewById(R.id.away_name);
			firstLine = (LinearLayout) v.findViewById(R.id.line);
		}else if(line == 1){
			secondEventNo = (TextView) v.findViewById(R.id.event_no);
			secondRemainTime = (TextView) v.findViewById(R.id.remain_time);
			secondHomeName = (TextView) v.findViewById(R.id.home_name);
			secondScore = (TextView) v.findViewById(R.id.score);
			secondAwayName = (TextView) v.findViewById(R.id.away_name);
			secondLine = (LinearLayout) v.findViewById(R.id.line);
		}else if(line == 2){
			thirdEventNo = (TextView) v.findViewById(R.id.event_no);
			thirdRemainTime = (TextView) v.findViewById(R.id.remain_time);
			thirdHomeName = (TextView) v.findViewById(R.id.home_name);
			thirdScore = (TextView) v.findViewById(R.id.score);
			thirdAwayName = (TextView) v.findViewById(R.id.away_name);
			thirdLine = (LinearLayout) v.findViewById(R.id.line);
		}

		container.addView(v);
		return v;
	}

	/**
	 * 显示指定视图
	 * 
	 * @param item
	 */
	public void showItem(MatchesResponse.Items item) {
		// Only the middle row is written; a null item is ignored.
		if (item != null) {
			setVisibility(View.VISIBLE);
			currentItem = item;
			if (item.event_no != null) {
				secondEventNo.setText(item.event_no);
			}
			// Type 1 lists home first and, for status "5" or "6", shows a running clock and starts
			// the tick; type 2 lists away first and shows remaining time.
			if (item.type == 1) {
				if ("5".equals(item.status)) {
					secondRemainTime.setText(TimeFormatter.formatPlayingTime(item.start_time, false));
					if (!running) {
						running = true;
						handler.postDelayed(tickRunnable, 0);
					}
				} else if ("6".equals(item.status)) {
					secondRemainTime.setText(TimeFormatter.formatPlayingTime(item.start_time, true));
					if (!running) {
						running = true;
						handler.postDelayed(tickRunnable, 0);
					}
				} else {
					secondRemainTime.setText(LiveMatchUtil.getStatusText(item.status));
				}
				secondHomeName.setText(item.home_name);
				secondAwayName.setText(item.away_name);
			} else if (item.type == 2) {
				secondRemainTime.setText(LiveMatchUtil.getRemainTimeText(item.status, item.remain_time));
				secondHomeName.setText(item.away_name);
				secondAwayName.setText(item.home_name);
			}
			bindRow(item, secondScore ,secondLine,item.type);
		}
	}

	/**
	 * (UI线程) 刷新视图
	 * 
	 * @param init
	 *            是否初始化
	 * @param refresh
	 *            是否刷新
	 * @param shortDelay
	 *            是否直接显示
	 */
	public void refresh(boolean init, boolean refresh, boolean shortDelay) {
		// Cancelling the pending rotation first means the new schedule replaces the old one
		// instead of adding a second chain.
		if (items != null && items.size() != 0) {
			stopRotation();
			singleItem = false;
			// With several items the first rotation runs at once without animation; a single item
			// is drawn through message 0 and is not rotated.
			if (init) {
				instantSwitch = init;
				MatchesResponse.Items item = items.get(0);
				if (items.size() > 1) {
					postDelayed(rotateRunnable, 0);
				} else {
					Message message = new Message();
					message.what = 0;
					message.obj = item;
					handler.sendMessage(message);
					instantSwitch = false;
				}
				lastSwitchTime = System.currentTimeMillis();
			} else if (refresh) {
				if (items.size() > 1) {
					// Keeps the current match and fires the next switch 2000 ms after the last
					// one, e.g. 700 ms elapsed gives a 1300 ms delay.
					if (lastSwitchTime > 0 && !shortDelay) {
						showItem(currentItem);
						postDelayed(rotateRunnable, 2000 - (System.currentTimeMillis() - lastSwitchTime));
					} else {
						showItem(currentItem);
						// Without a prior switch or with shortDelay, waits the slide time plus
						// 2000 ms when more than one item is pinned, otherwise plus 5000 ms.
						if (hasMultipleTopItems()) {
							postDelayed(rotateRunnable, switchDuration + 2000);
						} else {
							postDelayed(rotateRunnable, switchDuration + 5000);
						}
					}

					lastSwitchTime = System.currentTimeMillis();
				} else {
					// With one item the middle row is redrawn in place; a live match with another
					// status also starts the tick.
					if (currentItem != null) {
						secondEventNo.setText(currentItem.event_no);
						if (currentItem.type == 1) {
							if ("5".equals(currentItem.status)) {
								secondRemainTime.setText(TimeFormatter.formatPlayingTime(currentItem.start_time, false));
								if (!running) {
									running = true;
									handler.postDelayed(tickRunnable, 0);
								}
							} else if ("6".equals(currentItem.status)) {
								secondRemainTime.setText(TimeFormatter.formatPlayingTime(currentItem.start_time, true));
								if (!running) {
									running = true;
									handler.postDelayed(tickRunnable, 0);
								}
							} else {
								secondRemainTime.setText(LiveMatchUtil.getStatusText(currentItem.status));
								if (LiveMatchUtil.isLive(currentItem)) {
									if (!running) {
										running = true;
										handler.postDelayed(tickRunnable, 0);
									}
								}
							}
							secondHomeName.setText(currentItem.home_name);
							secondAwayName.setText(currentItem.away_name);
						} else if (currentItem.type == 2) {
							secondRemainTime.setText(LiveMatchUtil.getRemainTimeText(currentItem.status, currentItem.remain_time));
							secondHomeName.setText(currentItem.away_name);
							secondAwayName.setText(currentItem.home_name);
						}
						bindRow(currentItem, secondScore ,secondLine,currentItem.type);
					}
				}
			} else {
				// Neither flag: only schedule the next switch, 5500 ms with the default
				// switchDuration.
				if (items.size() > 1) {
					postDelayed(rotateRunnable, switchDuration + 5000);
					lastSwitchTime = System.currentTimeMillis();
				}
			}
		} else {
			hide();
		}
	}


	/**
	 * (UI线程) 取消失去焦点
	 */
	public void resume() {
		paused = false;
	}

	/**
	 * (UI线程) 失去焦点
	 */
	public void pause() {
		// Stops any slide in progress; slides started while paused draw directly instead.
		if (container != null) {
			container.clearAnimation();
		}
		paused = true;
	}


	/**
	 * (UI线程) 停止刷新
	 */
	public void stopRotation() {
		// Ends the tick at its next run and cancels any queued rotation; messages already in the
		// handler remain.
		running = false;
		removeCallbacks(rotateRunnable);
	}

	/**
	 * (UI线程) 隐藏视图
	 */
	public void hide() {
		// The listener is told before visibility becomes GONE.
		stopRotation();
		if (listener != null) {
			listener.onHidden();
		}
		setVisibility(View.GONE);
	}

	/**
	 * 显示第三行并向上滚动
	 * 
	 * @param item
	 * @param switchDuration
	 */
	public void showSecondRow(MatchesResponse.Items item, int switchDuration) {

		// Stops the clock of the outgoing match; showItem restarts it at the end of the slide if
		// the new match is playing.
		running = false;
		currentItem = item;
		thirdEventNo.setText(currentItem.event_no);
		if (currentItem.type == 1) {
			if ("5".equals(currentItem.status)) {
				thirdRemainTime.setText(TimeFormatter.formatPlayingTime(currentItem.start_time, false));
			} else if ("6".equals(currentItem.status)) {
				thirdRemainTime.setText(TimeFormatter.formatPlayingTime(currentItem.start_time, true));
			} else {
				thirdRemainTime.setText(LiveMatchUtil.getStatusText(currentItem.status));
			}
			thirdHomeName.setText(currentItem.home_name);
			thirdAwayName.setText(currentItem.away_name);
		} else if (currentItem.type == 2) {
			thirdRemainTime.setText(LiveMatchUtil.getRemainTimeText(currentItem.status, currentItem.remain_time));
			thirdHomeName.setText(currentItem.away_name);
			thirdAwayName.setText(currentItem.home_name);
		}
		bindRow(currentItem, thirdScore ,thirdLine,currentItem.type);
		slideUp(switchDuration);
	}

	/**
	 * 显示第一行
	 * 
	 * @param item
	 */
	public void showFirstRow(MatchesResponse.Items item) {
		currentItem = item;
		firstEventNo.setText(currentItem.event_no);
		// Unlike the other rows, the first row shows remain_time as is for both types.
		firstRemainTime.setText(currentItem.remain_time);
		if (currentItem.type == 1) {
			firstHomeName.setText(currentItem.home_name);
			firstAwayName.setText(currentItem.away_name);
		} else if (currentItem.type == 2) {
			firstHomeName.setText(currentItem.away_name);
			firstAwayName.setText(currentItem.home_name);
		}
		bindRow(currentItem, firstScore ,firstLine,currentItem.type);
		slideDown();
	}

	/**
	 * 从0->state
	 */
	private void slideUp(int switchDuration) {
		container.setVisibility(VISIBLE);
		container.clearAnimation();
		if (!paused) {
			if (hideAnimation == null) {
				// Built once and reused; moves the container up one view height so row 2 takes row
				// 1's place.
				hideAnimation = new TranslateAnimation(0, 0, 0, -getHeight());
			}
			hideAnimation.setDuration(switchDuration);
			container.startAnimation(hideAnimation);
			hideAnimation.setAnimationListener(animationListener);
		} else {
			showItem(currentItem);
		}
	}

	/**
	 * 从state -> 0状态
	 */
	public void slideDown() {
		container.clearAnimation();
		if (!paused) {
			if (showAnimation == null) {
				// Moves the container down one view height so row 0 takes row 1's place; always
				// uses the field switchDuration.
				showAnimation = new TranslateAnimation(0, 0, 0, getHeight());
			}
			showAnimation.setDuration(switchDuration);
			container.startAnimation(showAnimation);
			showAnimation.setAnimationListener(animationListener);
		} else {
			showItem(currentItem);
		}
	}

	/**
	 * 设置数据
	 * 
	 * @param items
	 * @param listener
	 */
	public void setItems(List<MatchesResponse.Items> items, OnHideListener listener) {
		// The list is stored as given, so rotation reorders and removes entries in the caller's
		// list.
		this.items = items;
		this.listener = listener;
	}

	/**
	 * Returns false when nothing has been shown yet.
	 */
	public synchronized boolean isCurrentId(String id) {
		if (currentItem != null) {
			return currentItem.id.equals(id);
		}
		return false;
	}


	/**
	 * 绑定比分信息
	 * 
	 * @param item
	 * @param scoreView
	 * @param line
	 * @param type
	 */
	private void bindRow(MatchesResponse.Items item, TextView scoreView, LinearLayout line,int type) {
		// Type 1 writes "home:away" on a green background, type 2 "away:home" on blue, matching
		// the name order; other types leave the score empty.
		String scoreText = "";
		if (type == 1) {
			scoreText = item.home_score + ":" +item.away_score;
			line.setBackgroundResource(R.drawable.room_list_green_coner);
		} else if (type == 2) {
			scoreText = item.away_score + ":" +item.home_score;
			line.setBackgroundResource(R.drawable.room_list_blue_coner);
		}
		scoreView.setText(scoreText);
		// 得到比分结果
		if (LiveMatchUtil.isScoreHighlighted(item)) {
			// Colours only the scoring side, e.g. type 1 "2:1" colours [0,1) when is_home and
			// [2,3) when is_away; type 2 "1:2" with is_home colours from away_score.length()+1 = 2
			// to the end.
			if (item.is_home) {
				if (type == 1) {
					CommonUtils.setColoredText(scoreView, context.getResources().getColor(R.color.over_red), scoreText, 0, item.home_score.length(), 0);
				} else if (type == 2) {
					CommonUtils.setColoredText(scoreView, context.getResources().getColor(R.color.over_red), scoreText, item.away_score.length() + 1,scoreText.length(), 0);
				}
			} else if (item.is_away) {
				if (type == 1) {
					CommonUtils.setColoredText(scoreView, context.getResources().getColor(R.color.over_red), scoreText, item.home_score.length() + 1, scoreText.length(),0);
				} else if (type == 2) {
					CommonUtils.setColoredText(scoreView, context.getResources().getColor(R.color.over_red), scoreText, 0, item.away_score.length(), 0);
				}
			} else {
				scoreView.setTextColor(context.getResources().getColor(R.color.color_36985f));
			}
			// While highlighted, RetryUpdateTask polls every 10 ms and redraws the middle row once
			// the highlight ends, restoring the default colour.
			handler.postDelayed(new RetryUpdateTask(), 10);
		} else {
			scoreView.setTextColor(context.getResources().getColor(R.color.color_36985f));
		}
	}

	/**
	 * 检查数组中是否有多个置顶条目
	 * 
	 * @return
	 */
	private boolean hasMultipleTopItems() {

		int totalTopCount = 0;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).isTop) {
				totalTopCount++;
			}
		}
		// True only for two or more pinned items.
		return totalTopCount > 1 ? true : false;
	}

	/**
	 * (UI线程)隐藏监听
	 * 
	 */
	public interface OnHideListener {
		public void onHidden();
	}

	/**
	 * Reposts itself every 10 ms until isScoreHighlighted turns false for currentItem, then calls
	 * showItem once.
	 */
	private class RetryUpdateTask implements Runnable {

		@Override
		public void run() {
			if (!LiveMatchUtil.isScoreHighlighted(currentItem)) {
				showItem(currentItem);
			} else {
				handler.postDelayed(this, 10);
			}
		}
	}
}
