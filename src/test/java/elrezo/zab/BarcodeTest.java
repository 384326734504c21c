/*
 * Runs the insertbarcodeimage screen's commands and checks the xbarcode columns they fill, reading
 * them straight from the database through ZabServer.db. Some commands insert for a single key;
 * others cover a range or a whole table. The Folder command copies image files named after items.
 * The image helper reads the first column of a query and, when bytes are there, decodes them with
 * ImageIO and checks their height.
 */
package elrezo.zab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.imageio.ImageIO;

import org.junit.Test;

/** insertbarcodeimage: Code128 PNGs made with barcode4j and stored in the xbarcode columns. */
public class BarcodeTest {
	/** The stored image, checked to be a PNG of a barcode; null when none. */
	static byte[] image(Connection db, String sql) throws Exception {
		ResultSet rs = db.createStatement().executeQuery(sql);
		// Null comes back both for no row and for a null column, so assertNull covers either case.
		if (!rs.next() || rs.getBytes(1) == null)
			return null;
		byte[] b = rs.getBytes(1);
		// ImageIO.read returns null for bytes it cannot decode, so a non-image fails here. The
		// height must be 8 × 2048 / 25.4 ≈ 645 pixels, within 2.
		assertEquals(8 * 2048 / 25.4, ImageIO.read(new ByteArrayInputStream(b)).getHeight(), 2);
		return b;
	}

	@Test
	public void singleInsertsForItemReturnNoteAndPosOrder() throws Exception {
		ZabServer.Client c = ZabServer.login();
		int zid = ZabServer.zid;
		try (Connection db = ZabServer.db(); Statement st = db.createStatement()) {
			// The zid and fixed keys are built into the statement text, and these rows start with
			// no barcode.
			st.executeUpdate("insert into caitem(zid,xitem) values(" + zid + ",'IT-0001')");
			st.executeUpdate("insert into opcrnheader(zid,xcrnnum) values(" + zid + ",'CRN-0001')");
			st.executeUpdate("insert into opdoheader(zid,xdornum) values(" + zid + ",'DO-0001')");
			c.post("login", "screen", "insertbarcodeimage", "command", "Item", "xitem", "IT-0001");
			c.post("login", "screen", "insertbarcodeimage", "command", "Crn", "xcrnnum", "CRN-0001");
			c.post("login", "screen", "insertbarcodeimage", "command", "Pos", "xdornum", "DO-0001");
			assertNotNull(image(db, "select xbarcode from caitem where xitem='IT-0001'"));
			assertNotNull(image(db, "select xbarcode from opcrnheader where xcrnnum='CRN-0001'"));
			assertNotNull(image(db, "select xbarcode from opdoheader where xdornum='DO-0001'"));
			// The barcode folder holds no files after the three inserts. list() returns null when
			// the folder is absent, so the folder must exist.
			assertEquals(0, new File(zabConf.barcodeDirPath).list().length);
		}
	}

	@Test
	public void multipleInsertsForItemsLabelsAndSerials() throws Exception {
		ZabServer.Client c = ZabServer.login();
		int zid = ZabServer.zid;
		try (Connection db = ZabServer.db(); Statement st = db.createStatement()) {
			st.executeUpdate("insert into caitem(zid,xitem) values(" + zid + ",'IT-0101'),(" + zid + ",'IT-0102'),(" + zid + ",'IT-0200')");
			st.executeUpdate("insert into caitem(zid,xitem,xbarcode) values(" + zid + ",'IT-0103','\\x01')");
			st.executeUpdate("insert into cabarcodeprintdetail(zid,xbarprintno,xrow,xbarcodenum,xpricerow) values(" + zid
				+ ",'BP-0001',1,'8900001',1),(" + zid + ",'BP-0001',2,'8900002',0)");
			st.executeUpdate("insert into imserialmgn(zid,xserialnum) values(" + zid + ",'SN-0001'),(" + zid + ",'SN-0002')");
			// The range IT-0101 to IT-0199 takes IT-0101 to IT-0103 but not IT-0200.
			c.post("login", "screen", "insertbarcodeimage", "command", "Items", "xfitem", "IT-0101", "xtitem", "IT-0199");
			c.post("login", "screen", "insertbarcodeimage", "command", "Labels", "xfbarprintno", "BP-0001", "xtbarprintno", "BP-0001");
			c.post("login", "screen", "insertbarcodeimage", "command", "Serials");
			assertNotNull(image(db, "select xbarcode from caitem where xitem='IT-0101'"));
			assertNotNull(image(db, "select xbarcode from caitem where xitem='IT-0102'"));
			// IT-0200 lies outside the range and stays null.
			assertNull(image(db, "select xbarcode from caitem where xitem='IT-0200'"));
			ResultSet rs = st.executeQuery("select xbarcode from caitem where xitem='IT-0103'");
			rs.next();
			// IT-0103 already held one byte, and the Items run leaves it as it was. The image
			// helper is not used here because that byte is no PNG.
			assertArrayEquals(new byte[] {1}, rs.getBytes(1));
			assertNotNull(image(db, "select xbarcode from cabarcodeprintdetail where xbarcodenum='8900001'"));
			// The label row with xpricerow 0 gets no image; the row with 1 does.
			assertNull(image(db, "select xbarcode from cabarcodeprintdetail where xbarcodenum='8900002'"));
			// Serials takes no range and fills both serial rows.
			assertNotNull(image(db, "select xbarcode from imserialmgn where xserialnum='SN-0001'"));
			assertNotNull(image(db, "select xbarcode from imserialmgn where xserialnum='SN-0002'"));
		}
	}

	@Test
	public void folderInsertStoresEachImageByItsName() throws Exception {
		ZabServer.Client c = ZabServer.login();
		int zid = ZabServer.zid;
		File dir = Files.createTempDirectory("barcodes").toFile();
		try (Connection db = ZabServer.db(); Statement st = db.createStatement()) {
			File file = new File(dir, "IT-0301.png");
			// A 40 × 10 PNG is far from the height that image checks, so the stored bytes are
			// compared directly instead.
			ImageIO.write(new BufferedImage(40, 10, BufferedImage.TYPE_BYTE_BINARY), "png", file);
			byte[] png = Files.readAllBytes(file.toPath());
			// imdef is emptied so that the one row inserted next alone sets xlocation for the
			// Folder command.
			st.executeUpdate("delete from imdef");
			st.executeUpdate("insert into imdef(zid,xlocation) values(" + zid + ",'" + dir.getPath() + "')");
			st.executeUpdate("insert into caitem(zid,xitem) values(" + zid + ",'IT-0301')");
			c.post("login", "screen", "insertbarcodeimage", "command", "Folder");
			ResultSet rs = st.executeQuery("select xbarcode from caitem where xitem='IT-0301'");
			rs.next();
			// The file is stored byte for byte under the item named by its file name.
			assertArrayEquals(png, rs.getBytes(1));
		} finally {
			// The files and the folder are removed even when an assertion fails.
			for (File f : dir.listFiles())
				f.delete();
			dir.delete();
		}
	}
}
