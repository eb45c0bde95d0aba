package telteto.actions;

/**
 * Reads back the user's log, one entry a line, as User.writeToLog wrote it in this session.
 */
public class Log {
	public String getRecent() {
		User user = User.getSystemUser();
		return user == null ? "" : user.log.toString();
	}
}
