/*
 * Keeps a cookie-based session with the metrics web server. One constructor reads username,
 * password and URL from the .telteto file and the other takes them directly; both then call login,
 * which requests Login.action and stores the Set-Cookie header. sendMetric and getAllMetrics
 * append an action name to the stored URL and send that cookie back, so the URL must end where an
 * action name can follow, for example with a slash. Request failures after login are printed and
 * swallowed.
 */
package telteto;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServerConnection {
	private String configUsername = null;
	private String configPassword = null;
	private String configUrl = null;
	private String cookie = null;

	/**
	 * readConfig swallows its own errors, so a missing or unreadable file leaves the fields null
	 * and login then throws.
	 */
	public ServerConnection() throws Exception {
		this.readConfig();
		this.login();
		if (cookie == null)
			throw new Exception("Invalid username or password!");
	}

	public ServerConnection(String username, String password, String url) throws Exception {
		configUsername = username;
		configPassword = password;
		configUrl = url;
		this.login();
	}

	/**
	 * Values are URL-encoded and keys are not. For type "build" and data {time="3 s"}, the request
	 * becomes configUrl + "Record.action?type=build&time=3+s".
	 */
	public void sendMetric(String type, Map<String, String> data) {
        //Set up the connection string 
        //Type={Type}&{data}
        String connectionString = "type=" + type;
        
        for (Map.Entry<String, String> me : data.entrySet()) {
        	connectionString += "&" + me.getKey() + "=" + URLEncoder.encode(me.getValue(), StandardCharsets.UTF_8);
        }
        
        connectionString = configUrl + "Record.action?" + connectionString;
        
        try {
        	URL url = new URL(connectionString);
            URLConnection conn = url.openConnection();
            
            HttpURLConnection httpConn = (HttpURLConnection)conn;
            // Redirects are not followed, so the response code is read from the first response.
            httpConn.setInstanceFollowRedirects(false);
            httpConn.setRequestProperty("Cookie", cookie);
            
            // Reading the response code is what sends the request; the response body is never
            // read.
            httpConn.getResponseCode(); //Connect and send rest of connection string
        } catch (Exception e) {
            e.printStackTrace();
        } 
	}
	
	/**
	 * Returns null if the request or the parse fails.
	 */
	public Document getAllMetrics() {
		Document doc = null;
		String connectionString = configUrl + "MetricsXML.action";
		
		try {
			URL url = new URL(connectionString);
			URLConnection conn = url.openConnection();
	        
	        HttpURLConnection httpConn = (HttpURLConnection)conn;
	        httpConn.setInstanceFollowRedirects(false);
	        httpConn.setRequestProperty("Cookie", cookie);
	        
	        conn.connect();
	        
	        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// the document comes from the network, so external entities stay off
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.parse(conn.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return doc;
	}
	
	/**
	 * Credentials travel in the query string. A response without a Set-Cookie header throws, so
	 * after a successful return cookie is non-null.
	 */
	private void login() throws Exception {
		String connectionString = configUrl + "Login.action?username=" + URLEncoder.encode(configUsername, StandardCharsets.UTF_8)
				+ "&password=" + URLEncoder.encode(configPassword, StandardCharsets.UTF_8);
		
		URL url = new URL(connectionString);
        URLConnection conn = url.openConnection();
        
        HttpURLConnection httpConn = (HttpURLConnection)conn;
        httpConn.setInstanceFollowRedirects(false);
        
        conn.connect();
        
        // The header value is stored as received and later sent back unchanged as the Cookie
        // header.
        cookie = httpConn.getHeaderField("Set-Cookie");
        
        if(cookie == null)
        	throw new Exception("Invalid username/password.");
	}

	/**
	 * Expects the layout that LoginForm.writeConfig produces: a root element whose children are
	 * username, password and URL.
	 */
	private void readConfig() {
		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(new File(".telteto"));

			// normalize text representation
			doc.getDocumentElement().normalize();

			NodeList nl = doc.getDocumentElement().getChildNodes();

			for (int i = 0; i < nl.getLength(); i++) {
				Node n = nl.item(i);
				if (n.getNodeName() == "username")
					configUsername = n.getTextContent();
				else if (n.getNodeName() == "password")
					configPassword = n.getTextContent();
				else if (n.getNodeName() == "URL")
					configUrl = n.getTextContent();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Logs in with the saved configuration; any failure propagates out of main.
	 */
	public static void main(String[] args) throws Exception {
		new ServerConnection();
	}
}
