package obrolio.common.utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

import obrolio.common.config.XMLConfigFile;

public class SingleProcessUtil {

	private static FileLock lock;

	/**
	 * Locks a file named after the program in the config folder. A second running copy cannot
	 * take the lock, says so and exits; the first keeps it until it ends.
	 */
	public static void acquireOrExit(String name) {
		File lockFile = new File(XMLConfigFile.getConfigFolder(), name + ".lock");
		try {
			lockFile.getParentFile().mkdirs();
			lock = new RandomAccessFile(lockFile, "rw").getChannel().tryLock();
		} catch (IOException ex) {
			lock = null;
		}
		if (lock == null) {
			System.err.println(name + " is already running");
			System.exit(-1);
		}
	}
}
