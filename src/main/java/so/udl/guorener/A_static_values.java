/*
 * Static fields shared across the app hold the login user and nick, a logout flag, network and
 * display-mode flags, and a reading mode. init() clears the login fields and logout, and show()
 * prints the three user strings to standard output.
 */
package so.udl.guorener;

public class A_static_values {
	public static String userId = "";
	public static String nick = "";
	public static String user = "";
	public static boolean logout = false;
	public static boolean hasNetwork = true;
	public static boolean currentMode = true; //默认是日间模式
	public static boolean changeMode = true;
	enum ReadMode{
		NIGHT_MODE,DAY_MODE,GREEN_MODE
	}
	public static ReadMode ReadingMode = ReadMode.DAY_MODE;
	
	public static void init(){
		userId = "";
		nick = "";
		user = "";
		logout = false;
	}
	public static void show(){
		System.out.println("userid:"+userId);
		System.out.println("nick:"+nick);
		System.out.println("user:"+user);
	}
}
