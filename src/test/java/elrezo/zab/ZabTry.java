package elrezo.zab;

/**
 * Runs the test server for a person to try the jobs in a browser, behind the licence and
 * activation checks as the tests are: see README.
 */
public class ZabTry {
	public static void main(String[] args) throws Exception {
		ZabServer.start();
		String url = "http://127.0.0.1:" + Integer.getInteger("zab.test.port", 0) + "/zab/";
		System.out.println("Log in: " + url + "testlogin?command=Log+In&email=" + ZabServer.EMAIL + "&password="
			+ ZabServer.PASSWORD + "&id=" + ZabServer.zid + "   then: " + url + "login?id=" + ZabServer.zid);
		Thread.currentThread().join();
	}
}
