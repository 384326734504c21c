package elrezo.zab;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/** A business of its own for the sales tests, its user logged in; every ? in SQL is its id. */
class OpBusiness {
	final int zid;
	final ZabServer.Client c;

	OpBusiness(String org) throws Exception {
		ZabServer.start();
		try (Connection con = ZabServer.db(); Statement st = con.createStatement()) {
			ResultSet rs = st.executeQuery("insert into zbusiness(zorg,xcat,xdformat,xdsep) values('" + org + "','Accounts','D','-') returning zid");
			rs.next();
			zid = rs.getInt(1);
		}
		sql("insert into xroles(zid,xrole,xaccess) values(?,'Admin','A')", "insert into xusers(zid,zemail,xpassword,zactive,xaccess,xdformat,xdsep,xwh,xrole)"
			+ " values(?,'" + ZabServer.EMAIL + "','" + ZabServer.PASSWORD + "','1','A','D','-','','Admin')");
		c = ZabServer.login(zid);
	}

	void sql(String... statements) throws Exception {
		try (Connection con = ZabServer.db()) {
			for (String s : statements)
				bind(con.prepareStatement(s)).executeUpdate();
		}
	}

	/** The first column of the first row, or null. */
	String val(String query) throws Exception {
		try (Connection con = ZabServer.db()) {
			ResultSet rs = bind(con.prepareStatement(query)).executeQuery();
			return rs.next() ? rs.getString(1) : null;
		}
	}

	PreparedStatement bind(PreparedStatement ps) throws Exception {
		for (int i = 1; i <= ps.getParameterMetaData().getParameterCount(); i++)
			ps.setInt(i, zid);
		return ps;
	}
}
