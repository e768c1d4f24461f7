package so.udl.xml;

/**
 * Reads the register reply, which has the login reply's fields.
 */
public class RegisterHandler extends LoginHandler {
}
