package elrezo.zab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/**
 * pkiprocess: Sign writes the public key, the document and its DSA signature to the files the
 * code names (d:\publickey.txt, d:\data.txt, d:\signature.txt: on this machine files of those
 * names in the working folder); Verify checks the document against them.
 */
public class PkiTest {
	static final File DATA = new File("d:\\data.txt");

	@After
	public void removeFiles() {
		for (String n : new String[] {"publickey", "data", "signature"})
			new File("d:\\" + n + ".txt").delete();
	}

	static String sign(ZabServer.Client c) throws Exception {
		return c.post("login", "screen", "pkiprocess", "command", "Sign", "xstaff", "ST-01", "xname", "Rahim", "xnote", "Leave approved", "xrem", "Ten days");
	}

	@Test
	public void signedDocumentVerifies() throws Exception {
		ZabServer.Client c = ZabServer.login();
		sign(c);
		String text = "ID: ST-01,\nName: Rahim,\nDetail: Leave approved,\n\rRemarks: Ten days";
		assertEquals(text, new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8));
		assertTrue(new File("d:\\signature.txt").length() > 0);
		String page = c.post("login", "screen", "pkiprocess", "command", "Verify");
		assertTrue(page, page.contains("Document Verified Successfully"));
		assertTrue(page, page.contains("VALUE=\"" + text + "\""));
	}

	@Test
	public void tamperedDocumentFails() throws Exception {
		ZabServer.Client c = ZabServer.login();
		sign(c);
		Files.write(DATA.toPath(), Files.readString(DATA.toPath()).replace("Ten days", "Twenty days").getBytes(StandardCharsets.UTF_8));
		String page = c.post("login", "screen", "pkiprocess", "command", "Verify", "xnote", "Leave approved");
		assertTrue(page, page.contains("Document Verification Failed"));
		assertFalse(page, page.contains("Leave approved"));
	}
}
