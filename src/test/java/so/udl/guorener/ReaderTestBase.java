package so.udl.guorener;

import java.io.File;

import so.udl.tools.MyDatabase;
import stubserver.StubServer;

/** Shared by the subscription and offline reading tests: a registered user and an empty local DB. */
abstract class ReaderTestBase extends AppTestBase {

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
