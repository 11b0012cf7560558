/*
 * Serves position messages to a single TCP client. The constructor blocks in initServer until one
 * client connects, on port 2947 unless another port is given, and keeps that connection's streams.
 * Each sendData call waits one second and then writes whatever DataSend currently holds.
 */
package server;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.Logger;

public class GPSServer {

	private static Logger logger = Logger.getLogger(GPSServer.class);
	private Socket mySocket;
	private int port = 2947;
	private DataSend myDataSend;
	private InputStream myInputStream = null;
	private OutputStream myOutputStream = null;

	private String sendData = "GPSD,P=0.0 0.0,A=500.000,V=0,M=0\n";

	private byte[] recData = sendData.getBytes();

	private String consoleOutput = "";

	public GPSServer(int port, DataSend dataSend) {
		myDataSend = dataSend;
		this.port = port;
		logger.info("setting port to " + port);
		initServer();
	}

	public GPSServer(DataSend dataSend) {
		myDataSend = dataSend;
		initServer();
	}

	public String getConsoleOutput() {
		return consoleOutput;
	}

	private void initServer() {
		try {
			// accept() blocks the constructor; on any failure the error is logged and the streams
			// stay null.
			mySocket = new ServerSocket(port).accept();
			myInputStream = mySocket.getInputStream();
			myOutputStream = mySocket.getOutputStream();
			logger.info("Server started");
		} catch (Exception e) {
			logger.error(e.toString());
		}

	}

	public void sendData() {

		// Any exception, including a write on a missing or closed stream, is logged and ends the
		// whole process with status 1.
		try {
			int bytesRead = 2;
			Thread.sleep(1000);
			if (bytesRead == -1) {
				logger.debug("exiting..but should i?");
				System.exit(0);
			} else {
				sendData = myDataSend.getMessage();
				myOutputStream.write(sendData.getBytes());
				myOutputStream.flush();
			}
		} catch (Exception e) {
			logger.error(e.toString());
			logger.info("exiting now");
			System.exit(1);
		}
	}

	public void setSendData(String sendata) {
		// The next sendData call overwrites this with DataSend's current message.
		sendData = sendata;
		logger.info("set sendata to " + sendata);
	}

	public Socket getSocket() {
		return mySocket;
	}

}
