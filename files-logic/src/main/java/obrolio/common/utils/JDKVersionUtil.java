package obrolio.common.utils;

public class JDKVersionUtil {

	/**
	 * Exits when the running Java is older than 1.major.0_update. Java 9 and later report the
	 * major version first ("17.0.15") and always pass a check for 8.
	 */
	public static void versionCheckOrExit(int major, int update) {
		String version = System.getProperty("java.version");
		String[] parts = version.split("[._\\-+]");
		int runningMajor = Integer.parseInt(parts[0]);
		int runningUpdate = 0;
		if (runningMajor == 1) {
			runningMajor = Integer.parseInt(parts[1]);
			runningUpdate = parts.length > 3 ? Integer.parseInt(parts[3]) : 0;
		}
		if (runningMajor < major || (runningMajor == major && runningUpdate < update)) {
			System.err.println("Java 1." + major + ".0_" + update + " or later is needed, running " + version);
			System.exit(-1);
		}
	}
}
