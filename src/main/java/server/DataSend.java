/*
 * Holds the outgoing position message and turns map positions into coordinates. Two measuring
 * points plus a known distance in meters fix the scale in calculate. setMessage(int, int) then
 * converts a map position into a GGA-style sentence with a checksum, stores it as the current
 * message and appends the same position to a log file. Callers read the current message through
 * getMessage, and setMessage(String) or resetToStdMessage replace it directly.
 */
package server;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

public class DataSend implements Runnable {

	private static Logger logger = Logger.getLogger(DataSend.class);
	private Thread runner;
	/**
	 * Message returned until a position or other text has been set.
	 */
	private String stdmsg = "GPSD,P=0.0 0.0,A=500.000,V=0,M=0\n";

	private String msg = stdmsg;
	private List<Point> myPoints = new ArrayList<Point>();
	private double distanceInMeters = 0;
	private double distanceInPixels = 0;
	private double metersPerPixel = 0;
	private double pixelsPerMeter = 0;
	private List<Point> myMessurePoints = new ArrayList<Point>();
	private FileOutputStream fos;
	private PrintStream pout;

	public DataSend() {
		if (runner == null) {
			logger.info("DataSend");
			runner = new Thread(this);
			runner.start();
			try {
				// The log path comes from the logfile system property; if opening fails, pout
				// stays null and log writes are skipped.
				String filePath = System.getProperty("logfile");
				logger.info("Logfile is writen to: " + filePath);
				FileOutputStream stream = new FileOutputStream(filePath);
				pout = new PrintStream(stream);
			} catch (IOException ioe) {
				logger.error("IOERROR: " + ioe.getMessage() + "\n");
				ioe.printStackTrace();
			}
		}
	}

	protected void finalize() throws Throwable {
		if (pout != null)
			pout.close();
		super.finalize();
	}

	public void resetMessureStuff() {
		distanceInMeters = 0;
		distanceInPixels = 0;
		metersPerPixel = 0;
		pixelsPerMeter = 0;
		myMessurePoints.clear();
	}

	public void addMessurePoints(int x, int y) {
		// Only the first two points are kept; later ones are ignored until resetMessureStuff
		// clears the list.
		if (myMessurePoints.size() < 2) {
			myMessurePoints.add(new Point(x, y));
		}
	}

	public void calculate() {
		if (myMessurePoints.size() < 2) {
			logger.debug("Don't have 2 messure points... can't calculate.");
		} else {

			Point one = myMessurePoints.get(0);
			Point two = myMessurePoints.get(1);
			int deltaX = one.getX() - two.getX();
			if (deltaX < 0) {
				deltaX *= -1;
			}
			int deltaY = one.getY() - two.getY();
			if (deltaY < 0) {
				deltaY *= -1;
			}
			// The scale is only set once a positive distance has been given. Points (0,0) and
			// (30,40) are 50 apart; with 100 meters that gives 2 meters per pixel and 0.5 pixels
			// per meter.
			if (distanceInMeters > 0) {
				distanceInPixels = Math.hypot(deltaX, deltaY);
				metersPerPixel = (distanceInMeters / distanceInPixels);
				pixelsPerMeter = (distanceInPixels / distanceInMeters);
			}
			logger.info(distanceInPixels + " pixels are " + distanceInMeters + " meters.");
			logger.info("1 pixels = " + metersPerPixel + " meters.");
		}
	}

	public double getMetersPerPixel() {
		return metersPerPixel;
	}

	// XOR of all characters after the leading '$'
	public String calculateChecksum(String line) {
		int chk = 0;
		int i = 1;
		while (i < line.length()) {
			chk ^= line.charAt(i);
			++i;
		}
		// For example "$AB" XORs 0x41 and 0x42 to 0x03 and returns "03".
		return String.format("%02x", chk);
	}

	public double getPixelsPerMeter() {
		return pixelsPerMeter;
	}

	public void setPixelsPerMeter(double pixelsPerMeter) {
		this.pixelsPerMeter = pixelsPerMeter;
	}

	public void WriteToLogfile(int x, int y, double wlon, double wlat) {
		// Changes the JVM-wide default locale so DecimalFormat writes '.' as the decimal
		// separator.
		Locale.setDefault(new Locale("en", "US"));
		DecimalFormat lonlat = new DecimalFormat("#.00000");
		int WlonInt = (int) wlon;
		// The fraction of a degree times 0.6 gives minutes divided by 100: x=10, y=20, lon 3.1 and
		// lat 12.5 log "10,20,3.06000,12.30000".
		double WlonDez = (wlon - WlonInt) * 0.6;

		int WlatInt = (int) wlat;
		double WlatDez = (wlat - WlatInt) * 0.6;

		String logLine = Integer.toString(x) + "," + Integer.toString(y) + "," + lonlat.format(WlonInt + WlonDez) + "," + lonlat.format(WlatInt + WlatDez);

		if (pout != null)
			pout.print(logLine + "\n");
	}

	public void setMessage(int x, int y) {
		// pixelsPerMeter comes from calculate or setPixelsPerMeter; while it is 0 the current
		// message is left unchanged.
		if (pixelsPerMeter == 0) {
			logger.debug("First the messure stuff must be calculated!");
		} else {
			// map origin plus the offset in meters converted to degrees
			double lon = 7.438637 + (1.3000000000040757e-05 * (x / pixelsPerMeter));
			double lat = 46.951081 - (8.999999998593466e-06 * (y / pixelsPerMeter));
			Locale.setDefault(new Locale("en", "US"));
			DecimalFormat lonlat = new DecimalFormat("#.00000");

			int lonInt = (int) lon;
			// The fraction of a degree times 60 gives minutes.
			double lonDez = (lon - lonInt) * 60;

			int latInt = (int) lat;
			double latDez = (lat - latInt) * 60;

			String tempStr = "$GPGGA,000000," + latInt;
			// Pads minutes to two integer digits: lat 12.5 gives "1230.00000" and lon 3.1 gives
			// "00306.00000".
			if (latDez < 10)
				tempStr += "0";
			tempStr += lonlat.format(latDez) + ",N,";
			tempStr += "00" + lonInt;
			if (lonDez < 10)
				tempStr += "0";
			tempStr += lonlat.format(lonDez) + ",E,1,08,0.9,545.4,M,46.9,M,,";
			// The checksum covers everything after '$' up to the '*'.
			msg = tempStr + "*" + (calculateChecksum(tempStr)) + "\n";

			WriteToLogfile(x, y, lon, lat);

		}
	}

	public void setDistanceInMeters(double distanceInMeters) {
		this.distanceInMeters = distanceInMeters;
	}

	public List getMessurePoints() {
		return myMessurePoints;
	}

	@Override
	public void run() {
	}

	/**
	 * Only this getter is synchronized; the setters write msg without taking the lock.
	 */
	public synchronized String getMessage() {
		return msg;
	}

	public void resetToStdMessage() {
		logger.info("reseted to stdmsg: " + stdmsg);
		msg = stdmsg;
	}

	public void setMessage(String gotFromSocket) {
		logger.info("setting msg: " + gotFromSocket);
		msg = gotFromSocket;
	}

	public void addPoint(int x, int y) {
		logger.info("adding point x=" + x + " y" + y);
		myPoints.add(new Point(x, y));
	}

}
