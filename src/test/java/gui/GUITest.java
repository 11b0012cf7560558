/*
 * Runs the survey window end to end in the same JVM as the test. Each test writes a settings XML
 * and a blank PNG map into a temporary folder, points the logfile and xmlconfig system properties
 * at them, builds the GUI, and finds its frame, map label and toolbar buttons. User actions are
 * queued on the event dispatch thread through act, so a modal dialog they open does not block the
 * test thread. The test thread then polls for the showing dialog and answers it. Results are read
 * back from the DataSend given to the GUI, the map's access point list, painted pixels, the log
 * file and files the program writes.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FilenameFilter;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.apache.commons.configuration.XMLConfiguration;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import server.DataSend;

/**
 * Drives the program's window as a user does: toolbar buttons and menu items
 * by their own actions, mouse presses dispatched to the map, dialogs answered.
 */
public class GUITest
{
    /**
     * Addresses of the access points at index 0 and 1 in the survey settings; the right-click test
     * also writes them into the export so levels can be matched to markers.
     */
    private static final String MAC0 = "00:11:22:33:44:55";
    private static final String MAC1 = "00:11:22:33:44:66";
    /**
     * Fixed absolute path outside the temporary folder, so the rule does not delete it after the
     * test; the right-click test expects the program to read signal levels from this path.
     */
    private static final String NETSTUMBLER_EXPORT = "C:\\temp\\ap.txt";

    /**
     * A new folder for each test holds the images, settings and log files, and it is deleted after
     * the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * These fields are set by start; a test that starts twice overwrites them, so it disposes the
     * first frame itself.
     */
    private JFrame frame;
    private MapJLabel map;
    private JButton[] toolbar;
    private DataSend dataSend;
    private File logfile;

    /**
     * Disposes only the frame from the last start call.
     */
    @After
    public void closeWindow() throws Exception
    {
        onEdt(() -> frame.dispose());
    }

