/*
 * Draws a seat grid and tracks which seats the user has tapped into the selection. setData derives
 * the grid size and row labels from each seat's x and y, and onMeasure sizes the view from those
 * counts. computeGrid runs at each draw and each tap, so drawing and hit-testing always use the
 * same cell size and origin for the current width. A tap goes from onTouchEvent to findSeat to
 * onClickSeat, which updates selectedSeats, redraws and tells the listener. Seat does not override
 * equals, so the selection matches seats by object identity and holds only Seat objects from the
 * list given to setData.
 */
package com.brivezo.widget.seat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.brivezo.app.MovieApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 座位图：按座位的行列(getY()/getX())画出每个座位，已售、可选、已选颜色不同。
 * 单击可选座位选中它，再次单击取消；最多选MovieApp.sMaxSeatSelectedCount个。
 * <p>
 * 布局：每格边长cell = min(32dp, 可用宽度/(列数+1))，最左一格宽显示排号，上方36dp显示银幕；
 * 座位(x,y)的左上角为(originX + x*cell, originY + y*cell)，整个座位图水平居中。
 */
public class SeatView extends View {

	private static final int COLOR_FREE = Color.WHITE;
	private static final int COLOR_FREE_BORDER = Color.parseColor("#9E9E9E");
	private static final int COLOR_SOLD = Color.parseColor("#E57373");
	private static final int COLOR_SELECTED = Color.parseColor("#4CAF50");
	private static final int COLOR_TEXT = Color.parseColor("#666666");

	private List<Seat> seats;
	/**
	 * Kept in tap order, capped at MovieApp.sMaxSeatSelectedCount, and cleared by each setData.
	 */
	private final List<Seat> selectedSeats = new ArrayList<Seat>();
	private IOnChooseSeatListener mListener;

	/** 列数、行数 */
	private int columnCount;
	private int rowCount;
	/** 每行的排号，按行下标 */
	private String[] rowLabels = new String[0];

	private final int maxCell;
	private final int screenHeight;
	private int cell;
	private float originX;
	private float originY;

	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	private final int touchSlop;
	private float downX;
	private float downY;

	public SeatView(Context context) {
		this(context, null);
	}

	public SeatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel; at density 2.75, 32dp gives 88.5, which becomes
		// 88.
		maxCell = (int) (32 * density + 0.5f);
		screenHeight = (int) (36 * density + 0.5f);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(density);
		borderPaint.setColor(COLOR_FREE_BORDER);
		textPaint.setColor(COLOR_TEXT);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnChooseSeatListener(IOnChooseSeatListener l) {
		mListener = l;
	}

	/**
	 * 设置座位图，已选座位清空
	 */
	public void setData(List<Seat> data) {
		seats = data;
		selectedSeats.clear();
		columnCount = 0;
		rowCount = 0;
		if (data != null) {
			for (Seat seat : data) {
				// The largest index plus one gives the count; seats whose largest x is 11 give 12
				// columns.
				columnCount = Math.max(columnCount, seat.getX() + 1);
				rowCount = Math.max(rowCount, seat.getY() + 1);
			}
			// Each y is below rowCount by construction, so every seat's y is a valid index here.
			rowLabels = new String[rowCount];
			for (Seat seat : data) {
				// Only the first seat listed in a row sets that row's label.
				if (rowLabels[seat.getY()] == null) {
					rowLabels[seat.getY()] = seat.getSeatRow();
				}
			}
		}
		// The grid size changes the measured size, so a relayout is requested as well as a redraw.
		requestLayout();
		invalidate();
	}

	public List<Seat> getData() {
		return seats;
	}

	/**
	 * @return 已选座位（副本），按选择的先后顺序
	 */
	public List<Seat> getSelectedSeat() {
		return new ArrayList<Seat>(selectedSeats);
	}

	public int getSelectSeatCount() {
		return selectedSeats.size();
	}

