/*
 * Lets a file chooser show folders and any file ending in .xml, in any letter case.
 */
package utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ConfigFileFilter extends FileFilter {

	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".xml");
	}

	public String getDescription() {
		return "Settings files (*.xml)";
	}
}
