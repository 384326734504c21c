package fileprinter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.MultiDocPrintService;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintJobAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;

/**
 * Stand-in for printers, a device this machine lacks: a print service lookup that javax.print finds
 * through stubs/META-INF/services/javax.print.PrintServiceLookup (the build puts it in WEB-INF/classes).
 * The print folder is the system property zab.printer.folder, by default "printed" in the folder the
 * program runs from. It offers the printer "default", the default printer, and a printer for each folder
 * in the print folder, named as the folder. Each job a printer takes, a PDF or a plain text, is saved
 * as the next numbered file in the printer's folder: printed/default/1.pdf, printed/default/2.pdf ...
 */
public class FilePrinters extends PrintServiceLookup
{
	public static final String DEFAULT = "default";

	public static File folder()
	{
		return new File(System.getProperty("zab.printer.folder", "printed"));
	}

	public PrintService getDefaultPrintService()
	{
		return new Printer(DEFAULT);
	}

	public PrintService[] getPrintServices()
	{
		List<PrintService> printers = new ArrayList<PrintService>();
		printers.add(getDefaultPrintService());
		File[] folders = folder().listFiles(File::isDirectory);
		if (folders != null)
			for (File f : folders)
				if (!f.getName().equals(DEFAULT))
					printers.add(new Printer(f.getName()));
		return printers.toArray(new PrintService[0]);
	}

	/**
	 * The attributes argument is ignored, so every printer that takes the flavor is returned,
	 * although the PrintServiceLookup contract asks for services that also support the given
	 * attributes, and these printers support none.
	 */
	public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes)
	{
		List<PrintService> printers = new ArrayList<PrintService>();
		for (PrintService p : getPrintServices())
			if (flavor == null || p.isDocFlavorSupported(flavor))
				printers.add(p);
		return printers.toArray(new PrintService[0]);
	}

	public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes)
	{
		return new MultiDocPrintService[0];
	}

	static class Printer implements PrintService
	{
		static final DocFlavor[] FLAVORS = { DocFlavor.INPUT_STREAM.PDF, DocFlavor.INPUT_STREAM.TEXT_PLAIN_UTF_8 };
		final String name;

		Printer(String name)
		{
			this.name = name;
		}

		// saves the document as the next numbered file of the printer's folder
		void print(Doc doc) throws PrintException
		{
			File dir = new File(folder(), name);
			String extension = doc.getDocFlavor().equals(DocFlavor.INPUT_STREAM.PDF) ? ".pdf" : ".txt";
			try (InputStream in = (InputStream) doc.getPrintData())
			{
				synchronized (FilePrinters.class)
				{
					dir.mkdirs();
					int n = 1;
					while (new File(dir, n + extension).exists())
						n++;
					Files.copy(in, new File(dir, n + extension).toPath());
				}
			}
			catch (IOException e)
			{
				throw new PrintException("Printer " + name + " could not save the job in " + dir + ": " + e);
			}
		}

		public String getName() { return name; }
		public boolean isDocFlavorSupported(DocFlavor flavor) { return flavor.equals(FLAVORS[0]) || flavor.equals(FLAVORS[1]); }
		public DocFlavor[] getSupportedDocFlavors() { return FLAVORS.clone(); }
		public boolean equals(Object o) { return o instanceof Printer && ((Printer) o).name.equals(name); }
		public int hashCode() { return name.hashCode(); }
		public String toString() { return name; }

		public DocPrintJob createPrintJob()
		{
			final Printer printer = this;
			return new DocPrintJob()
			{
				// The request attributes, such as copies or media, are ignored: each call saves
				// exactly one file, whatever was asked for.
				public void print(Doc doc, PrintRequestAttributeSet attributes) throws PrintException { printer.print(doc); }
				public PrintService getPrintService() { return printer; }
				public PrintJobAttributeSet getAttributes() { return new HashPrintJobAttributeSet(); }
				// Listeners are accepted but never called, so no job events, such as job
				// completion, ever come from this printer, unlike a real print job that reports
				// them.
				public void addPrintJobListener(PrintJobListener listener) {}
				public void removePrintJobListener(PrintJobListener listener) {}
				public void addPrintJobAttributeListener(PrintJobAttributeListener listener, PrintJobAttributeSet attributes) {}
				public void removePrintJobAttributeListener(PrintJobAttributeListener listener) {}
			};
		}

		// a printer with no settings of its own
		public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener) {}
		public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener) {}
		public PrintServiceAttributeSet getAttributes() { return new HashPrintServiceAttributeSet(); }
		public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) { return null; }
		public Class<?>[] getSupportedAttributeCategories() { return new Class<?>[0]; }
		public boolean isAttributeCategorySupported(Class<? extends Attribute> category) { return false; }
		public Object getDefaultAttributeValue(Class<? extends Attribute> category) { return null; }
		public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor, AttributeSet attributes) { return null; }
		public boolean isAttributeValueSupported(Attribute attrval, DocFlavor flavor, AttributeSet attributes) { return false; }
		/**
		 * By the PrintService contract, null here means that every requested attribute is
		 * supported.
		 */
		public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) { return null; }
		public ServiceUIFactory getServiceUIFactory() { return null; }
	}
}
