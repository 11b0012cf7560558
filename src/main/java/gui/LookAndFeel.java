package gui;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.UIManager;

import org.apache.log4j.Logger;

/**
 *  Look and feel and window placement shared by the windows of the program.
 */
public class LookAndFeel
{
    private static Logger logger = Logger.getLogger(LookAndFeel.class);

    /**
     *  Sets the look and feel of the platform.
     */
    protected void configureUI()
    {
        // A failure here is only logged: the default Swing look stays and the window still opens.
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            logger.error("Can't set the look and feel: " + e.getMessage() + "\n");
        }
    }

    /**
     *  Centres the component on the screen.
     */
    protected void locateOnScreen(Component component)
    {
        Dimension screenSize = component.getToolkit().getScreenSize();
        Dimension size = component.getSize();
        // Half the leftover space on each side. A 640 x 480 window on a 1920 x 1080 screen goes to
        // (640, 300). A component larger than the screen gets negative coordinates.
        component.setLocation((screenSize.width - size.width) / 2,
                              (screenSize.height - size.height) / 2);
    }
}
