package so.udl.guorener;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import so.udl.tools.MyDatabase;
import stubserver.StubServer;

/** Shared by the subscription and offline reading tests: a registered user and an empty local DB. */
abstract class ReaderTestBase extends AppTestBase {

	/** Posts a form to the stand-in server, as test setup, and returns its reply. */
	static String post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/" + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Starts the server with user 1 registered and signed in, and the local DB empty, as at launch. */
	void startWithUser() throws Exception {
		server = StubServer.start();
		post("register", "name=a@b.cn&pass=p&nick=n");
		A_static_values.userId = "1";
		A_static_values.nick = "n";
		new File(MyDatabase.DB_PATH, MyDatabase.DB_NAME).delete();
		MyDatabase.getInstance().create_db();
	}
}
