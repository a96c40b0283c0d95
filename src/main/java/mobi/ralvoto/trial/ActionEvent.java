package mobi.ralvoto.trial;

/**
 * A licence event handed to a LicenceHandler. message goes with the expiry event, alternateMessage
 * with the remind and notify events.
 */
public class ActionEvent {
	public String message;
	public String alternateMessage;
}
