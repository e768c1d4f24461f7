// Plain stand-in for the billing service, which can't be had here: no order is paid unless a
// test has called setPaid(true).
package billing;

public final class BillingService {
	private static volatile boolean paid = false;

	private BillingService() {
	}

	public static boolean pay(String order, String price) {
		return paid;
	}

	public static void setPaid(boolean paid) {
		BillingService.paid = paid;
	}
}
