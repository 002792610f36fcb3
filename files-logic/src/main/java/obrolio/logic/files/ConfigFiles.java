/*
 * Holds one process-wide reader for the XML settings file named by CONFIG_FILES and exposes four
 * settings by their node paths. initInstance must run exactly once and before any getInstance; a
 * second initInstance, a getInstance before it, or a ConfigMismatchException while loading each
 * end the process with exit code -1.
 */
package obrolio.logic.files;

import obrolio.common.config.XMLConfigFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigFiles extends XMLConfigFile {
	
	public static final String CONFIG_FILES = "ConfigDatum.xml";
	
	// paths
	public static final String FILES_PATH = "/obrolio/files/path";
	public static final String OPTION_MD5_PATH = "/obrolio/files/option/md5";
	public static final String OPTION_ZIP_PATH = "/obrolio/files/option/zip";
	public static final String OPTION_LANG = "/obrolio/files/option/language";
	
	
	// constructors
	
	private static ConfigFiles theInstance = null;
	
	private ConfigFiles () throws ConfigMismatchException {
		super(CONFIG_FILES);
	}
	
	static final private Logger logger = LoggerFactory.getLogger(ConfigFiles.class)
;	
	public static ConfigFiles initInstance () {
		
		if ( theInstance == null )
			try {
				theInstance = new ConfigFiles(); 
			} catch (ConfigMismatchException ex) {
				logger.error("", ex);
				System.exit(-1);
			} 
		else {
			
			System.err.println("Already have called ConfigFiles initInstance");
			System.exit(-1);
		}
			
		return theInstance;
	}

	public static ConfigFiles getInstance () {
		
		if ( theInstance == null ) {
			System.err.println("Need to call ConfigFiles initInstance");
			System.exit(-1);
		}
		return theInstance;
	}
	
	// Utilities
	public String getBasePath() {
		return getNodeValue(FILES_PATH);
	}

	public boolean getMd5Enabled() {
		// Boolean.parseBoolean gives true only for "true" in any letter case, so any other text,
		// or null, turns the option off.
		return Boolean.parseBoolean(getNodeValue(OPTION_MD5_PATH));
	}

	public boolean getZipEnabled() {
		return Boolean.parseBoolean(getNodeValue(OPTION_ZIP_PATH));
	}
	
	public String getLanguage() {
		return getNodeValue(OPTION_LANG);
	}
}
