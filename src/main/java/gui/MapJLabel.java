/*
 * Swing label that draws a stick figure at the last clicked spot and a filled circle for every
 * access point in its AccessPointList, coloured by signal status. Clicks reach it through setClick
 * and AddAccessPoint, which hit-tests against existing points and either adds a new one or opens a
 * dialog to edit or delete the one it hit. updateAccessPointStatus feeds each line read through
 * ReadNetStumblerTextFile into the list. paintComponent turns each stored status into a colour
 * using the thresholds from setAPStatusRange. walkManSize is shared by the figure, the hit test
 * and the circle size, so changing it rescales all three.
 */
package gui;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import server.AccessPoint;
import server.AccessPointList;

import utils.ReadNetStumblerTextFile;

public class MapJLabel extends JLabel {
	private static Logger logger = Logger.getLogger(MapJLabel.class);
	/**
	 * Set to 1 by the first setClick; until then paintComponent draws no figure.
	 */
	private int showLast = 0;
	private int xClick = 0;
	private int yClick = 0;
	/**
	 * Default 5; setManSize keeps it within 1 to 30 and setManSizeSmaller never takes it below 2.
	 */
	private int walkManSize = 5;
	private Graphics bg = null;
	/**
	 * Status thresholds used by paintComponent, all zero until setAPStatusRange is called.
	 */
	private int APStatusGreen;
	private int APStatusYellow;
	private int APStatusRed;
	private ReadNetStumblerTextFile NSOut = new ReadNetStumblerTextFile();

	private AccessPointList mAP = new AccessPointList();

	public MapJLabel() {
	}

	/**
	 * Shifts the click up and left by walkManSize only when the coordinate exceeds it, so with
	 * size 5 a click at (3, 20) is stored as (3, 15); nothing is repainted here.
	 */
	public void setClick(int x, int y) {
		xClick = x;
		yClick = y;
		showLast = 1;
		if (xClick > walkManSize)
			xClick -= walkManSize;
		if (yClick > walkManSize)
			yClick -= walkManSize;
	}

	/**
	 * With updateDialog 0 the position is shifted like a click and checked for overlap; any other
	 * value skips both and adds the point at its given position. On a hit the user edits the MAC
	 * list: cancel keeps the point, text starting with DELETE removes it, and anything else
	 * re-adds it at the end of the list with the new text. Returns 0 when a point was added,
	 * otherwise 1.
	 */
	public int AddAccessPoint(final AccessPoint accessPoint, int updateDialog) {
		int newX = accessPoint.getPossitionX();
		int newY = accessPoint.getPossitionY();

		int returnValue = 0;
		if (updateDialog == 0) {

			if (newX > walkManSize)
				newX -= walkManSize;
			if (newY > walkManSize)
				newY -= walkManSize;
			returnValue = mAP.isAccessPointAdded(newX, newY, walkManSize);
		}
		if (returnValue == 0) {
			accessPoint.setPossition(newX, newY);
			mAP.Add(accessPoint);
			return 0;
		} else if (returnValue == 1) {
			int APNumber = mAP.getAccessPoint(newX, newY, walkManSize);
			AccessPoint tmpAP = mAP.getAccessPoint(APNumber);
			String returnString = JOptionPane.showInputDialog(null, "What MAC addresses does the AP have?\nUse upercase\nSeparator is ,", tmpAP.getMACAddresses());
			if (returnString != null)
				if (returnString.startsWith("DELETE")) {
					mAP.Remove(APNumber);
				} else {
					mAP.Remove(APNumber);
					tmpAP.setMACAddresses(returnString);
					mAP.Add(tmpAP);
				}
		}
		return 1;
	}

	public void DebugOutput() {
		logger.info(mAP.size());
		for (int i = 0; i < mAP.size(); i++) {
			AccessPoint ap = mAP.getAccessPoint(i);
			logger.info(ap.getPossitionX());
			logger.info(ap.getPossitionY());
		}
	}

