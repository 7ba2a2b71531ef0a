/*
 * SeatInfo is a serializable holder for seven string values: cinema ID and name, movie ID and
 * name, a seat description, a seat number and a plan ID. It has one getter and setter per value
 * and a toString that prints them all; it does no checks or conversion.
 */
package com.brivezo.hengdian.model;

import java.io.Serializable;

public class SeatInfo implements Serializable {

	/**
	 * Fixed so that serialized SeatInfo objects stay readable after compatible edits to the class;
	 * changing this number makes earlier serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -7951905012011777371L;

	private String mCinemaID;
	
	private String mCinemaName;
	
	private String mMovieID;
	
	private String mMovieName;
	
	private String mSeatDesc;
	
	private String mSeatNo;
	
	private String mPlanID;
	
	public String getCinemaID() {
		return mCinemaID;
	}
	
	public void setCinemaID(String cinemaID) {
		mCinemaID = cinemaID;
	}
	
	public String getCinemaName() {
		return mCinemaName;
	}
	
	public void setCinemaName(String cinemaName) {
		mCinemaName = cinemaName;
	}
	
	public String getMovieID() {
		return mMovieID;
	}
	
	public void setMovieID(String movieID) {
		mMovieID = movieID;
	}
	
	public String getMovieName() {
		return mMovieName;
	}
	
	public void setMovieName(String movieName) {
		mMovieName = movieName;
	}
	
	public String getSeatDesc() {
		return mSeatDesc;
	}
	
	public void setSeatDesc(String seatDesc) {
		mSeatDesc = seatDesc;
	}
	
	public String getSeatNo() {
		return mSeatNo;
	}
	
	public void setSeatNo(String seatNo) {
		mSeatNo = seatNo;
	}

	public String getPlanID() {
		return mPlanID;
	}

	public void setPlanID(String planID) {
		mPlanID = planID;
	}

	/**
	 * Prints all seven fields in declaration order, and unset fields appear as the text null
	 * inside the quotes.
	 */
	@Override
	public String toString() {
		return "SeatInfo{" +
				"mCinemaID='" + mCinemaID + '\'' +
				", mCinemaName='" + mCinemaName + '\'' +
				", mMovieID='" + mMovieID + '\'' +
				", mMovieName='" + mMovieName + '\'' +
				", mSeatDesc='" + mSeatDesc + '\'' +
				", mSeatNo='" + mSeatNo + '\'' +
				", mPlanID='" + mPlanID + '\'' +
				'}';
	}
}
