package so.udl.xml;

/**
 * Reads the login reply: res, user, userid and nick.
 */
public class LoginHandler extends BuyProductHandler {

	public LoginHandler() {
		super("res", "user", "userid", "nick");
	}
}