	public int setManSize() {
		// Only text typed in place of the non-numeric default parses; accepting the default
		// unchanged throws NumberFormatException and returns 1.
		String userInput = JOptionPane.showInputDialog(null, "How large in pixels?", "Need to know (5 is default)");
		double userSize = 0;
		if ((userInput != null) && (!userInput.trim().equals(""))) {
			try {
				userSize = Double.parseDouble(userInput);
				// Decimals are truncated, so 7.9 becomes 7; out-of-range values fall through to
				// return 2, the same as cancel or blank input.
				if ((userSize >= 1) && (userSize <= 30)) {
					logger.info("input Size" + userSize);
					walkManSize = (int) userSize;

					this.update(this.getGraphics());
					return 0;
				}
			} catch (NumberFormatException e) {
				logger.info("input size is not a number");

				JOptionPane.showMessageDialog(null, "Don't you know what a number is?", "Nice try...", JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
				return 1;
			}
		} else if (userInput == null) {
			this.update(this.getGraphics());
			return 2;
		} else {
			this.update(this.getGraphics());
			return 2;
		}
		this.update(this.getGraphics());
		return 2;
	}

	public void setManSizeSmaller() {
		// From 3 it drops to 2 and then stays there.
		if (walkManSize > 2)
			walkManSize--;

		this.update(this.getGraphics());
		logger.info("Man is getting smaller: " + walkManSize);
	}

	public void updateAccessPointStatus() {
		// Opens the input file at a fixed path whenever the reader does not report itself open.
		if (NSOut.isOpen() != 1)
			NSOut.OpenFile("C:\\temp\\ap.txt");
		String tmpLine;
		while ((tmpLine = NSOut.getLine()) != null) {
			// A result of 1 means no access point's MAC text matched the line's first field.
			if (mAP.UpdateSignalStatus(tmpLine) == 1) {
				logger.info("The following was not found:\n " + tmpLine);
			}
		}
	}

	@Override
	public void paintComponent(Graphics g) {
		// Paints the background first so the figure and circles land on top of it.
		super.paintComponent(g);
		if (showLast == 1) {
			// The head is a circle of diameter 2 x walkManSize; the body runs 4 x walkManSize
			// below the click and the legs end at 6 x.
			g.fillRoundRect(xClick, yClick, walkManSize * 2, walkManSize * 2, walkManSize * 2, walkManSize * 2);

			g.drawLine(xClick + walkManSize, yClick, xClick + walkManSize, yClick + walkManSize * 4); // Körper
			g.drawLine(xClick + walkManSize, yClick + walkManSize * 2, xClick, yClick + walkManSize * 4); // links
																											// Arme
			g.drawLine(xClick + walkManSize, yClick + walkManSize * 2, xClick + walkManSize * 2, yClick + walkManSize * 4); // rechts
																															// Arme
			g.drawLine(xClick + walkManSize, yClick + walkManSize * 4, xClick, yClick + walkManSize * 6); // linke
																											// Bein
			g.drawLine(xClick + walkManSize, yClick + walkManSize * 4, xClick + walkManSize * 2, yClick + walkManSize * 6); // rechte
																															// Bein
		}

		for (int i = 0; i < mAP.size(); i++) {
			AccessPoint tmpAP = mAP.getAccessPoint(i);
			int DrawSize = walkManSize * 2;
			g.setColor(Color.BLACK);
			// The outline sits one pixel outside the fill drawn below, and its black stays the
			// fill colour when the status passes none of the checks.
			g.drawRoundRect(tmpAP.getPossitionX() - 1, tmpAP.getPossitionY() - 1, DrawSize + 1, DrawSize + 1, DrawSize + 1, DrawSize + 1);
			// Checks run in rising priority, each later match overwriting the colour. With
			// setAPStatusRange(60, 30, 10), status 45 passes the red and yellow checks but not
			// green, so it ends yellow; status 0 is forced black, and with the default zero
			// thresholds any positive status ends green.
			if (tmpAP.getStatus() > APStatusRed) {
				g.setColor(Color.red);
			}
			if (tmpAP.getStatus() > APStatusYellow) {
				g.setColor(Color.yellow);
			}
			if (tmpAP.getStatus() > APStatusGreen) {
				g.setColor(Color.green);
			}
			if (tmpAP.getStatus() == 0) {
				g.setColor(Color.black);
			}
			
			g.fillRoundRect(tmpAP.getPossitionX(), tmpAP.getPossitionY(), DrawSize, DrawSize, DrawSize, DrawSize);
		}
	}

	public AccessPoint getAccessPoint(int i) {
		return (mAP.getAccessPoint(i));
	}

	public int AccessPointSize() {
		return mAP.size();
	}

	public void resetAccessPointStatus() {
		mAP.resetAccessPointStatus();
	}

	protected void finalize() throws Throwable {
		// Closes the reader opened by updateAccessPointStatus.
		NSOut.CloseFile();
		super.finalize();
	}
	public void setAPStatusRange(int APStatusGreen, int APStatusYellow, int APStatusRed) {
		this.APStatusGreen = APStatusGreen;
		this.APStatusYellow = APStatusYellow;
		this.APStatusRed = APStatusRed;
	}

}
