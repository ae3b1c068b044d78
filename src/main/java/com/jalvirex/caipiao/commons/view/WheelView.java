/*
 * Draws a vertical picker that shows visibleItems rows of adapter text around currentItem, with
 * the current row drawn on its own over a centre band and shaded bands at the top and bottom.
 * Measuring sizes the text and label columns and builds StaticLayouts; onDraw rebuilds them
 * whenever resetLayouts has cleared them. Touches go to a GestureDetector, and a release the
 * detector did not handle snaps to the nearest row. Scrolling uses the Scroller and messages
 * posted on scrollHandler, while doScroll turns the pixel offset it accumulates into whole-row
 * moves of currentItem.
 */
package com.jalvirex.caipiao.commons.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.util.DeviceUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * Wheel view.
 */
public class WheelView extends View {

	/** Scrolling duration */
	private static final int SCROLLING_DURATION = 400;// 滚动持续的时间

	private static final int[] SHADOW_COLORS = new int[] { 0xFF111111,
			0x00AAAAAA, 0x00AAAAAA };

	/** Left and right padding value */
	private static final int PADDING = 10;// 左右留空

	/**
	 * Computed once when the class loads. itemPadding, a fifth of it, shifts all drawing up and
	 * trims the desired height.
	 */
	private static int TEXT_SIZE = (int)(16 * DeviceUtil.getDensity());//字体大小
	
	private static int itemPadding = TEXT_SIZE/5;

	/** Text paints */
	private TextPaint textPaint;
	private TextPaint labelPaint;

	/** Layouts */
	private StaticLayout itemsLayout;
	private StaticLayout labelLayout;
	private StaticLayout currentItemLayout;

	/** Wheel values */
	WheelAdapter adapter = null;
	/**
	 * Index into the adapter; setCurrentItem keeps it within 0..count-1, wrapping when cyclic.
	 */
	int currentItem = 0;

	private String label;// 标记

	private int itemsWidth = 0;// 内容度宽
	private int labelWidth = 0;// 标记宽度

	/** Widget dimensions */
	private int visibleItems = 5;// 可见的元素个数
	/** 单元格高度 */
	private int itemHeight = 0;

	private Drawable centerDrawable;// 中央绘制对象

	private GradientDrawable topShadow; // 顶部阴影
	private GradientDrawable bottomShadow; // 底部阴影

	private GestureDetector gestureDetector; // 触摸刷轮事件对象

	/**
	 * Chooses the layout mode: while true the items layout includes the current row's text and no
	 * separate current-row layout exists.
	 */
	boolean isScrolling = false; // 是否在刷轮中

	/** Cyclic */
	boolean cyclic = false;

	/** Scrolling listeners */
	private List<OnWheelScrollListener> scrollListeners = new LinkedList<OnWheelScrollListener>();

	/** Changing listeners */
	private List<OnWheelChangedListener> changeListeners = new LinkedList<OnWheelChangedListener>();

	/** Scrolling gesture listener */
	private GestureDetector.SimpleOnGestureListener gestureListener = new WheelGestureListener(
			this);

	/** Scrolling handler */
	private final int scrollStartCode = 0;
	private final int scrollEndCode = 1;
	Handler scrollHandler = new WheelScrollHandler(this);

	/** Scrolling helper */
	Scroller scroller;

	/**
	 * Start position of the scroller in scrollItems; snapToItem resets it to zero.
	 */
	int lastScrollOffset;

	/**
	 * Pixel shift of the rows relative to currentItem, applied as a translation in drawItems and
	 * drawLabels; doScroll moves whole rows out of it into currentItem.
	 */
	int scrollOffset; // 滚动偏移量
	// 构造函数
	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	// 构造函数
	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	//获取限制最大高度
	private int getDesiredHeight(Layout layout) {
		if (layout == null) {
			return 0;
		}
		// Example: item height 40, five visible rows, itemPadding 6 gives 200 - 12 - 15 = 173,
		// raised to the suggested minimum if that is larger.
		int desired = getItemHeight() * visibleItems - itemPadding * 2 - 15;
		desired = Math.max(desired, getSuggestedMinimumHeight());
		return desired;
	}

