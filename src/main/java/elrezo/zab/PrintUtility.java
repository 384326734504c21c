package elrezo.zab;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * Finds a printer by name among the print services the machine offers.
 */
public class PrintUtility {

	/**
	 * The service whose name matches printerName, or its last "\" part (a share such as
	 * \\host\printer); the default service when none matches.
	 */
	public static PrintService findPrintService(String printerName) {
		String shortName = printerName.substring(printerName.lastIndexOf('\\') + 1);
		PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
		for (int i = 0; i < services.length; i++) {
			String name = services[i].getName();
			if (name.equalsIgnoreCase(printerName) || name.equalsIgnoreCase(shortName))
				return services[i];
		}
		return PrintServiceLookup.lookupDefaultPrintService();
	}
}