	public void clearSelectedSeats() {
		selectedSeats.clear();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int horizontalPadding = getPaddingLeft() + getPaddingRight();
		int cellSize = maxCell;
		// The extra column holds the row numbers.
		int columns = columnCount + 1;
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			int available = MeasureSpec.getSize(widthMeasureSpec) - horizontalPadding;
			// Example at 720 px wide with no padding, maxCell 64 and 12 seat columns: 13 columns
			// give 720/13 = 55, so the cell is 55. The floor of 1 keeps cells from shrinking to
			// zero.
			cellSize = Math.max(1, Math.min(maxCell, available / columns));
		}
		int width = horizontalPadding + columns * cellSize;
		int height = getPaddingTop() + getPaddingBottom() + screenHeight + rowCount * cellSize;
		// resolveSize lets an exact or at-most spec override the wanted size.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	/**
	 * 按当前宽度计算格子大小和座位区左上角
	 */
	private void computeGrid() {
		int available = getWidth() - getPaddingLeft() - getPaddingRight();
		int columns = columnCount + 1;
		cell = Math.max(1, Math.min(maxCell, available / columns));
		// The leftover width is split evenly and one cell is skipped for the labels: 720 - 13*55 =
		// 5, half is 2, so originX = paddingLeft + 2 + 55.
		originX = getPaddingLeft() + (available - columns * cell) / 2 + cell;
		originY = getPaddingTop() + screenHeight;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (seats == null || seats.isEmpty()) {
			return;
		}
		computeGrid();
		drawScreen(canvas);

		textPaint.setTextSize(cell * 0.4f);
		// (descent + ascent)/2 is the offset from the baseline to the text's middle; subtracting
		// it centres the text on the given y.
		float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
		// 排号
		for (int y = 0; y < rowCount; y++) {
			if (rowLabels[y] != null) {
				// Each label is centred in the cell just left of the seat area, level with its
				// row.
				canvas.drawText(rowLabels[y], originX - cell / 2f, originY + y * cell + cell / 2f - textOffset, textPaint);
			}
		}

		float gap = cell / 8f;
		float radius = cell / 6f;
		for (Seat seat : seats) {
			float left = originX + seat.getX() * cell;
			float top = originY + seat.getY() * cell;
			rect.set(left + gap, top + gap, left + cell - gap, top + cell - gap);
			// Sold wins over selected; only free, unselected seats also get the grey border.
			if (seat.isSold()) {
				fillPaint.setColor(COLOR_SOLD);
			} else if (selectedSeats.contains(seat)) {
				fillPaint.setColor(COLOR_SELECTED);
			} else {
				fillPaint.setColor(COLOR_FREE);
			}
			canvas.drawRoundRect(rect, radius, radius, fillPaint);
			if (!seat.isSold() && !selectedSeats.contains(seat)) {
				canvas.drawRoundRect(rect, radius, radius, borderPaint);
			}
		}
	}

	/**
	 * 座位区上方居中画银幕
	 */
	private void drawScreen(Canvas canvas) {
		// The screen bar spans the middle two-thirds of the seat columns' width, within the top
		// screenHeight band.
		float width = columnCount * cell;
		float top = getPaddingTop() + screenHeight / 6f;
		rect.set(originX + width / 6, top, originX + width * 5 / 6, top + screenHeight / 3f);
		fillPaint.setColor(Color.parseColor("#DDDDDD"));
		canvas.drawRect(rect, fillPaint);
		textPaint.setTextSize(screenHeight / 4f);
		canvas.drawText("银幕", originX + width / 2, rect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (seats == null || seats.isEmpty()) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				// Returning true on DOWN is needed for the UP of the same gesture to arrive here.
				return true;
			case MotionEvent.ACTION_UP:
				// Only a tap chooses a seat; a move (e.g. scrolling the parent) does not.
				if (Math.abs(event.getX() - downX) <= touchSlop && Math.abs(event.getY() - downY) <= touchSlop) {
					Seat seat = findSeat(event.getX(), event.getY());
					if (seat != null) {
						onClickSeat(seat);
					}
					// Runs any click listener and accessibility handling for the tap, whether or
					// not it hit a seat.
					performClick();
				}
				return true;
			default:
				return true;
		}
	}

	private Seat findSeat(float touchX, float touchY) {
		// Recomputed here so the hit test matches the current width, even when no draw has
		// happened since a resize.
		computeGrid();
		if (touchX < originX || touchY < originY) {
			return null;
		}
		// Example: cell 55 and a touch 130 px right of originX gives column 2; an empty cell finds
		// no seat and returns null.
		int x = (int) ((touchX - originX) / cell);
		int y = (int) ((touchY - originY) / cell);
		for (Seat seat : seats) {
			if (seat.getX() == x && seat.getY() == y) {
				return seat;
			}
		}
		return null;
	}

	/**
	 * 已选的座位取消，可选的座位选中（不超过最大数目），已售的座位不处理
	 */
	private void onClickSeat(Seat seat) {
		if (seat.isSold()) {
			return;
		}
		if (selectedSeats.contains(seat)) {
			selectedSeats.remove(seat);
		} else if (selectedSeats.size() >= MovieApp.sMaxSeatSelectedCount) {
			Toast.makeText(getContext(), "最多只能选择" + MovieApp.sMaxSeatSelectedCount + "个座位", Toast.LENGTH_SHORT).show();
			return;
		} else {
			selectedSeats.add(seat);
		}
		invalidate();
		if (mListener != null) {
			// Called after each change in the selection, after the redraw has been requested.
			mListener.updateSelectedSeatInfo();
		}
	}

	public interface IOnChooseSeatListener {
		/** 已选座位发生了变化 */
		void updateSelectedSeatInfo();
	}
}
