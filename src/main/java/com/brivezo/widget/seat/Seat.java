// JSON keys: seatNo, seatAreaId, seatRow, seatCol, seatInfo (Strings; seatInfo is the label, e.g. "3排5座"),
// status (int: 0 free, 1 sold/locked), x, y (int: grid column/row, 0-based)
package com.brivezo.widget.seat;

/**
 * 座位
 */
public class Seat {

	/**
	 * The shown code tests status only against STATUS_SOLD, so any value other than 1 counts as
	 * not sold.
	 */
	public static final int STATUS_FREE = 0;
	public static final int STATUS_SOLD = 1;

	private String seatNo;
	private String seatAreaId;
	/**
	 * SeatView takes the first seatRow it meets for each grid row as that row's label.
	 */
	private String seatRow;
	private String seatCol;
	private String seatInfo;
	private int status;
	/** 座位图中的列、行，从0开始 */
	private int x;
	/**
	 * Seats are placed by x and y alone, so two seats on one cell overlap, and a tap there finds
	 * the one earlier in the list.
	 */
	private int y;

	public String getSeatNo() {
		return seatNo;
	}

	public void setSeatNo(String seatNo) {
		this.seatNo = seatNo;
	}

	public String getSeatAreaId() {
		return seatAreaId;
	}

	public void setSeatAreaId(String seatAreaId) {
		this.seatAreaId = seatAreaId;
	}

	public String getSeatRow() {
		return seatRow;
	}

	public void setSeatRow(String seatRow) {
		this.seatRow = seatRow;
	}

	public String getSeatCol() {
		return seatCol;
	}

	public void setSeatCol(String seatCol) {
		this.seatCol = seatCol;
	}

	public String getSeatInfo() {
		return seatInfo;
	}

	public void setSeatInfo(String seatInfo) {
		this.seatInfo = seatInfo;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	/** 已售或已锁定 */
	public boolean isSold() {
		// Sold seats are drawn in the sold colour and ignore taps.
		return status == STATUS_SOLD;
	}
}
