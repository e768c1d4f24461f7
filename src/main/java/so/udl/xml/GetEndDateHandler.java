package so.udl.xml;

/**
 * Reads the subscription reply: res, end_date and remain.
 */
public class GetEndDateHandler extends BuyProductHandler {

	public GetEndDateHandler() {
		super("res", "end_date", "remain");
	}
}
