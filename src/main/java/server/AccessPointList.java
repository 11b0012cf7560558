/*
 * Ordered list of access points with hit-testing by map position and status updates matched by MAC
 * text. A position hits when it lies inside a square of half-width walkManSize around a stored
 * point, and the first match in list order wins for both the yes/no test and the index lookup.
 * Status lines are split on '|' and their first field is used as a regular expression against each
 * point's MAC text.
 */
package server;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class AccessPointList {

	private static Logger logger = Logger.getLogger(AccessPointList.class);
	private ArrayList<AccessPoint> mAPList;
	/**
	 * Counts adds minus removes; size() reads the list itself instead.
	 */
	private int mNumberofAP = 0;

	public int size() {
		return mAPList.size();
	}

	public AccessPointList() {
		mAPList = new ArrayList<AccessPoint>();
		mNumberofAP = 0;
	}

	public AccessPoint getAccessPoint(int i) {
		return mAPList.get(i);
	}

	public void Add(AccessPoint tmpAP) {
		mAPList.add(tmpAP);
		logger.info(tmpAP.toString());
		mNumberofAP++;
	}

	public void Remove(int i) {
		mAPList.remove(i);
		mNumberofAP--;
	}

	public int isAccessPointAdded(int newX, int newY, int walkManSize) {
		for (int i = 0; i < this.size(); i++) {
			AccessPoint tmpAP = this.getAccessPoint(i);
			int xPos = tmpAP.getPossitionX();
			int yPos = tmpAP.getPossitionY();
			// Bounds are strict: with a point at (100, 100) and size 5, x from 96 to 104 hits
			// while 95 or 105 misses.
			if ((newX > xPos - walkManSize) && (newX < xPos + walkManSize) && (newY > yPos - walkManSize) && (newY < yPos + walkManSize)) {
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Needs at least three '|'-separated fields; for example "AB|42|x" sets status 42 on the first
	 * point whose whole MAC text matches the regex AB. A non-numeric second field logs an error
	 * and sets status 0. Returns 0 on a match, otherwise 1.
	 */
	public int UpdateSignalStatus(String updateString) {
		int tmpStatus = 0;
		String[] fields = updateString.split("\\|");
		if (fields.length > 2) {
			String tmpMAC = fields[0];
			for (int j = 0; j < this.size(); j++) {
				AccessPoint tmpAP = this.getAccessPoint(j);
				if (tmpAP.getMACAddresses().matches(tmpMAC)) {
					try {
						tmpStatus = Integer.parseInt(fields[1]);
					} catch (NumberFormatException nfe) {
						logger.error("NumberFormatException: " + nfe.getMessage() + "\n");
						nfe.printStackTrace();
					}
					tmpAP.setStatus(tmpStatus);

					mAPList.set(j, tmpAP);
					return 0;
				}
			}
		}
		return 1;
	}

	public void resetAccessPointStatus() {
		for (int i = 0; i < this.size(); i++) {
			AccessPoint tmpAP = this.getAccessPoint(i);
			tmpAP.setStatus(0);
			mAPList.set(i, tmpAP);
		}
	}

	/**
	 * Index of the first point inside the same square as isAccessPointAdded uses, or 0 when no
	 * point is.
	 */
	public int getAccessPoint(int x, int y, int walkManSize) {
		for (int i = 0; i < this.size(); i++) {
			AccessPoint tmpAP = this.getAccessPoint(i);
			int xPos = tmpAP.getPossitionX();
			int yPos = tmpAP.getPossitionY();
			if ((x > xPos - walkManSize) && (x < xPos + walkManSize) && (y > yPos - walkManSize) && (y < yPos + walkManSize)) {
				return i;
			}
		}
		return 0;
	}

	protected void finalize() {
		mNumberofAP = 0;
		mAPList.clear();
	}
}