    /**
     * The image is blank; only its size matters, so width assertions such as 300 against 250 show
     * which map file was loaded.
     */
    private File image(String name, int width, int height) throws Exception
    {
        File file = tmp.newFile(name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * Every settings file fixes the window at 640 x 480, which lets a restored size be told apart
     * from the built-in 560 width; keys is spliced raw between the root tags, so it must be
     * well-formed XML.
     */
    private File settings(String name, String keys) throws Exception
    {
        File file = tmp.newFile(name);
        Files.write(file.toPath(), ("<config><WindowsSizeX>640</WindowsSizeX><WindowsSizeY>480</WindowsSizeY>"
                + keys + "</config>").getBytes());
        return file;
    }

    /** A map of 300 x 200 pixels, 20 pixels a meter, two access points. */
    private File surveySettings() throws Exception
    {
        // The tests expect a marker added later to become index 2, after these two.
        return settings("survey.xml", "<MapFileName>" + image("floor.png", 300, 200) + "</MapFileName>"
                + "<MapPixelsPerMeter>20.0</MapPixelsPerMeter>"
                + "<APStatusGreen>-50</APStatusGreen><APStatusYellow>-60</APStatusYellow><APStatusRed>-70</APStatusRed>"
                + "<AccessPointX0>40</AccessPointX0><AccessPointY0>40</AccessPointY0><AccessPointMAC0>" + MAC0 + "</AccessPointMAC0>"
                + "<AccessPointX1>120</AccessPointX1><AccessPointY1>80</AccessPointY1><AccessPointMAC1>" + MAC1 + "</AccessPointMAC1>");
    }

    /**
     * No map image and a zero scale, the state from which a map is loaded or calibrated.
     */
    private File noMapSettings() throws Exception
    {
        return settings("nomap.xml", "<MapPixelsPerMeter>0</MapPixelsPerMeter>");
    }

    /** Starts the GUI as JWLANSurvey.main does. */
    private void start(File settings) throws Exception
    {
        // Both properties are set before DataSend and GUI are constructed, since the tests expect
        // those constructors to read them.
        logfile = tmp.newFile();
        System.setProperty("logfile", logfile.getPath());
        System.setProperty("xmlconfig", settings.getPath());
        dataSend = new DataSend();
        new GUI(dataSend);
        // the window server reports the first size after the settings' one: wait until both are in
        new Robot().waitForIdle();
        // Frame.getFrames also returns frames left from an earlier start, so only a displayable
        // frame with the program's title is taken; if several match, the last one wins.
        for (Frame f : Frame.getFrames()) {
            if (f.isDisplayable() && "WLAN survey :: 0.0.1 alpha".equals(f.getTitle())) {
                frame = (JFrame) f;
            }
        }
        map = find(frame, MapJLabel.class);
        // Assumes every toolbar child is a JButton; array index 0 is the button that click numbers
        // 1.
        toolbar = Arrays.stream(find(frame, JToolBar.class).getComponents()).toArray(JButton[]::new);
    }

    /**
     * Searches depth first in component order, checking the component before its children, and
     * returns the first match or null.
     */
    private static <T> T find(Component c, Class<T> type)
    {
        if (type.isInstance(c)) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Blocks until r has run on the event dispatch thread; it must not be called from that thread,
     * where invokeAndWait throws.
     */
    private static void onEdt(Runnable r) throws Exception
    {
        SwingUtilities.invokeAndWait(r);
    }

    /** Runs a user action that may open a modal dialog, and waits for it or for its end. */
    private static void act(Runnable r) throws Exception
    {
        SwingUtilities.invokeLater(r);
        // The empty invokeAndWait returns once r has finished, or once a modal dialog opened by r
        // has started pumping events, so the test sees the action's effects or can look for its
        // dialog.
        onEdt(() -> { });
    }

    private void click(int button) throws Exception
    {
        // button counts from 1: click(4) presses toolbar[3].
        act(() -> toolbar[button - 1].doClick());
    }

    private void menu(String text) throws Exception
    {
        // Clicks every item with that text in any menu; getItem gives null for separators, hence
        // the check.
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
            JMenu menu = frame.getJMenuBar().getMenu(i);
            for (int j = 0; j < menu.getItemCount(); j++) {
                JMenuItem item = menu.getItem(j);
                if (item != null && text.equals(item.getText())) {
                    act(() -> item.doClick());
                }
            }
        }
    }

    private void press(int x, int y, int button) throws Exception
    {
        // Dispatches a single-click MOUSE_PRESSED straight to the label at map coordinates, so no
        // real mouse or screen position is involved.
        act(() -> map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, button)));
    }

    private static <T extends Component> T dialogShowing(Class<T> type) throws Exception
    {
        // Dialogs open asynchronously after act, so this polls up to 200 times every 25 ms, about
        // five seconds, for a showing JDialog that contains the type.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                T found = w instanceof JDialog && w.isShowing() ? find(w, type) : null;
                if (found != null) {
                    return found;
                }
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no dialog with a " + type.getSimpleName());
    }

    /** Answers the open message or input dialog (null cancels) and returns its question. */
    private static String answer(String input) throws Exception
    {
        JOptionPane pane = dialogShowing(JOptionPane.class);
        act(() -> {
            // The input is stored before the value because setting the value closes the dialog;
            // answering null sends CANCEL_OPTION, which also dismisses a plain message dialog.
            if (input != null) {
                pane.setInputValue(input);
            }
            pane.setValue(input != null ? JOptionPane.OK_OPTION : JOptionPane.CANCEL_OPTION);
        });
        // The message is read after the dialog closed; String.valueOf also covers non-string
        // messages.
        return String.valueOf(pane.getMessage());
    }

