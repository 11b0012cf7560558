/*
 * Starts a GPSServer on a free port, connects a client, and checks that each sendData writes
 * DataSend's current message as one line. The first send carries the no-scale GPSD line, and the
 * second carries the sentence for a position.
 */
package server;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GPSServerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 20000)
	public void connectedClientGetsTheCurrentMessage() throws Exception {
		System.setProperty("logfile", tmp.newFile("survey.log").getPath());
		final DataSend dataSend = new DataSend();
		final int port;
		// Port 0 makes the system pick a free port; the socket is closed at once so the server can
		// bind that port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		final GPSServer[] server = new GPSServer[1];
		// The constructor is expected to block until a client connects, so it runs on its own
		// thread while the client retries every 50 ms until the server listens.
		Thread accepting = new Thread(() -> server[0] = new GPSServer(port, dataSend));
		accepting.start();
		Socket client = null;
		while (client == null) {
			try {
				client = new Socket("localhost", port);
			} catch (ConnectException e) {
				Thread.sleep(50);
			}
		}
		accepting.join();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()))) {
			server[0].sendData();
			assertEquals("GPSD,P=0.0 0.0,A=500.000,V=0,M=0", in.readLine());
			dataSend.setPixelsPerMeter(20);
			dataSend.setMessage(100, 50);
			server[0].sendData();
			// readLine drops the line ending, so a newline is added back before comparing with the
			// stored message.
			assertEquals(dataSend.getMessage(), in.readLine() + "\n");
		} finally {
			server[0].getSocket().close();
		}
	}
}
