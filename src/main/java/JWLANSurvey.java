/*
 * Starts log4j's basic console setup and connects the GUI to a GPSServer on port 2947 through one
 * shared DataSend. The main thread then keeps calling sendData and copying the server's console
 * output into the window.
 */
import gui.GUI;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

import server.DataSend;
import server.GPSServer;

public class JWLANSurvey
{
    private static Logger logger = Logger.getLogger(JWLANSurvey.class);

    public static void main(String[] args)
    {
        int running = 1;
        BasicConfigurator.configure();
        logger.info("started");

        // This one instance is the only link between the window and the server.
        DataSend messureValue = new DataSend();

        GUI GUIobject      =new GUI(messureValue);
		
        // create the GPS server
        GPSServer objectGpsServer = new GPSServer(2947,messureValue);
        while(running == 1) {
          objectGpsServer.sendData();
          GUIobject.addConsoleText(objectGpsServer.getConsoleOutput());
        }

        // System error handling.
        try {
            objectGpsServer.getSocket().close();
            GUIobject.addConsoleText("Server halted - ");

        } catch (Exception e){
           GUIobject.addConsoleText("Couldn't stop server" );

        }
    }
}
