package telteto.actions;

import java.util.Map;

import org.w3c.dom.Document;

import telteto.LoginForm;
import telteto.ServerConnection;

/**
 * The user who logged in at start, with the connection to the metrics server (none after Cancel or
 * a failed login) and the log that the debug listeners write.
 */
public class User {
	private static User systemUser = null;
	private ServerConnection server;
	final StringBuffer log = new StringBuffer();

	public User(ServerConnection server) {
		this.server = server;
		systemUser = this;
	}

	// opens the login form and connects to the chosen server
	public static User login() {
		ServerConnection server = null;
		try {
			LoginForm form = new LoginForm();
			if (form.getSuccess())
				server = new ServerConnection(form.getUsername(), form.getPassword(), form.getServer());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new User(server);
	}

	public static User getSystemUser() {
		return systemUser;
	}

	public boolean hasServer() {
		return server != null;
	}

	public void sendMetric(String type, Map<String, String> data) {
		server.sendMetric(type, data);
	}

	public Document getMetrics() {
		return server.getAllMetrics();
	}

	public void writeToLog(String text) {
		log.append(text).append('\n');
	}
}