    private static void choose(File file) throws Exception
    {
        JFileChooser chooser = dialogShowing(JFileChooser.class);
        act(() -> {
            // approveSelection closes the chooser as though the user picked file.
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    private Color markerColour(int ap) throws Exception
    {
        // Paints the map offscreen at its current size and samples 5 pixels right of and below the
        // marker's stored position, where the marker's fill is expected.
        BufferedImage shot = new BufferedImage(map.getWidth(), map.getHeight(), BufferedImage.TYPE_INT_RGB);
        onEdt(() -> map.paint(shot.getGraphics()));
        return new Color(shot.getRGB(map.getAccessPoint(ap).getPossitionX() + 5, map.getAccessPoint(ap).getPossitionY() + 5));
    }

    /** At 20 pixels a meter, a walk click at (300, 200) is sent and logged. */
    private void assertWalkClickIsSent() throws Exception
    {
        // Button 4 is taken as walk mode. The expected sentence and log line hold only at 20
        // pixels a meter, so callers must have set that scale first. The log line starts with the
        // pixel coordinates 300,200.
        click(4);
        press(300, 200, MouseEvent.BUTTON1);
        assertTrue(dataSend.getMessage(), dataSend.getMessage().startsWith("$GPGGA,"));
        assertTrue(Files.readAllLines(logfile.toPath()).contains("300,200,7.26330,46.57059"));
    }

    @Test
    public void startUpRestoresTheSettingsAndWalkingSends() throws Exception
    {
        start(surveySettings());
        // Expects the 640 x 480 from the settings, not the size the window server reports first.
        assertEquals(640, frame.getWidth());
        assertEquals(480, frame.getHeight());
        assertEquals(300, map.getIcon().getIconWidth());
        assertEquals(20, dataSend.getPixelsPerMeter(), 0);
        assertEquals(2, map.AccessPointSize());
        assertEquals(MAC1, map.getAccessPoint(1).getMACAddresses());
        assertWalkClickIsSent();
        // Disposed here because closeWindow only disposes the frame from the second start.
        frame.dispose();

        start(new File(tmp.getRoot(), "missing.xml"));
        assertEquals("no settings file keeps the built-in size", 560, frame.getWidth());
    }

    @Test
    public void loadedMapIsCalibratedByTwoClicksAndADistance() throws Exception
    {
        start(noMapSettings());
        // Button 1 opens a file chooser for a new map image.
        click(1);
        choose(image("other.png", 250, 150));
        assertEquals(250, map.getIcon().getIconWidth());
        // Each bad distance is tried: cancel (null), empty, zero, negative and non-numeric. The
        // follow-up dialog is then dismissed, and both clicks must be discarded so no measure
        // point remains.
        for (String wrong : new String[] { null, "", "0", "-3", "ten" }) {
            press(0, 0, MouseEvent.BUTTON1);
            press(30, 40, MouseEvent.BUTTON1);
            answer(wrong);
            answer(null);
            assertEquals(0, dataSend.getMessurePoints().size());
        }
        // From (0, 0) to (30, 40) is 50 pixels, and 50 / 2.5 m gives the asserted 20 pixels a
        // meter.
        press(0, 0, MouseEvent.BUTTON1);
        press(30, 40, MouseEvent.BUTTON1);
        answer("2.5");
        assertEquals(20, dataSend.getPixelsPerMeter(), 1e-9);
        assertWalkClickIsSent();
    }

    @Test
    public void resetScaleStopsSending() throws Exception
    {
        start(surveySettings());
        // Button 2 resets the scale to zero; a press is then kept as one measure point, and the
        // message stays the GPSD line used when there is no scale.
        click(2);
        assertEquals(0, dataSend.getPixelsPerMeter(), 0);
        press(10, 10, MouseEvent.BUTTON1);
        assertEquals(1, dataSend.getMessurePoints().size());
        assertTrue(dataSend.getMessage().startsWith("GPSD"));
    }

    @Test
    public void accessPointsAreMarkedNamedAndDeleted() throws Exception
    {
        start(surveySettings());
        click(3);
        press(200, 150, MouseEvent.BUTTON1);
        assertEquals(3, map.AccessPointSize());
        // The marker is stored 5 pixels left of the press, at 200 - 5 = 195, and the same offset
        // applies upward.
        assertEquals(195, map.getAccessPoint(2).getPossitionX());
        // (201, 151) falls on the new marker and asks for its MAC; (47, 47) falls on the marker at
        // (40, 40), and the answer DELETE removes it.
        press(201, 151, MouseEvent.BUTTON1);
        assertTrue(answer("AA:BB:CC:DD:EE:FF").startsWith("What MAC addresses"));
        assertEquals("AA:BB:CC:DD:EE:FF", map.getAccessPoint(2).getMACAddresses());
        press(47, 47, MouseEvent.BUTTON1);
        answer("DELETE");
        assertEquals(2, map.AccessPointSize());
    }

    @Test
    public void rightClickColoursMarkersFromTheNetStumblerExportAndResetBlackens() throws Exception
    {
        File export = new File(NETSTUMBLER_EXPORT);
        // Lines are MAC, level and name separated by pipes. The unknown address matches no marker,
        // and MAC1's line has only two fields, which the test expects to be ignored.
        Files.write(export.toPath(), (MAC0 + "|-48|net\nAA:BB:CC:DD:EE:FF|-65|other\n" + MAC1 + "|-30\n").getBytes());
        start(surveySettings());
        // A right click rereads the file; MAC0 at -48 is at or above the green threshold of -50.
        press(10, 10, MouseEvent.BUTTON3);
        assertEquals("green by the file's thresholds", Color.GREEN, markerColour(0));
        assertEquals("too few fields", Color.BLACK, markerColour(1));
        // Appends a full line for MAC1 at -65, between yellow -60 and red -70, which the next
        // right click must turn red.
        Files.write(export.toPath(), (MAC1 + "|-65|net\n").getBytes(), StandardOpenOption.APPEND);
        press(10, 10, MouseEvent.BUTTON3);
        assertEquals(Color.RED, markerColour(1));
        // Button 5 resets every marker to black.
        click(5);
        assertEquals(Color.BLACK, markerColour(0));
        assertEquals(Color.BLACK, markerColour(1));
    }

    @Test
    public void middleClickSavesAScreenshot() throws Exception
    {
        start(surveySettings());
        // Screenshots land in the working directory as WLAN plus 14 digits; older ones are deleted
        // first so exactly one new file is counted.
        FilenameFilter screenshots = (dir, name) -> name.matches("WLAN\\d{14}\\.jpg");
        for (File old : new File(".").listFiles(screenshots)) {
            old.delete();
        }
        press(10, 10, MouseEvent.BUTTON2);
        File[] saved = new File(".").listFiles(screenshots);
        assertEquals(1, saved.length);
        // The screenshot is expected to be as wide as the whole frame, not just the map.
        assertEquals(frame.getWidth(), ImageIO.read(saved[0]).getWidth());
    }

    @Test
    public void settingsAreSavedAndLoadedWithTheirMap() throws Exception
    {
        File saved = surveySettings();
        // a decimal comma locale at start must not reach the saved scale
        Locale.setDefault(Locale.GERMANY);
        start(saved);
        click(3);
        press(200, 150, MouseEvent.BUTTON1);
        // Save writes back to the file named by xmlconfig, here saved itself, so the test reads
        // the marker added at index 2 and the scale from it.
        menu("Save");
        XMLConfiguration written = new XMLConfiguration(saved);
        assertEquals(195, written.getInt("AccessPointX2"));
        assertEquals(MAC1, written.getString("AccessPointMAC1"));
        assertEquals(20, written.getDouble("MapPixelsPerMeter"), 0);
        assertEquals(640, written.getInt("WindowsSizeX"));
        frame.dispose();

        start(noMapSettings());
        // Load from a start without a map must restore the map, all three markers and the scale,
        // so walking sends again.
        menu("Load");
        choose(saved);
        assertEquals(300, map.getIcon().getIconWidth());
        assertEquals(3, map.AccessPointSize());
        assertWalkClickIsSent();
    }

    @Test
    public void manSizeTakesANumberFromOneToThirty() throws Exception
    {
        start(surveySettings());
        menu("Man size");
        // A non-number is refused with a follow-up message and the size left as it was.
        answer("ten");
        assertEquals("Don't you know what a number is?", answer(null));
        menu("Man size");
        answer("12");
        click(3);
        press(200, 150, MouseEvent.BUTTON1);
        // With man size 12, a press at x 200 gives 200 - 12 = 188, where the default gives 195.
        assertEquals(188, map.getAccessPoint(2).getPossitionX());
    }

    @Test
    public void aboutBoxShowsTheAuthors() throws Exception
    {
        start(surveySettings());
        menu("About...");
        // Answering null dismisses the message box after its text is read.
        assertTrue(answer(null).startsWith("Authors:"));
    }
}
