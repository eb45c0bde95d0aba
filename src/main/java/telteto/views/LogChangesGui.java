package telteto.views;

import telteto.actions.Log;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

/**
 * Read-only view of recent log entries, with Refresh and Clear stacked at the bottom right.
 */
public class LogChangesGui extends ViewPart {
	private Button refresh;
	private Text Textlog;
	private Button clear;
	public LogChangesGui() {
		
	}
	
	public void createPartControl(Composite parent) {
		
	FormLayout layout = new FormLayout();//Basic layout
	parent.setLayout(layout);//Layout for next view (Left right etc...)
	FormData data; //association data for Widget
	
	refresh = new Button(parent, SWT.PUSH);
	refresh.addSelectionListener(new SelectionAdapter() {
	public void widgetSelected(SelectionEvent event) {
		Textlog.setText(""); //clear text box
		// Each refresh builds a new Log and replaces the whole box with getRecent(), so nothing
		// accumulates across refreshes.
		Log log = new Log(); //grabs the log
		Textlog.append(log.getRecent()); //adds it to textbox
		}
	});
	refresh.setText("Refresh");
	data = new FormData();
	data.width = 70;
	data.right = new FormAttachment(100, 0);
	data.bottom = new FormAttachment(100, 0);
	refresh.setLayoutData(data);
	
	clear = new Button(parent, SWT.PUSH);
	clear.addSelectionListener(new SelectionAdapter() {
	public void widgetSelected(SelectionEvent event) {
		Textlog.setText("");
		}
	});
	clear.setText("Clear");
	data = new FormData();
	data.width = 70;
	data.right = new FormAttachment(100, 0);
	// Clear sits directly above Refresh. Both are 70 px wide and pinned to the right edge.
	data.bottom = new FormAttachment(refresh, 0);
	clear.setLayoutData(data);
	
	
	//General Text box
	Textlog = new Text ( parent , SWT.H_SCROLL | SWT.V_SCROLL);//sets up text location
	// Only the user is kept from editing; refresh and printText still append.
	Textlog.setEditable(false);//disallows editing
	
	//Sets sizing and placement for text
	data = new FormData(); // association data
	data.left = new FormAttachment(0);
	data.right = new FormAttachment(refresh);
	data.bottom = new FormAttachment(100);
	data.top = new FormAttachment(0);
	Textlog.setLayoutData(data);	
	}
	public void setFocus(){
		
	}
	/**
	 * Appends one line. Textlog is null until createPartControl has run.
	 */
	public void printText(String toPrint) {
		Textlog.append(toPrint + "\n");
	}
}
