/*
 * Checks DataSend without the GUI: the scale derived from measure points and a known distance, and
 * the message and log line produced for a pixel position. Each DataSend is built after the logfile
 * system property names a temporary file.
 */
package server;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataSendTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File logfile;

	private DataSend newDataSend() throws Exception {
		logfile = tmp.newFile("survey.log");
		System.setProperty("logfile", logfile.getPath());
		return new DataSend();
	}

	@Test
	public void twoPointsAndADistanceGivePixelsPerMeter() throws Exception {
		DataSend dataSend = newDataSend();
		dataSend.setDistanceInMeters(25);
		dataSend.addMessurePoints(0, 0);
		dataSend.calculate();
		assertEquals("fewer than two points calculate nothing", 0, dataSend.getPixelsPerMeter(), 0);
		dataSend.addMessurePoints(300, 400);
		dataSend.addMessurePoints(900, 900);
		// Only the first two points count: (0, 0) to (300, 400) is 500 pixels over 25 meters,
		// giving 20 a meter; any pair using (900, 900) would give a different scale.
		dataSend.calculate();
		assertEquals(20, dataSend.getPixelsPerMeter(), 1e-9);
		assertEquals(0.05, dataSend.getMetersPerPixel(), 1e-9);
	}

	@Test
	public void positionIsSentAsGPGGAWithChecksumAndLogged() throws Exception {
		DataSend dataSend = newDataSend();
		dataSend.setMessage(100, 50);
		assertEquals("no scale, nothing sent", "GPSD,P=0.0 0.0,A=500.000,V=0,M=0\n", dataSend.getMessage());

		dataSend.setPixelsPerMeter(20);
		dataSend.setMessage(100, 50);
		String sentence = dataSend.getMessage();
		String body = "$GPGGA,000000,4657.06351,N,00726.32212,E,1,08,0.9,545.4,M,46.9,M,,";
		assertEquals(body, sentence.substring(0, sentence.indexOf('*')));
		// The checksum is the XOR of every character between the $ and the star, compared with the
		// hex digits after the star.
		int checksum = 0;
		for (char c : body.substring(1).toCharArray()) {
			checksum ^= c;
		}
		assertEquals(checksum, Integer.parseInt(sentence.substring(body.length() + 1).trim(), 16));
		assertEquals(Collections.singletonList("100,50,7.26322,46.57064"), Files.readAllLines(logfile.toPath()));
		// For $AB the checksum is 0x41 ^ 0x42 = 3, written as 03.
		assertEquals("always two hex digits", "03", dataSend.calculateChecksum("$AB"));

		// A directory given as logfile cannot be opened for writing, yet the sentence must match
		// the one from the logging instance.
		System.setProperty("logfile", tmp.getRoot().getPath());
		DataSend unlogged = new DataSend();
		unlogged.setPixelsPerMeter(20);
		unlogged.setMessage(100, 50);
		assertEquals("a logfile that cannot be opened stops no sending", sentence, unlogged.getMessage());
	}
}
