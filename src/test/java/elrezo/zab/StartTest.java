package elrezo.zab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {
	@BeforeClass
	public static void up() throws Exception {
		ZabServer.start();
	}

	@Test
	public void poolInitRefusesTodayAndPublishesNoPool() {
		assertFalse(zabConf.validLicense());
		assertNull(ZabServer.refused.getServletContext().getAttribute("elrezo.zab.ConnectionPool"));
	}

	@Test
	public void poolBuiltBehindTheCheckAnswersAQuery() throws Exception {
		JDBCpool pool = (JDBCpool) ZabServer.context.getServletContext().getAttribute("elrezo.zab.ConnectionPool");
		zabInfo zabinfo = new zabInfo();
		zabinfo.con = pool.getConnection();
		try {
			assertEquals("Test Ltd", zabinfo.getLookupValue("zbusiness.zorg(zid=" + ZabServer.zid + ")").toString());
		} finally {
			pool.releaseConnection(zabinfo.con);
		}
	}
}
