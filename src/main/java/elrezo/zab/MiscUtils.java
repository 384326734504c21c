package elrezo.zab;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;

/**
  * This module contains various system-specific routines.
  */

public class MiscUtils
	implements Serializable {
    //  This class cannot be instantiated
	private MiscUtils(){}

	/**
	 * Read once when the class loads; all three lookups branch on it.
	 */
	static String os = System.getProperty("os.name");
	/**
	 * Shared by the three methods; each call sets it before reading command output.
	 */
	static String indexstring ="";
	
  /*
	 * getWhereAmI returns the baseboard serial number as reported
	 * by the operating system, or an empty string if it cannot be read.
	 */
	public static String getWhereAmI() {
		// Never null. A failed command or an IOException gives an empty or partial string.
		String result = "";

		try {
			String[][] commands = null;
			// Any OS name without "windows", "ubuntu" or "linux" falls back to the Windows
			// command.
			if(os.toLowerCase().indexOf("windows") >= 0){
				indexstring = "SerialNumber";
				commands = new String[][]{
					{"CMD", "/C", "WMIC BASEBOARD GET SerialNumber"}
				};
			} else if (os.toLowerCase().indexOf("ubuntu") >= 0 || os.toLowerCase().indexOf("linux") >= 0){
				indexstring = "baseboard-serial-number";
				commands = new String[][]{
					{"dmidecode", "-s", "baseboard-serial-number"}
				};
			} else {
				// Default for all other OSes is the Windows command.
				indexstring = "SerialNumber";
				commands = new String[][]{
					{"CMD", "/C", "WMIC BASEBOARD GET SerialNumber"}
				};
			}
			for(int i = 0; i < commands.length; i++) {
				String[] com = commands[i];
				Process process = Runtime.getRuntime().exec(com);

				// Closing the child's input tells it no input will come, so it does not wait for
				// any.
				process.getOutputStream().close();
				String s = null;
				BufferedReader reader = new BufferedReader(
						        				new InputStreamReader(process.getInputStream()));
				// readLine drops line ends, so the header and value lines run together.
				// "SerialNumber  " then "ABC123  " gives "SerialNumber  ABC123  ".
				while((s=reader.readLine()) != null){
					result += s;
				}
				// parse out and determine the index of the serial number
				int index = result.indexOf(indexstring);
				if(index >= 0){
					// Skips 12 characters from the start of the marker, the length of
					// "SerialNumber"; the example above becomes "ABC123" after trim. If the marker
					// is absent, the raw output is returned as read.
					result = result.substring(index+12, result.length());
					// remove any spaces (cosmetics mainly)
					result = result.trim();
				}

				// drain the error stream
				reader = new BufferedReader(
						new InputStreamReader(process.getErrorStream()));
				while((s=reader.readLine()) != null){
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

		/**
		 * Same steps as getWhereAmI, reading the processor id on Windows and the chassis serial
		 * under dmidecode.
		 */
		public static String getWhereAmIProcessed() {
		String result = "";

		try {
			String[][] commands = null;
			if(os.toLowerCase().indexOf("windows") >= 0){
				indexstring = "ProcessorId";
				commands = new String[][]{
					{"CMD", "/C", "WMIC CPU GET ProcessorId"}
				};
			} else if (os.toLowerCase().indexOf("ubuntu") >= 0 || os.toLowerCase().indexOf("linux") >= 0){
				indexstring = "chassis-serial-number";
				commands = new String[][]{
					{"dmidecode", "-s", "chassis-serial-number"}
				};
			} else {
				// Default for all other OSes is the Windows command.
				indexstring = "ProcessorId";
				commands = new String[][]{
					{"CMD", "/C", "WMIC CPU GET ProcessorId"}
				};
			}
			for(int i = 0; i < commands.length; i++) {
				String[] com = commands[i];
				Process process = Runtime.getRuntime().exec(com);

				process.getOutputStream().close();
				String s = null;
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(process.getInputStream()));
				while((s=reader.readLine()) != null){
					result += s;
				}
				// parse out and determine the index of the serial number
				int index = result.indexOf(indexstring);
				if(index >= 0){
					result = result.substring(index+12, result.length());
					// remove any spaces (cosmetics mainly)
					result = result.trim();
				}

				// drain the error stream
				reader = new BufferedReader(
						new InputStreamReader(process.getErrorStream()));
				while((s=reader.readLine()) != null){
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same steps again, reading the BIOS serial on Windows and the system serial under dmidecode.
	 */
	public static String getWhereAreUs() {
		String result = "";

		try {
			String[][] commands = null;
			if(os.toLowerCase().indexOf("windows") >= 0){
				indexstring = "SerialNumber";
				commands = new String[][]{
					{"CMD", "/C", "wmic bios get serialnumber"}
				};
			} else if (os.toLowerCase().indexOf("ubuntu") >= 0 || os.toLowerCase().indexOf("linux") >= 0){
				indexstring = "system-serial-number";
				commands = new String[][]{
					{"dmidecode", "-s", "system-serial-number"}
				};
			} else {
				// Default for all other OSes is the Windows command.
				indexstring = "SerialNumber";
				commands = new String[][]{
					{"CMD", "/C", "wmic bios get serialnumber"}
				};
			}
			for(int i = 0; i < commands.length; i++) {
				String[] com = commands[i];
				Process process = Runtime.getRuntime().exec(com);

				process.getOutputStream().close();
				String s = null;
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(process.getInputStream()));
				while((s=reader.readLine()) != null){
					result += s;
				}
				// parse out and determine the index of the serial number
				int index = result.indexOf(indexstring);
				if(index >= 0){
					result = result.substring(index+12, result.length());
					// remove any spaces (cosmetics mainly)
					result = result.trim();
				}

				// drain the error stream
				reader = new BufferedReader(
						new InputStreamReader(process.getErrorStream()));
				while((s=reader.readLine()) != null){
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The three serials in the order zabConf.get1..get3 keeps them: BIOS, baseboard, processor.
	 */
	public static String get1() {
		return getWhereAreUs();
	}

	public static String get2() {
		return getWhereAmI();
	}

	public static String get3() {
		return getWhereAmIProcessed();
	}
}
