package telteto.views;

import telteto.actions.User;

import java.util.Calendar;
import java.util.Collections;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

/**
 * Message view. Send records the text on the user's metrics server as an "anonymousmessage", then
 * clears the box and reports a timestamp.
 */
public class AnonymousMessageGui extends ViewPart {
	
	private Button send;
	private Text Textlog;
	private Label message;
	private Label sent;
	private Button clear;
	public AnonymousMessageGui() {
		
	}
	
	 public void createPartControl(Composite parent){
		//creating layout
		FormLayout layout = new FormLayout();//Basic layout
		parent.setLayout(layout);//Layout for next view (Left right etc...)
		FormData data; //association data for Widget
		
		message = new Label(parent, SWT.PUSH);
		message.setText("Enter your message here:");
		data = new FormData();
		data.width = 200;
		data.left = new FormAttachment(0, 0);
		data.top = new FormAttachment(0, 0);
		message.setLayoutData(data);
		
		// Created early but laid out after Send, because its layout data attaches to the Send
		// button.
		sent = new Label(parent, SWT.PUSH | SWT.WRAP);
		
		clear = new Button(parent, SWT.PUSH);
		clear.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent event) {
			// Textlog is assigned later in this method. The listener reads the field at click
			// time, so it is set by then.
			Textlog.setText("");
			}
		});
		clear.setText("Clear");
		data = new FormData();
		data.width = 120;
		// The right-hand column stacks Clear under the prompt label, Send under Clear, and the
		// status label under Send down to the bottom.
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(message);
		clear.setLayoutData(data);
		
		send = new Button(parent, SWT.PUSH);
		send.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent event) {
			// Only an empty string counts as blank, so whitespace-only text is treated as a
			// message.
			String text = Textlog.getText();
			User user = User.getSystemUser();
			// no message
			if (text.length() == 0)
				sent.setText("Message is blank!");
			else if (user == null || !user.hasServer())
				sent.setText("No connection to server.");
			else {
				user.sendMetric("anonymousmessage", Collections.singletonMap("text", text));
				Textlog.setText("");
				sent.setText("Message sent on " + 
					Calendar.getInstance().getTime());
			}
			}
		});
		send.setText("Send");
		data = new FormData();
		data.width = 120;
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(clear);
		send.setLayoutData(data);
		
		//placement of the sent status label
		data = new FormData();
		data.width = 120;
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(send);
		data.bottom = new FormAttachment(100, 0);
		sent.setLayoutData(data);
		
		//general text box
		Textlog = new Text(parent, SWT.H_SCROLL | SWT.V_SCROLL);//sets up text location
		Textlog.setEditable(true);//sets to allow editing
		
		//Sets sizing and placement for text
		data = new FormData(); // association data
		data.left = new FormAttachment(0);
		// The text box fills from the left edge to the button column, and from below the prompt to
		// the bottom.
		data.right = new FormAttachment(send);
		data.bottom = new FormAttachment(100);
		data.top = new FormAttachment(message);
		Textlog.setLayoutData(data);
		
	 }
	 
	 public void setFocus(){
		 //not used
	 }
}
