/*
 * Shows an SWT login window, preloads saved credentials from the .telteto XML file and lists
 * servers that a background ServerFinder reports through addServer. The constructor builds the
 * window, starts the finder, then runs the event loop, so it returns only after the window closes.
 * Callers read getSuccess, getUsername, getPassword and getServer after that. OK copies the field
 * values, then writes or deletes the config file according to the remember flag. Both OK and
 * Cancel stop the finder before closing.
 */
package telteto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LoginForm {
	/**
	 * Relative path, so it resolves against the process working directory. ServerConnection reads
	 * the same file name.
	 */
	final String CONFIG_FILE = ".telteto";
	/**
	 * Written from other threads only through addServer, which hands the change to the UI thread.
	 */
	Combo comboServer; // so that ServerFinder can add servers
	ServerFinder serverFinder = null;
	
	// login info
	String username ="", password = "", server = "";
	/**
	 * Mirrors the checkbox. The selection listener flips it, and loading saved values sets it
	 * directly, because setSelection does not raise a selection event.
	 */
	boolean remember = false;
	
	/**
	 * Set to true only by the OK handler, so Cancel or closing the window leaves it false.
	 */
	boolean success = false;
	
	public LoginForm() throws MalformedURLException {
		final Display display = Display.getDefault();
		final Shell shell = new Shell(display);
		shell.setText("ARTIST Metrics - Login");

		GridLayout layout = new GridLayout();
		// Four columns: each form row is spacer, caption, input, spacer. The canvas and the
		// checkbox span all four columns, and the bottom row is spacer, OK, Cancel, spacer.
		layout.numColumns = 4;
		layout.marginTop = 0;
		layout.marginLeft = 0;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		layout.marginWidth = 0;
		shell.setLayout(layout);
		shell.setSize(400, 300);
		Rectangle bounds = display.getBounds();
		// Centres the initial 400x300 size. On a 1920x1080 display this gives x = (1920-400)/2 =
		// 760 and y = (1080-300)/2 = 390.
		shell.setLocation((bounds.width - 400) / 2, (bounds.height - 300) / 2);
		
		// The logo is resolved relative to the plug-in bundle's root entry, which is reached
		// through Activator.
		ImageDescriptor id = ImageDescriptor.createFromURL(new URL(Activator.getDefault().getBundle().getEntry("/"), "images/logo.jpg"));
		final Image fullImage = id.createImage();

		// graphic
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalSpan = 4;
		gridData.minimumWidth = 500;
		gridData.minimumHeight = 100;
		// With NO_REDRAW_RESIZE, a resize repaints only newly exposed areas. The logo is drawn
		// unscaled at the top-left corner.
		Canvas canvas = new Canvas(shell, SWT.NO_REDRAW_RESIZE);
		canvas.setLayoutData(gridData);
		canvas.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				e.gc.drawImage(fullImage, 0, 0);
			}
		});

		// controls
		GridData labelData = new GridData();
		labelData.grabExcessHorizontalSpace = true;
		labelData.horizontalAlignment = SWT.LEFT;
		labelData.minimumWidth = 30;
		labelData.verticalAlignment = SWT.BOTTOM;
		
		GridData spacingLabelData = new GridData();
		spacingLabelData.minimumHeight = 50;
		spacingLabelData.horizontalAlignment = GridData.FILL;
		spacingLabelData.grabExcessHorizontalSpace = true;
		
		GridData controlData = new GridData();
		controlData.grabExcessHorizontalSpace = true;
		controlData.horizontalAlignment = SWT.LEFT;
		controlData.minimumWidth = 300;
		controlData.minimumHeight = 30;
		controlData.verticalAlignment = SWT.BOTTOM;

		// Leading spacer of the username row; the trailing spacer sits after the text field.
		Label tmplabel = new Label(shell, SWT.FILL);
		tmplabel.setLayoutData(labelData);

		Label un_label = new Label(shell, SWT.FILL);
		un_label.setText("Username:");

		final Text txt_username = new Text(shell, SWT.SINGLE | SWT.BORDER);
		txt_username.setLayoutData(controlData);

		tmplabel = new Label(shell, SWT.FILL);	// spacing
		tmplabel.setLayoutData(labelData);
		tmplabel = new Label(shell, SWT.FILL);
		tmplabel.setLayoutData(labelData);
		
		Label pa_label = new Label(shell, SWT.FILL);
		pa_label.setText("Password:");

		final Text txt_password = new Text(shell, SWT.SINGLE | SWT.BORDER
				| SWT.PASSWORD);
		txt_password.setLayoutData(controlData);

		tmplabel = new Label(shell, SWT.FILL);	// spacing
		tmplabel.setLayoutData(labelData);
		tmplabel = new Label(shell, SWT.FILL);
		tmplabel.setLayoutData(labelData);
		
		Label server_label = new Label(shell, SWT.FILL);
		server_label.setText("Server:");

		comboServer = new Combo(shell, SWT.DROP_DOWN | SWT.FILL);
		comboServer.setLayoutData(controlData);

		tmplabel = new Label(shell, SWT.FILL);		// spacing
		tmplabel.setLayoutData(labelData);

		GridData checkData = new GridData();
		checkData.grabExcessHorizontalSpace = true;
		checkData.horizontalAlignment = SWT.CENTER;
		checkData.horizontalSpan = 4;
		final Button btn_remember = new Button(shell, SWT.CHECK);
		btn_remember.setText("Remember Password");
		btn_remember.setLayoutData(checkData);
		
		btn_remember.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent event) {
			}

			public void widgetSelected(SelectionEvent event) {
				// Flips the flag instead of reading the checkbox, so this relies on remember and
				// the checkbox starting in step.
				remember = !remember;
			}
		});

		labelData.minimumWidth = 30;
		tmplabel = new Label(shell, SWT.FILL);	// spacing
		tmplabel.setLayoutData(labelData);
		
		GridData bottomButtonData = new GridData();
		bottomButtonData.grabExcessHorizontalSpace = true;
		bottomButtonData.horizontalAlignment = SWT.RIGHT;
		bottomButtonData.horizontalIndent = 5;
		bottomButtonData.widthHint = 80;

		Button ok = new Button(shell, SWT.DEFAULT);
		ok.setText("OK");
		ok.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent event) {
			}

			public void widgetSelected(SelectionEvent event) {
				// Stops discovery before the window closes, so the finder stops posting servers to
				// the combo.
				if (serverFinder != null) {
					serverFinder.stop();
				}
				success = true;
				username = txt_username.getText();
				password = txt_password.getText();
				server = comboServer.getText();
				// An unchecked box removes any previously saved file, so saved credentials
				// disappear on the next login that does not ask to remember them.
				if (getRemember()) {
					// write config file
					writeConfig();
				} else {
					// delete config file
					deleteConfig();
				}
				shell.close();
			}
		});
		ok.setLayoutData(bottomButtonData);

		// Cancel leaves success false, but username, password and server may still hold values
		// that readConfig loaded earlier.
		Button cancel = new Button(shell, SWT.CANCEL);
		cancel.setText("Cancel");
		cancel.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent event) {
			}

			public void widgetSelected(SelectionEvent event) {
				if (serverFinder != null) {
					serverFinder.stop();
				}
				shell.close();
			}
		});
		cancel.setLayoutData(bottomButtonData);

		labelData = new GridData();
		labelData.horizontalAlignment = SWT.RIGHT;
		labelData.minimumWidth = 30;
		labelData.verticalAlignment = SWT.BOTTOM;
		tmplabel = new Label(shell, SWT.FILL);	// spacing
		tmplabel.setLayoutData(labelData);
		
		shell.pack();
		shell.open();

		// create and begin finding servers
		serverFinder = new ServerFinder(this);
		serverFinder.start();

		// Runs after the finder starts. If no config file exists, the fields stay empty strings.
		readConfig();
		txt_username.setText(username);
		txt_password.setText(password);
		comboServer.setText(server);
		// Any restored non-empty value checks the box. remember is set by hand because
		// setSelection raises no selection event for the listener above.
		if (!txt_username.getText().equals("") || !txt_password.getText().equals("") || !comboServer.getText().equals("")) {
			remember = true;
			btn_remember.setSelection(true);
		}
		
		// Blocks here until OK, Cancel or the window's close box disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	/**
	 * Replaces the whole file with an XML declaration and a configuration root that has username,
	 * password and URL children. An IOException is printed and not rethrown.
	 */
	private void writeConfig() {
		try {
			File file = new File(CONFIG_FILE);
			if (file.exists())
				file.delete();

			FileOutputStream fos = new FileOutputStream(file);
			fos.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n".getBytes());
			fos.write("<configuration>".getBytes());
			fos.write(("<username>" + escapeXml(username) + "</username>").getBytes(StandardCharsets.UTF_8));
			fos.write(("<password>" + escapeXml(password) + "</password>").getBytes(StandardCharsets.UTF_8));
			fos.write(("<URL>" + escapeXml(server) + "</URL>").getBytes(StandardCharsets.UTF_8));
			fos.write("</configuration>".getBytes());
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// keeps markup characters in values from breaking the config file
	private static String escapeXml(String value) {
		if (value == null)
			return null;
		// & is replaced first so the ampersands added by the later replacements are not escaped
		// again. For example, "a<b&c" becomes "a&lt;b&amp;c".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * File.delete reports failure by returning false, and that result is ignored, so a missing
	 * file is not an error.
	 */
	private void deleteConfig() {
		File f = new File(CONFIG_FILE);
		f.delete();
	}

	public boolean getRemember() {
		return remember;
	}

	/**
	 * Returns quietly when the file is absent. It walks only the direct children of the root
	 * element, comparing node names with username, password and URL. Parse errors are printed and
	 * leave the fields unchanged.
	 */
	private void readConfig() {
		File file = new File(CONFIG_FILE);
		try {
			if (!file.exists())
				return;

			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(file);

			// normalize text representation
			doc.getDocumentElement().normalize();

			NodeList nl = doc.getDocumentElement().getChildNodes();

			for (int i = 0; i < nl.getLength(); i++) {
				Node n = nl.item(i);
				if (n.getNodeName() == "username") {
					username = n.getTextContent();
				} else if (n.getNodeName() == "password") {
					password = n.getTextContent();
				} else if (n.getNodeName() == "URL") {
					server = n.getTextContent();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean getSuccess() {
		return success;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getServer() {
		return server;
	}
	
	/**
	 * Called from the ServerFinder thread. asyncExec moves the combo update onto the UI thread.
	 * The isDisposed check covers a window that closed before the queued runnable ran.
	 */
	public void addServer(final String svr) {
		// passes server to text control
		Display display = Display.getDefault();
		display.asyncExec(new Runnable() {
			public void run() {
				if (!comboServer.isDisposed())
					comboServer.add(svr);
			}
		});
	}
}
