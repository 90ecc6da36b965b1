/*
 * Sets up log4j to write DEBUG and higher to SmartHajj/ZenriRel.log on external storage, one
 * "time^logger^message" line per entry, with org.apache loggers held to ERROR.
 */
package com.zenrirel;

import android.os.Environment;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;

import org.apache.log4j.Level;

public class ConfigureLog4J {
	
	public static void configure() {
		
		try {
			LogConfigurator logConfigurator = new LogConfigurator();
			
			logConfigurator.setFileName(Environment.getExternalStorageDirectory() + File.separator + "SmartHajj" + File.separator + "ZenriRel.log");
			logConfigurator.setRootLevel(Level.DEBUG);
			logConfigurator.setFilePattern("%d{yyyy-MM-dd HH:mm:ss.SSS/z}^%c{2}^%m%n");
			// The file is capped at 1024 * 1024 * 5 = 5,242,880 bytes; any setup exception is
			// printed, not thrown.
			logConfigurator.setMaxFileSize(1024 * 1024 * 5);
			logConfigurator.setImmediateFlush(true);
			logConfigurator.setLevel("org.apache", Level.ERROR);
			logConfigurator.configure();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