	/**
	 * 获取元素的内容
	 * 
	 * @param index
	 *            下标
	 * @return 内容
	 */
	private String getItemText(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return null;
		}
		int count = adapter.getItemsCount();// 当前选项容量
		// Out-of-range indexes give null, which leaves a blank row, unless the wheel is cyclic. In
		// that case they wrap: with 10 items, -1 becomes 9 and 12 becomes 2.
		if ((index < 0 || index >= count) && !cyclic) {
			return null;
		} else {
			while (index < 0) {//循环的时候可以继续向上滑
				index = count + index;
			}
			index %= count;//循环的时候可以继续向下滑
		}
		return adapter.getItem(index);
	}

	/**
	 * 获取item布局
	 * 
	 * @param useCurrentValue
	 * @return the text
	 */
	private String buildItemsText(boolean useCurrentValue) {
		StringBuilder itemsText = new StringBuilder();
		// With five visible rows, addItems is 3, so rows currentItem-3..currentItem+3 are joined:
		// seven lines with six newlines. The extra row on each side fills the gap while scrolling.
		int addItems = visibleItems / 2 + 1;// 可见行数/2+1

		for (int i = currentItem - addItems; i <= currentItem + addItems; i++) {
			// When not scrolling, the current row is left blank here because drawLabels draws it
			// separately with labelPaint.
			if (useCurrentValue || i != currentItem) {
				String text = getItemText(i);
				if (text != null) {
					itemsText.append(text);
				}
			}
			// No newline after the last row, so the line count stays 2*addItems+1.
			if (i < currentItem + addItems) {
				itemsText.append("\n");
			}
		}
		return itemsText.toString();
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 *            构造上下文
	 */
	private void init(Context context) {
		// 注册触摸刷轮事件
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);

		// 初始化滚动辅助
		scroller = new Scroller(context);
	}

	/**
	 * 渲染阴影
	 * 
	 * @param canvas
	 *            the canvas for drawing
	 */
	private void drawShadows(Canvas canvas) {
		// Each shadow covers one row's height, at the top and at the bottom.
		topShadow.setBounds(0, 0, getWidth(), getHeight() / visibleItems);
		topShadow.draw(canvas);

		bottomShadow.setBounds(0, getHeight() - getHeight() / visibleItems,
				getWidth(), getHeight());
		bottomShadow.draw(canvas);
	}

	/**
	 * 滚动
	 * 
	 * @param delta
	 *            the scrolling value
	 */
	private void doScroll(int delta) {
		scrollOffset += delta;

		// Integer division keeps the remainder in scrollOffset. Example: item height 40 and offset
		// 90 give count 2, so the wheel moves two rows back and 10 px remain.
		int count = scrollOffset / getItemHeight();// 行数
		int pos = currentItem - count;
		if (cyclic && adapter.getItemsCount() > 0) {
			// 循环
			while (pos < 0) {
				pos = adapter.getItemsCount() + pos;
			}
			pos %= adapter.getItemsCount();
		} else if (isScrolling) {
			// 滚动
			if (pos < 0) {
				count = currentItem;
				pos = 0;
			} else if (pos >= adapter.getItemsCount()) {
				count = currentItem - adapter.getItemsCount() + 1;
				pos = adapter.getItemsCount() - 1;
			}
		} else {
			// 超出边界
			pos = Math.min(Math.max(pos, 0), adapter.getItemsCount() - 1);
		}
		// The offset is saved because setCurrentItem calls resetLayouts, which zeroes
		// scrollOffset.
		int offset = scrollOffset;
		if (pos != currentItem) {
			setCurrentItem(pos, false);
		} else {
			invalidate();// 重建
		}

		// 更新偏移
		this.scrollOffset = offset - count * getItemHeight();
		// Keeps a large offset between one and two view heights. Example: height 200 and offset
		// 450 give 50 + 200 = 250.
		if (this.scrollOffset > getHeight()) {
			this.scrollOffset = this.scrollOffset % getHeight() + getHeight();
		}
	}

	/**
	 * 渲染标签
	 * 
	 * @param canvas
	 *            the canvas for drawing
	 */
	private void drawLabels(Canvas canvas) {
		// 标签颜色
		labelPaint.setColor(0xF0000000);
		labelPaint.drawableState = getDrawableState();
		// 边界
		Rect bounds = new Rect();
		// The middle line's bounds set the vertical position. Because drawItems shifts up by one
		// line, the current row of the items layout lands on that same line, so the separately
		// drawn current row lines up with it.
		itemsLayout.getLineBounds(visibleItems / 2, bounds);
		if (labelLayout != null) {

			canvas.save();
			// The label sits just right of the items column, 8 px apart, matching the 8 px added
			// in calculateWidth.
			canvas.translate(itemsLayout.getWidth() + 8, bounds.top);
			labelLayout.draw(canvas);
			canvas.restore();
		}
		if (currentItemLayout != null) {
			canvas.save();
			// The current row follows scrollOffset so it moves with the other rows.
			canvas.translate(0, bounds.top + scrollOffset);
			currentItemLayout.draw(canvas);
			canvas.restore();
		}

	}

	// 计算宽度
	private int calculateWidth(int widthSize, int mode) {
		initPaints();
		int width;
		// 内容的最大长度
		int maxLength = getMaxTextLength();
		if (maxLength > 0) {
			// The item width is estimated as the character count times the measured width of one
			// sample character, rounded up. Example: 4 characters at 16 px each give 64, then 74
			// after the extra 10.
			float textWidth = (float)Math.ceil(Layout.getDesiredWidth("一", textPaint));
			itemsWidth = (int) (maxLength * textWidth);
		} else {
			itemsWidth = 0;
		}
		itemsWidth += 10; // make it some more

		labelWidth = 0;
		if (label != null && label.length() > 0) {
			labelWidth = (int)Math.ceil(Layout.getDesiredWidth(label, labelPaint));
		}

		boolean recalculate = false;
		if (mode == MeasureSpec.EXACTLY) {
			width = widthSize;
			recalculate = true;
		} else {
			// Natural width: example items 74 and label 20 give 74 + 20 + 20 + 8 = 122.
			width = itemsWidth + labelWidth + 2 * PADDING;
			if (labelWidth > 0) {
				width += 8;
			}
			// Check against our minimum width
			width = Math.max(width, getSuggestedMinimumWidth());
			if (mode == MeasureSpec.AT_MOST && widthSize < width) {
				width = widthSize;
				recalculate = true;
			}
		}

		if (recalculate) {
			// recalculate width
			int pureWidth = width - 8 - 2 * PADDING;
			if (pureWidth <= 0) {
				itemsWidth = labelWidth = 0;
			}
			if (labelWidth > 0) {
				double newWidthItems = (double) itemsWidth * pureWidth
						/ (itemsWidth + labelWidth);
				itemsWidth = (int) newWidthItems;
				labelWidth = pureWidth - itemsWidth;
			} else {
				// With no label, the items column also takes the 8 px gap.
				itemsWidth = pureWidth + 8;
			}
		}

		// Layouts are only built when there is room for the items column.
		if (itemsWidth > 0) {
			createLayouts(itemsWidth, labelWidth);
		}

		return width;
	}

	/**
	 * Sends scrolling message to handlers
	 * 
	 * @param message
	 */
	private void sendScrollMessage(int message) {
		// Pending start and end messages are removed first, so only the new message is queued.
		cancelScrollMessages();
		scrollHandler.sendEmptyMessage(message);
	}

	/**
	 * 渲染元素
	 * 
	 * @param canvas
	 *            the canvas for drawing
	 */
	private void drawItems(Canvas canvas) {
		canvas.save();

		int top = itemsLayout.getLineTop(1);
		// Shifting up by the first line's top pushes the extra row above the view, and
		// scrollOffset then moves all rows.
		canvas.translate(0, -top + scrollOffset);

		textPaint.setColor(0xFF000000);
		textPaint.drawableState = getDrawableState();
		itemsLayout.draw(canvas);

		canvas.restore();
	}

	/**
	 * 创建布局计算大小
	 * 
	 * @param widthItems
	 *            width of items layout
	 * @param widthLabel
	 *            width of label layout
	 */
	private void createLayouts(int widthItems, int widthLabel) {
		// An existing layout is rebuilt only when it is wider than requested; otherwise it is
		// widened in place. Line spacing is 1x plus 15 px extra.
		if (itemsLayout == null || itemsLayout.getWidth() > widthItems) {
			itemsLayout = new StaticLayout(buildItemsText(isScrolling),
					textPaint, widthItems, widthLabel > 0 ? Layout.Alignment.ALIGN_OPPOSITE
							: Layout.Alignment.ALIGN_CENTER, 1, 15,
					false);
		} else {
			itemsLayout.increaseWidthTo(widthItems);
		}

		if (!isScrolling
				&& (currentItemLayout == null || currentItemLayout.getWidth() > widthItems)) {
			// Built only when not scrolling. It holds the current item's text in labelPaint, so it
			// is drawn over the blank middle row of the items layout.
			String text = getAdapter() != null ? getAdapter().getItem(currentItem)
					: null;
			currentItemLayout = new StaticLayout(text != null ? text : "",
					labelPaint, widthItems, widthLabel > 0 ? Layout.Alignment.ALIGN_OPPOSITE
							: Layout.Alignment.ALIGN_CENTER, 1, 15,
					false);
		} else if (isScrolling) {
			currentItemLayout = null;
		} else {
			currentItemLayout.increaseWidthTo(widthItems);
		}

		if (widthLabel > 0) {
			if (labelLayout == null || labelLayout.getWidth() > widthLabel) {
				labelLayout = new StaticLayout(label, labelPaint, widthLabel,
						Layout.Alignment.ALIGN_NORMAL, 1, 15, false);
			} else {
				labelLayout.increaseWidthTo(widthLabel);
			}
		}
	}

	private void drawCenterDrawable(Canvas canvas) {
		// The centre band is one row tall, centred vertically.
		int center = getHeight() / 2;
		int offset = (int) (getItemHeight() / 2);
		centerDrawable.setBounds(0, center - offset, getWidth(), center
				+ offset);
		centerDrawable.draw(canvas);
	}

	/**
	 * Resets layouts
	 */
	private void resetLayouts() {
		// Clearing the layouts makes the next onDraw rebuild them around the new currentItem; the
		// offset restarts at zero.
		itemsLayout = null;
		currentItemLayout = null;
		scrollOffset = 0;
	}

	/**
	 * Initializes resources
	 */
	private void initPaints() {
		// Paints and drawables are created once and reused; this runs on every calculateWidth
		// call.
		if (textPaint == null) {
			// 普通显示的字体
			textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
			textPaint.setTextSize(TEXT_SIZE);
		}
		// 当前显示的字体
		if (labelPaint == null) {
			labelPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG
					| TextPaint.DITHER_FLAG);
			labelPaint.setTextSize(TEXT_SIZE);
			labelPaint.setShadowLayer(0.1f, 0, 0.1f, 0xFFC0C0C0);
		}

		if (centerDrawable == null) {
			centerDrawable = getContext().getResources().getDrawable(
					R.drawable.wheel_val);
		}
		if (topShadow == null) {
			topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
					SHADOW_COLORS);
		}
		if (bottomShadow == null) {
			bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
					SHADOW_COLORS);
		}
		this.setBackgroundResource(R.drawable.wheel_bg);
	}

	/**
	 * Calculates maximum length of text item
	 * 
	 * @return the maximum length of text items
	 */
	private int getMaxTextLength() {
		WheelAdapter adapter = getAdapter();
		if (adapter == null) {
			return 0;
		}

		// A positive maximum length from the adapter wins. Otherwise the longest string is found
		// among the rows from currentItem - visibleItems/2 up to currentItem + visibleItems - 1,
		// clipped to the adapter's range.
		int adapterLength = adapter.getMaxLength();
		if (adapterLength > 0) {
			return adapterLength;
		}

		String maxText = null;
		int addItems = visibleItems / 2;
		for (int i = Math.max(currentItem - addItems, 0); i < Math.min(
				currentItem + visibleItems, adapter.getItemsCount()); i++) {
			String text = adapter.getItem(i);
			if (text != null && (maxText == null || maxText.length() < text.length())) {
				maxText = text;
			}
		}

		return maxText != null ? maxText.length() : 0;
	}

	/**
	 * Returns height of wheel item
	 * 
	 * @return the item height
	 */
	final int getItemHeight() {
		// Cached after the first layout with more than two lines gives a real line pitch. Before
		// that it falls back to height / visibleItems, which is not cached.
		if (itemHeight != 0) {
			return itemHeight;
		} else if (itemsLayout != null && itemsLayout.getLineCount() > 2) {
			itemHeight = itemsLayout.getLineTop(2) - itemsLayout.getLineTop(1);
			return itemHeight;
		}

		return getHeight() / visibleItems;
	}

	/**
	 * Stops scrolling and removes scrolling handler
	 */
	final void cancelScrollMessages() {
		scrollHandler.removeMessages(scrollStartCode);
		scrollHandler.removeMessages(scrollEndCode);
	}

	/**
	 * Round the wheel to its nearest item
	 */
	final void snapToItem() {
		if (adapter == null) {
			return;
		}
		lastScrollOffset = 0;
		int offset = scrollOffset;
		int itemHeight = getItemHeight();
		// Rounding to the neighbouring row is allowed only if such a row exists in the direction
		// of the offset, or if the wheel is cyclic. Example: item height 40 and offset 25 (over
		// half a row) give 25 - 41 = -16, so the wheel scrolls 16 px the other way.
		boolean needToIncrease = offset > 0 ? currentItem > 0
				: currentItem < adapter.getItemsCount() - 1;
		if ((cyclic || needToIncrease) && Math.abs((float) offset) > (float) itemHeight / 2) {
			if (offset < 0) {
				offset += itemHeight + 1;
			} else {
				offset -= itemHeight + 1;
			}
		}
		// Offsets of one pixel or less end the scroll at once instead of animating.
		if (Math.abs(offset) > 1) {
			scroller.startScroll(0, 0, 0, offset, SCROLLING_DURATION);
			sendScrollMessage(scrollEndCode);
		} else {
			finishScrolling();
		}
	}

	/**
	 * Starts scrolling if is needed
	 */
	final void beginScrolling() {
		// Listeners hear of the start only once per scroll.
		if (!isScrolling) {
			isScrolling = true;
			notifyScrollingStarted();
		}
	}

	/**
	 * Returns the adapter used by wheel
	 * 
	 * @return the adapter
	 */
	public WheelAdapter getAdapter() {
		return adapter;
	}

	protected void notifyChangedListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changeListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	/**
	 * Sets current item. Does nothing when index is wrong and the wheel is not cyclic.
	 * 
	 * @param index
	 *            the item index
	 * @param animate
	 *            true to scroll to the item smoothly
	 */
	public void setCurrentItem(int index, boolean animate) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}

		// Out-of-range indexes are ignored unless cyclic, where they wrap: with 10 items, -3
		// becomes 7.
		if (index < 0 || index >= adapter.getItemsCount()) {
			if (!cyclic) {
				return;
			} else {
				while (index < 0) {
					index += adapter.getItemsCount();
				}
				index %= adapter.getItemsCount();
			}
		}
		if (index != currentItem) {
			// The animated path scrolls by the difference in rows and does not set currentItem or
			// notify listeners here; the non-animated path updates currentItem at once and
			// notifies the change listeners.
			if (animate) {
				scrollItems(index - currentItem, SCROLLING_DURATION);
			} else {
				resetLayouts();
				int old = currentItem;
				currentItem = index;

				notifyChangedListeners(old, currentItem);

				invalidate();
			}
		}
	}

	protected void notifyScrollingStarted() {
		for (OnWheelScrollListener listener : scrollListeners) {
			listener.onScrollingStarted(this);
		}
	}

	/**
	 * Tells wheel to spin smoothly by itemsToScroll items
	 * 
	 * @param itemsToScroll
	 *            the items to scroll
	 * @param time
	 *            scrolling duration
	 */
	public void scrollItems(int itemsToScroll, int time) {
		scroller.forceFinished(true);
		lastScrollOffset = scrollOffset;
		// The scroll ends at itemsToScroll rows from the current offset. Example: 3 rows of 40 px
		// from offset 10 start at 10 and move 110 to end at 120.
		int maxY = itemsToScroll * getItemHeight();
		scroller.startScroll(0, lastScrollOffset, 0, maxY - lastScrollOffset,
				time);
		sendScrollMessage(scrollStartCode);
		beginScrolling();
	}

	protected void notifyScrollingFinished() {
		for (OnWheelScrollListener listener : scrollListeners) {
			listener.onScrollingFinished(this);
		}
	}

	/**
	 * Finishes scrolling
	 */
	void finishScrolling() {
		// Listeners hear of the end only if a scroll was in progress; the layouts are reset in
		// every case.
		if (isScrolling) {
			notifyScrollingFinished();
			isScrolling = false;
		}
		resetLayouts();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 绘制文字
		if (itemsLayout == null) {
			if (itemsWidth == 0) {
				calculateWidth(getWidth(), MeasureSpec.EXACTLY);
			} else {
				createLayouts(itemsWidth, labelWidth);
			}
		}

		if (itemsWidth > 0) {
			canvas.save();
			canvas.translate(PADDING, -itemPadding);
			drawItems(canvas);
			drawLabels(canvas);
			canvas.restore();
		}
		// 绘制中央位置
		drawCenterDrawable(canvas);
		// 绘制阴影
		drawShadows(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width = calculateWidth(widthSize, widthMode);

		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			// The desired height uses the items layout just built by calculateWidth, or is 0 when
			// none exists.
			height = getDesiredHeight(itemsLayout);

			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}

		setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getAdapter() != null) {
			// Releases the gesture detector did not consume snap the wheel to the nearest row.
			if (!gestureDetector.onTouchEvent(event)
					&& event.getAction() == MotionEvent.ACTION_UP) {
				snapToItem();
			}
		}
		// Returning true claims every touch event, even when there is no adapter.
		return true;
	}
}
