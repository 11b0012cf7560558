/*
 * Holder for one access point: its map position, a comma-separated MAC address string entered by
 * the user, and an integer signal status whose reset value is 0.
 */
package server;

import java.text.DecimalFormat;

public class AccessPoint {
	private String mMACAddress = "";
	private int Status = 0;
	private int mposX = 0;
	private int mposY = 0;

	public void Clear() {
		mposX = 0;
		mposY = 0;
		mMACAddress = "";
		Status = 0;
	}

	public AccessPoint() {
		Clear();
	}

	public AccessPoint(int PossitionX, int PossitionY) {
		mposX = PossitionX;
		mposY = PossitionY;
		mMACAddress = "";
		Status = 0;
	}

	/**
	 * Copies every field, sharing the immutable MAC string.
	 */
	public AccessPoint(AccessPoint same) {
		mposX = same.mposX;
		mposY = same.mposY;
		mMACAddress = same.mMACAddress;
		Status = same.Status;
	}

	public void setPossition(int PossitionX, int PossitionY) {
		mposX = PossitionX;
		mposY = PossitionY;
	}

	public int getPossitionX() {
		return mposX;
	}

	public int getPossitionY() {
		return mposY;
	}

	public void setMACAddresses(String mACAddress) {
		mMACAddress = mACAddress;
	}

	public String getMACAddresses() {
		return mMACAddress;
	}

	public void setStatus(int i) {
		Status = i;
	}

	public int getStatus() {
		return Status;
	}

	public String toString() {
		// The pattern prints whole numbers without grouping, so a status of 42 shows as STATUS=42.
		DecimalFormat zeroTo = new DecimalFormat("####");
		return "X=" + zeroTo.format(getPossitionX()) + "  Y=" + zeroTo.format(getPossitionY()) + " MAC=" + getMACAddresses() + " STATUS=" + zeroTo.format(Status);
	}
}
