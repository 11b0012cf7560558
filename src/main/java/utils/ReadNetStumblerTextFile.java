/*
 * Reads a text file line by line through a buffered reader, tracking open state and lines read;
 * call OpenFile before getLine, then CloseFile.
 */
package utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.apache.log4j.Logger;

public class ReadNetStumblerTextFile {
	private static Logger logger = Logger.getLogger(ReadNetStumblerTextFile.class);
	private int LastRowRead = 0;
	private File aFile;
	/**
	 * Set to 1 by a successful OpenFile and back to 0 by CloseFile.
	 */
	private int mOpen = 0;
	StringBuffer contents = new StringBuffer();
	BufferedReader input = null;
	
	public int isOpen() 
	{
		return(mOpen);
	}
	
    public int OpenFile(String fileName)
    {
    	// If the file is missing, only a stack trace is printed, mOpen stays 0, and 0 is still
    	// returned.
    	try {
			input = new BufferedReader( new FileReader(fileName) );
			mOpen = 1;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
    	return(0);
    }
    
    public void CloseFile()
    {
    	try {
			if (input != null)
			{
				input.close();			
				mOpen = 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}    	
    }
    public String getLine()
    {
    	String line = null;
		try {
			line = input.readLine();
			// At end of file readLine returns null, so the count is not incremented.
			if (line != null) LastRowRead++;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return(line);

    } 
}
