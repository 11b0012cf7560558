/*
 * Swing window for a WLAN survey built around a map image. The user clicks two points on the map
 * and enters the distance between them, which sets a pixel-to-meter scale in the shared DataSend;
 * after that, each left click in walk mode hands the clicked position to DataSend as the current
 * message. In access point mode, clicks mark access points on the MapJLabel, and right clicks
 * refresh their status. The scale, window size, status thresholds and marked access points are
 * read from and written to one static XMLConfiguration. Its file name comes from the xmlconfig
 * property, a default, or a file chooser. The constructor builds the components first because
 * loading the configuration writes into the frame and the map label.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.XMLConfiguration;
import org.apache.log4j.Logger;

import server.AccessPoint;
import server.DataSend;

import utils.ConfigFileFilter;

public class GUI extends LookAndFeel
{
    private static Logger logger = Logger.getLogger(GUI.class);
    /**
     * Static, so every GUI instance shares one configuration; the file name set on it in
     * LoadConfiguration is also where SaveConfiguration writes.
     */
    private static XMLConfiguration config = new XMLConfiguration();
    private int configFileIsLoaded = 0;
    // GUI Components
    private JFrame Frame;
    private JTextPane Console;
    private JLabel statusText;
    /**
     * Shows the map image and holds the marked access points that are saved to and loaded from the
     * configuration.
     */
    private MapJLabel MapImage;
    /**
     * Shared with the server side; holds the measure points, the pixel scale and the message built
     * from map clicks.
     */
    private DataSend DataSend;
    
    // Filenames
    private String MapFile = "";

    // Window size read from the configuration
    private int windowHeight;
    private int windowWidth;

    // Color settings (WLAN status)
    private int APStatusGreen;
    private int APStatusYellow;
    private int APStatusRed;

    // Number formats used when writing the configuration
    DecimalFormat df2 = new DecimalFormat("#.0000000000", new DecimalFormatSymbols(Locale.US));
    /**
     * if1 writes whole numbers with no grouping or fraction, e.g. 3 as "3", and also builds the
     * indexed keys AccessPointX0, AccessPointX1 and so on. df2 above keeps ten decimals with
     * explicit US symbols, so the stored scale always uses a point: 0.5 becomes ".5000000000".
     */
    DecimalFormat if1 = new DecimalFormat("#");


    // Constants
    private String applicationTitle="WLAN survey";
    private String applicationVersion = "0.0.1 alpha";


    /**
     * Configuration path; replaced by the xmlconfig system property in the constructor and by the
     * chosen file in LoadConfigurationFromFile.
     */
    private String CONSTDefaultConfigName = "wlansurvey.xml";
    
    private String TEXTStatusMarkAccessPoint = "Status: mark access points...";
    private String TEXTStatusNotSending      = "Status:not sending...";
    private String TEXTStatusSending         = "Status: sending...";
    private String TEXTStatusNewConfigurationLoaded = "New configuration loaded...";

    /**
     * Key names in the XML file; the three access point keys get an index suffix for each point.
     */
    private String CONFIGMapFileName = "MapFileName";
    private String CONFIGPixelsPerMeter = "MapPixelsPerMeter";
    private String CONFIGAccessPointX = "AccessPointX";
    private String CONFIGAccessPointY = "AccessPointY";
    private String CONFIGAccessPointMAC = "AccessPointMAC";
    private String CONFIGWindowsSizeX = "WindowsSizeX";
    private String CONFIGWindowsSizeY = "WindowsSizeY";
    private String CONFIGWindowsPositionX = "WindowsPositionX";
    private String CONFIGWindowsPositionY = "WindowsPositionY";

    private String CONFIGStatusGreen   = "APStatusGreen";
    private String CONFIGStatusYellow  = "APStatusYellow";
    private String CONFIGStatusRed     = "APStatusRed";
    
    // whether the map scale is known and map clicks are sent to the server
    private boolean isServerActivated = false;
    // 0 = walk mode, 1 = access point mode
    private int mapMode = 0;

    public GUI(DataSend messureValue)
    {
        
        // A non-empty xmlconfig property replaces the default file name; this must happen before
        // LoadConfiguration reads it.
        String cfgfile = System.getProperty("xmlconfig");
        if (null != cfgfile && cfgfile.length() > 0) {
            CONSTDefaultConfigName = cfgfile;
        }
        
        // Affects only formats and dialogs created from here on; df2 and if1 are field
        // initializers and already exist, and df2 names its US symbols itself.
        Locale.setDefault(Locale.US);
        
        // Stored before the UI is built because LoadConfiguration and LoadDefaultMapfile call into
        // it. buildInterface must also run before LoadConfiguration, which resizes Frame and
        // configures MapImage.
        DataSend = messureValue;
        
        // sets up the look and feel
        configureUI();
        // sets up the UI components
        buildInterface();
        // load the inital configuration
        LoadConfiguration();
        // loads the default map (if provided)
        LoadDefaultMapfile();
        
        // Appended after the loads, so any console text they produce appears first.
        addConsoleText("First, load a map.\n");
    } 

    /**
     * Lets the user pick another configuration file, starting in the working directory and
     * filtered by ConfigFileFilter. On approval, the new path becomes the file used for later
     * loads and saves, and then the settings and the map are reloaded. Cancelling changes nothing.
     */
    private void LoadConfigurationFromFile() {
        int returnVal = -1;
        JFileChooser j = new JFileChooser();

        //Get the current users path to set a default directory.
        String folder = System.getProperty("user.dir");
        logger.debug("Folder: " + folder);
        //Set the default directory
        j.setCurrentDirectory(new File(folder));

        //Attach the new filefilter to the jfilechooser.
        j.setFileFilter(new ConfigFileFilter());

        returnVal = j.showOpenDialog(Frame);

        if (JFileChooser.APPROVE_OPTION == returnVal)
        {
            addConsoleText(TEXTStatusNewConfigurationLoaded);
            CONSTDefaultConfigName = j.getSelectedFile().getPath();
            LoadConfiguration();
            // If the new file has no MapFileName, MapFile is now empty and this call leaves the
            // current image on screen.
            LoadDefaultMapfile();
        }
    }

    /**
     * Reads settings in three independent try blocks, so a failure in one still lets the later
     * ones run; Frame and MapImage must already exist.
     */
    private void LoadConfiguration()
    {
        try {
            // updated load of config file
            config.setFileName(CONSTDefaultConfigName);
            // Cleared before load so keys from a previously loaded file do not carry over into
            // this one.
            config.clear();
            // Values are split into lists only at '|', not at the library's default comma.
            config.setListDelimiter('|');
            config.setRootElementName("config");
            config.load();

        } catch (ConfigurationException e) {

           logger.error("IOERROR: " + e.getMessage() + "\n");           
            e.printStackTrace();
            configFileIsLoaded = 0;
        }

        try {
            MapFile = config.getString(CONFIGMapFileName, "");

            // The current frame size is the fallback, so a file without size keys keeps the window
            // as built.
            windowHeight = config.getInt(CONFIGWindowsSizeY, Frame.getHeight());
            windowWidth  = config.getInt(CONFIGWindowsSizeX, Frame.getWidth());
            Frame.setSize(windowWidth, windowHeight);
            locateOnScreen(Frame);

            // Defaults of -45, -65 and -75 apply when the keys are missing, and MapImage receives
            // the same three values.
            APStatusGreen  = config.getInt(CONFIGStatusGreen, -45);
            APStatusYellow = config.getInt(CONFIGStatusYellow, -65);
            APStatusRed    = config.getInt(CONFIGStatusRed, -75);
            // set in MapJLabel too
            MapImage.setAPStatusRange(APStatusGreen, APStatusYellow, APStatusRed);

            // This getter has no default and throws when the key is missing, which ends this block
            // in the catch. Reading it last means the window and threshold settings above are
            // already applied by then.
            double pixelPerMeter = config.getDouble(CONFIGPixelsPerMeter);

            // A scale of 0 counts as unknown. Any other value goes to DataSend and enables sending
            // at once, so walk-mode clicks skip the two-point calibration.
            if (pixelPerMeter != 0) {
                this.DataSend.setPixelsPerMeter(pixelPerMeter);
                isServerActivated = true;
            }

        }  catch (Exception e) {
           logger.error("IOERROR: " + e.getMessage() + "\n");
            e.printStackTrace();
        }

        try {
            // Get the inital list of access points.
            int arrayCounter = 0;
            String arrayCounterString;
            AccessPoint newAP   ;

            // Reads AccessPointX0, AccessPointY0 and AccessPointMAC0, then index 1 and so on. The
            // first index without an X key ends the loop, so points stored after a gap are not
            // loaded.
            while(arrayCounter >= 0) {

                // The index is formatted before the increment, so the first key ends in 0.
                arrayCounterString = if1.format(arrayCounter);
                arrayCounter++;

                // Verify if it still makes sense to look for more keys
                if(config.containsKey(CONFIGAccessPointX + arrayCounterString)) {
                    newAP  = new AccessPoint();
                    int accessPointX     = config.getInt(CONFIGAccessPointX + arrayCounterString);
                    int accessPointY     = config.getInt(CONFIGAccessPointY + arrayCounterString);
                    String accessPointMAC = config.getString(CONFIGAccessPointMAC + arrayCounterString);
                    newAP.Clear();
                    newAP.setPossition(accessPointX,accessPointY);
                    newAP.setMACAddresses(accessPointMAC);

                    // save the newAP into the list && update graphic
                    MapImage.AddAccessPoint(newAP, 1);

                } else
                    arrayCounter = -1;

                // Caps the scan: after index 400 is read the counter is 401 and the loop ends, so
                // at most 401 points load.
                if (arrayCounter > 400)
                    arrayCounter = -1;
            }

        }  catch (Exception e) {
           logger.error("IOERROR: " + e.getMessage() + "\n");
            e.printStackTrace();
        }
    }

    /**
     * Rewrites the whole configuration from the current state and saves it to the file last set in
     * LoadConfiguration. Only ConfigurationException is caught here; other exceptions leave the
     * method.
     */
    private void SaveConfiguration()
    {
        logger.debug("Save config file");
        int arrayCounter = 0;
        try {
            // Clear the full collection
            config.clear();
            // Set the map filename
            config.setProperty(CONFIGMapFileName, MapFile);

            // Save the resolution (pixels per meter) from the mapfile
            config.setProperty(CONFIGPixelsPerMeter,df2.format(DataSend.getPixelsPerMeter()));

            config.setProperty(CONFIGWindowsSizeY, if1.format(Frame.getHeight()));
            config.setProperty(CONFIGWindowsSizeX, if1.format(Frame.getWidth()));
            // The position is written too, but LoadConfiguration reads back only the size.
            config.setProperty(CONFIGWindowsPositionX, if1.format(Frame.getX()));
            config.setProperty(CONFIGWindowsPositionY, if1.format(Frame.getY()));

            config.setProperty(CONFIGStatusGreen, if1.format(APStatusGreen));
            config.setProperty(CONFIGStatusYellow, if1.format(APStatusYellow));
            config.setProperty(CONFIGStatusRed, if1.format(APStatusRed));
            
            // Save each access point
            AccessPoint tmpAP;
            String arrayCounterString ;

            // Writes indices 0 to size-1 without gaps, matching the loader, which stops at the
            // first missing index and reads no further than index 400.
            for (arrayCounter=0; arrayCounter < MapImage.AccessPointSize(); arrayCounter++) {

                arrayCounterString = if1.format(arrayCounter);
                // positions are saved as integers
                tmpAP = MapImage.getAccessPoint(arrayCounter);

                config.setProperty(CONFIGAccessPointX + arrayCounterString, if1.format(tmpAP.getPossitionX()));

                config.setProperty(CONFIGAccessPointY + arrayCounterString, if1.format(tmpAP.getPossitionY()));

                config.setProperty(CONFIGAccessPointMAC + arrayCounterString, tmpAP.getMACAddresses());
            }

            config.save();

        }   catch (ConfigurationException e) {
            logger.error("IOERROR: " + e.getMessage() + "\n");
            e.printStackTrace();
        }
    }

    /**
     *  Builds up the gui
     */

    private void buildInterface()
    {
        JFrame app = new JFrame();
        // Menu bar and content pane come first because they create MapImage, Console and
        // statusText, which the rest of the class uses.
        app.setJMenuBar(buildMenuBar());
        app.setContentPane(buildContentPane());
        // Starting size only; LoadConfiguration later replaces it with the stored size or keeps
        // this one as the fallback.
        app.setSize(560, 400);
        locateOnScreen(app);
        app.setTitle(applicationTitle + " :: " + applicationVersion);
        app.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        app.setVisible(true);

        // Frame is assigned only after the window is shown, so nothing earlier in this method may
        // use it.
        Frame = app;

        // During construction MapFile is still empty here, so this call does nothing; the map
        // comes later from the configuration.
        LoadDefaultMapfile();
    }

    /**
     * Shows MapFile on the map label and attaches the click listener. With a known scale, sending
     * is enabled; without one, the measure points are reset so the user calibrates on this map.
     */
    private void LoadDefaultMapfile ()
    {
        if (MapFile.length() > 0)
        {
            logger.info("Load mapfile: " + MapFile);
            ImageIcon ImageToView = new ImageIcon(MapFile, "");
            MapImage.setIcon(ImageToView);
            // Add Listerner to the picture
            InitMouseListerners();

            if (DataSend.getPixelsPerMeter() != 0) {
                isServerActivated = true;
            } else {
                resetMessurePoints();
            }
        }
    }

    /**
     * Builds the File, Settings and Help menus; the load-map item shares MenuFileActionPerformed
     * with the toolbar button.
     */
    private JMenuBar buildMenuBar() {
        JMenuBar menuBar = new JMenuBar();
        menuBar.putClientProperty("jgoodies.headerStyle", Boolean.TRUE);

        // File Menu
        JMenu mnFile = new JMenu("File");

        JMenuItem menuItemFileLoadMapfile = new JMenuItem("Load map...", new ImageIcon("images/new.gif"));
        mnFile.add(menuItemFileLoadMapfile);

        menuItemFileLoadMapfile.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt)
            {
                MenuFileActionPerformed();
            }
        });

        mnFile.addSeparator();

        JMenuItem menuItemExit = new JMenuItem("Exit...", new ImageIcon("images/exit.gif"));

        menuItemExit.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt)
            {
                int dialogResult = JOptionPane.showConfirmDialog (null,
                                                                  "Are you sure?",
                                                                  "Exit",
                                                                  JOptionPane.YES_NO_OPTION);
                if (dialogResult == JOptionPane.YES_OPTION)
                {
                    logger.info("system exiting due user action");
                    // Exits with status 1 after confirmation; the window's close button exits
                    // through EXIT_ON_CLOSE without asking.
                    System.exit(1);
                }
            }
        });

        mnFile.add(menuItemExit);
        menuBar.add(mnFile);

        // Settings Menu
        JMenu menuSettings = new JMenu("Settings");
        JMenuItem menuItemSettingsLoadFile = new JMenuItem("Load", new ImageIcon("images/new.gif"));
        menuItemSettingsLoadFile.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt)
            {
                LoadConfigurationFromFile();
            }
        });
        menuSettings.add(menuItemSettingsLoadFile);

        JMenuItem menuItemSettingsSaveFile = new JMenuItem("Save", new ImageIcon("images/save_edit.gif"));
        menuItemSettingsSaveFile.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt)
            {
                // Saves to the file the configuration was last loaded from.
                SaveConfiguration();
            }
        });
        menuSettings.add(menuItemSettingsSaveFile);

        JMenuItem menuItemSettingsManSize = new JMenuItem("Man size", new ImageIcon("images/eye_16x16.gif"));
        
        menuItemSettingsManSize.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt)
            {
            	// Only the value returned by setManSize is logged here.
            	logger.info("Set mansize:"+MapImage.setManSize());	
            }
        });
        menuSettings.add(menuItemSettingsManSize);
        
        menuBar.add(menuSettings);


        // Help menu
        JMenu helpMenu = new JMenu("Help");
        JMenuItem AboutBox = new JMenuItem("About...", new ImageIcon("images/help.gif"));
        helpMenu.add(AboutBox);

        AboutBox.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt)
            {
                logger.info("showing about info");
                String aboutInfo;
                aboutInfo  = "Authors: Alex Example\n";
                aboutInfo += "Thanks to: Members of the JFakeGPS for creating the framework\n";
                aboutInfo += "Project started at Autumn 2007 ";
                JOptionPane.showMessageDialog(null,aboutInfo,"About",JOptionPane.PLAIN_MESSAGE);
            }
        });

        menuBar.add(helpMenu);

        return menuBar;
    }

    /**
     * Replaces the map with a chosen image. The old scale belonged to the previous map, so measure
     * points are reset and sending is turned off before the new image is shown. This chooser
     * starts in its own default folder, not in user.dir.
     */
    private void MenuFileActionPerformed(){

        int retval;
        JFileChooser chooser = new JFileChooser();
        retval = chooser.showOpenDialog(Frame);

        // if the user clicked the okay button
        if (JFileChooser.APPROVE_OPTION == retval)
        {
            MapFile = chooser.getSelectedFile().getPath();
            
            addConsoleText("Got a map. Click on it to define messure stuff\n");
            resetMessurePoints();

            ImageIcon ImageToView = new ImageIcon(MapFile, "");
            MapImage.setIcon(ImageToView);
            // Add Listerner to the picture
            InitMouseListerners();
        }
    }

    private void InitMouseListerners ()
    {
        // Adds the listener only when the label has none, so loading several maps does not stack
        // handlers.
        if (MapImage.getMouseListeners().length == 0)
        {
            MapImage.addMouseListener(
            new MouseListener()
            {
                public void mouseClicked( MouseEvent e ){}
                public void mouseReleased(MouseEvent e ){}
                public void mouseEntered(MouseEvent e ){}
                public void mouseExited(MouseEvent e ){}
                public void mousePressed(MouseEvent e ){
                    // Left mouse button, add points
                    if (e.getButton() == MouseEvent.BUTTON1 ) {
                       MapClickActionPerformed(e.getX(), e.getY());
                    }
                    // Middle mouse button, save a screenshot of the window
                    if (e.getButton() == MouseEvent.BUTTON2 ) {
                       try {
                            // Captures the frame's whole screen area, title bar and menus
                            // included, not only the map.
                            int x = (int)Frame.getLocation().getX();
                            int y = (int)Frame.getLocation().getY();
                            int width = (int)Frame.getSize().getWidth();
                            int height = (int)Frame.getSize().getHeight();
                            Rectangle rect = new Rectangle(x,y,width,height);
                            BufferedImage bipng = new Robot().createScreenCapture(rect);
                            // create a filename
                            SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyyMMddHHmmss");
                            String timestamp = simpledateformat.format(new Date());
                            
                            // save to the local folder
                            ImageIO.write(bipng, "jpg", new File("WLAN"+timestamp+".jpg"));

                       } catch (Exception ex) {
                            logger.error("Problem saving the picture file: " + ex.getMessage() + "\n");
                            ex.printStackTrace();
                       }
                    }


                    // Right mouse button, update the access points ("marker")
                    if (e.getButton() == MouseEvent.BUTTON3 ) {
                         // MapImage recomputes the access point status and the map is repainted
                         // straight away.
                         MapImage.updateAccessPointStatus();
                         MapImage.update(MapImage.getGraphics());
                    }

                }
            }
            );
        }
    }

    /**
     * Controlling actions when the user clicks in the picture
     */
    private void MapClickActionPerformed(int x,int y){
        // Created on every click but used only in access point mode.
        AccessPoint ap=new AccessPoint();

        // In walk mode with a scale, the click becomes the sent position. Without a scale, the
        // first two clicks are stored as measure points and later clicks are ignored until the
        // scale is set or the points are reset.
        if (mapMode == 0) {

            // Here we build the messagestructure
            if (isServerActivated) {
                // update the GUI
                buildServerSending(x,y);
                // Draw a cross hair when sending
                MapImage.setClick(x,y);
                MapImage.update(MapImage.getGraphics());
            }
            // get Meters per Pixel
            else {
                if (DataSend.getMessurePoints().size() < 2) {
                    DataSend.addMessurePoints(x,y);
                    logger.info("point added x="+x+" y="+y);
                    addConsoleText("Point:" + x + ":" + y + " added\n");
                }
            }

            // Let's build the settings if we have maximum points
            if (DataSend.getMessurePoints().size() == 2 && !isServerActivated) {
                // Runs right after the second point is stored; for example, clicks at (10,20) and
                // then (110,20) bring up the distance prompt on the second click. The activation
                // check stops this once a scale exists.
                buildMessurePoints();
            }
        }
        
        // Mark an access point at the clicked position
        if (mapMode == 1) {
            addConsoleText("Point:" + x + ":" + y + " added\n");
            ap.setPossition(x,y);
            // Called with 0 here and with 1 when loading. A return of 1 is only logged as already
            // added, and the map is redrawn either way.
            if (MapImage.AddAccessPoint(ap,0) == 1) {
                logger.info("Already added");
            }
            // Redraw the map
            MapImage.update(MapImage.getGraphics());
        }
    }
     
    /**
     * Asks for the real distance between the two stored points. Cancel, blank input, a non-number
     * or a value of 0 or less each clears the measure points, so two new clicks restart
     * calibration. A positive value is stored in DataSend before calculate runs, and then sending
     * is enabled.
     */
    private void buildMessurePoints()
    {
        String cfgMax = JOptionPane.showInputDialog(null,
                                             "How many meters between points?",
                                             "Need to know");
        double messureMax = 0;
        if (cfgMax == null) {
            logger.info("user hit cancel");
            JOptionPane.showMessageDialog(null,
                                          "You hit cancel, reseted the points. Click again.",
                                          "Cancelled",
                                          JOptionPane.ERROR_MESSAGE
            );
            addConsoleText("Reseted the points");
            // Reset the message points
            DataSend.resetMessureStuff();
        } else if (cfgMax.trim().equals("")) {
            JOptionPane.showMessageDialog(null,
                                          "Don't you know what a number is?",
                                          "Nice try...",
                                          JOptionPane.ERROR_MESSAGE);

            addConsoleText("Type a number, please");
            // Reset the message points
            DataSend.resetMessureStuff();
        } else {
            try{
                // Parsing does not depend on locale, so "2,5" fails into the catch below while
                // "2.5" gives 2.5.
                messureMax = Double.parseDouble(cfgMax);
                if (messureMax <= 0) {
                    logger.info("input meters <= 0");
                    JOptionPane.showMessageDialog(null,
                                                  "0 or less meters? Sure!",
                                                  "Nice try...",
                                                  JOptionPane.ERROR_MESSAGE);
                    
                    addConsoleText("0 or less meters? Try again...");
                    // Reset the message points
                    DataSend.resetMessureStuff();
                } else {
                
                    // Set before calculate, whose result is read back below through
                    // getMetersPerPixel.
                    DataSend.setDistanceInMeters(messureMax);
                    // Ok, now set the flag so that the server can start sending
                    isServerActivated = true;

                    // gives us the correct meters now
                    DataSend.calculate();

                    addConsoleText("You entered " + messureMax + ". Service now activated\n");
                    addConsoleText("Calculated: 1 Pixel has " + DataSend.getMetersPerPixel() + " meters");
                                        
                }
            } catch (NumberFormatException e) {
                logger.info("input meters is not a number");
                JOptionPane.showMessageDialog(null,
                                              "Don't you know what a number is?",
                                              "Nice try...",
                                              JOptionPane.ERROR_MESSAGE);
                
                addConsoleText("Type in a number. Try again!\n");
                // Reset the message points
                DataSend.resetMessureStuff();
            }
        }
    }

    /**
     * Wraps the panel holding the map in a scroll pane.
     */
    private JComponent buildMainScrollPane()
    {
        JScrollPane panel = new JScrollPane();
        panel.setViewportView(buildMainContentPane());
        return panel;
    }

    private JComponent buildMainContentPane()
    {

        JPanel panel = new JPanel(new BorderLayout());

        // Create the map to view
        MapImage = new MapJLabel();
        // Placeholder image; the click handler is attached only when a map loads.
        MapImage.setIcon(new ImageIcon("images/logo.png"));
        // FlowLayout replaces the BorderLayout passed above and keeps the label at its preferred
        // size, aligned left.
        panel.setLayout( new FlowLayout(FlowLayout.LEFT) );
        panel.add(MapImage);

        return panel;
    }

    /**
     * Builds and configures the root content pane
     * with its child components. Uses a border layout
     * to place the tool bar on top, the status bar at
     * the bottom and the split pane with the map and
     * the console in the center.
     */
    private JComponent buildContentPane()
    {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(buildToolBar(), BorderLayout.NORTH);
        panel.add(buildStatusBar(), BorderLayout.SOUTH);
        panel.add(buildSplitPane(), BorderLayout.CENTER);
        return panel;
    }


    private JComponent buildToolBar() {
        JToolBar toolBar = new JToolBar();
        toolBar.putClientProperty("jgoodies.headerStyle", Boolean.TRUE);

        // Same action as File > Load map.
        JButton buttonLoadMap = new JButton(new ImageIcon("images/new.gif"));
        buttonLoadMap.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt)
            {
                MenuFileActionPerformed();
            }
        });
        toolBar.add(buttonLoadMap);

        JButton buttonRefresh = new JButton(new ImageIcon("images/refresh.gif"));
        buttonRefresh.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt)
            {
                // Clears the scale and the points so the map can be calibrated again.
                resetMessurePoints();
            }
        });
        toolBar.add(buttonRefresh);
        
        JButton buttonAccessPoints = new JButton(new ImageIcon("images/ap.gif"));
        buttonAccessPoints.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt){
                setAccessPointMode();
            }
        });
        toolBar.add(buttonAccessPoints);

        JButton buttonWalk     = new JButton(new ImageIcon("images/walk.gif"));

        buttonWalk.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt)
            {
                setWalkMode();
            }
        });
        toolBar.add(buttonWalk);
        
        JButton buttonReset     = new JButton(new ImageIcon("images/reset.gif"));
        buttonReset.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt){

                // MapImage clears the access point status, and the map is redrawn at once.
                MapImage.resetAccessPointStatus();
                MapImage.update(MapImage.getGraphics());
            }
        });
        toolBar.add(buttonReset);
        
        return toolBar;
    }

    /**
     * Walk mode; the status text shows whether clicks will be sent.
     */
    private void setWalkMode()
    {
        mapMode = 0;
        if (isServerActivated) {
            statusText.setText(TEXTStatusSending);
        } else {
            statusText.setText(TEXTStatusNotSending);
        }
    }
    private void setAccessPointMode()
    {
        mapMode = 1;
        statusText.setText(TEXTStatusMarkAccessPoint);
    }

    private JComponent buildSplitPane()
    {
        JSplitPane splitPane = new JSplitPane(
                JSplitPane.VERTICAL_SPLIT,
                buildMainScrollPane(),
                createStrippedScrollPane(buildConsole()));

        // Gives 97% of any extra height to the map on top and 3% to the console below when the
        // window grows.
        splitPane.setResizeWeight(0.97);
        splitPane.setPreferredSize(new Dimension(100, 500));
        
        return splitPane;
    }

    private JComponent buildConsole()
    {
        JTextPane consoleTextArea = new JTextPane();

        consoleTextArea.setText("System started\n");
        // Console is the only target of addConsoleText, so this must run before the first message
        // is added.
        Console = consoleTextArea;

        return consoleTextArea;
    }


    private JScrollPane createStrippedScrollPane(Component c)
    {
        JScrollPane scrollPane= new JScrollPane(c);
        scrollPane.setBorder(null);
        return scrollPane;
    }

    private JComponent buildStatusBar()
    {
        JPanel leftPanel = new JPanel(new BorderLayout());
        leftPanel.add(createRightLabel(TEXTStatusNotSending));
        return leftPanel;
    }

    private JComponent createRightLabel(String text)
    {
        JLabel label = new JLabel();
        label.setText(text);
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        label.setBorder(new EmptyBorder(3, 3, 3, 3));
        // Side effect: the new label becomes statusText, which the mode and sending methods update
        // later.
        statusText = label;

        return label;
    }

    public void addConsoleText(String text)
    {
        // Rebuilds the whole text on each call, so the cost grows with the console length. No
        // newline is added, so a caller that omits one continues the previous line.
        Console.setText("" + Console.getText() + text);
    }

    private void buildServerSending(int x,int y)
    {
        // Hands the click position to DataSend as the message and marks the status as sending.
        DataSend.setMessage(x,y);
        statusText.setText(TEXTStatusSending);
        addConsoleText("Server is sending: X="+x+" Y="+y+"\n");
    }

    public void resetMessurePoints()
    {
        // Turns off sending and clears DataSend's measure points. It is also called when a map is
        // loaded without a known scale.
        isServerActivated = false;
        DataSend.resetMessureStuff();
        addConsoleText("Messure Stuff reseted. Click in the map to set again!\n");
    }

    /**
     * Passes the text "stop" as the message through DataSend.
     */
    public void stopServerPerform()
    {
        //Indicate to the server to stop the server
        DataSend.setMessage("stop");
    }

    protected void finalize() throws Throwable
    {
        super.finalize();
    }
}
