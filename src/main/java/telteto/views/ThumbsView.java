package telteto.views;

import telteto.actions.User;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Rating view for the active editor. Up sends 1 and Down sends 0, and the tally shows the share of
 * up votes.
 */
public class ThumbsView extends ViewPart {
	
	private Button up;
	private Button down;
	private Button refreshView;
	private Label classText;
	private Label voteText;
	private Label tallyText;
	private Label className;
	private Label tallyValue;
	private String classNameValue = "";

	public ThumbsView() {

	}

	// method to handle pressing of thumbs voting buttons
	public void buttonPressed(int value) {

		// check if user is connected to server
		User user = User.getSystemUser();
		if (user != null && user.hasServer()) {

			IEditorPart curEd = null;

			// get workbench page
			IWorkbench workbench = PlatformUI.getWorkbench();
			IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
			IWorkbenchPage activePage = window.getActivePage();

			// nullpointer exception guard
			if (activePage != null) {

				// get current editor
				if (activePage.getActiveEditor() != null)
					curEd = activePage.getActiveEditor();
				else
					return;

				// set class name value
				String name = curEd.getTitle();

				// data for metric
				Map<String, String> data = new HashMap<String, String>();
				data.put("class", name);
				// The rating goes as the string "1" or "0" under the metric "classrating", keyed
				// by the editor title rather than a class name.
				data.put("rating", value + "");

				// send metric to server
				user.sendMetric("classrating", data);

				// update tally
				tallyValue.setText(readTally());
				tallyValue.getParent().layout();

			}
		}
	}
	
	/**
	 * Returns the up-vote share as text. It returns "0" with no page or editor, and the connection
	 * message when there is no server.
	 */
	public String readTally(){

		IEditorPart curEd = null;

		// get workbench page
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		IWorkbenchPage activePage = window.getActivePage();

		// nullpointer exception guard
		if (activePage != null) {

			// get current editor
			if (activePage.getActiveEditor() != null)
				curEd = activePage.getActiveEditor();
			else
				return "0";

			// set class name value
			String name = curEd.getTitle();
			
			// check if user is connected to server
			User user = User.getSystemUser();
			if (user != null && user.hasServer()) {
				
				//Get XML node list of file
				NodeList list = user.getMetrics().getElementsByTagName("metric");
				int count = 0;
				int sum = 0;
				
				//Read through the XML to find relevant metrics, and determine the rating
				for (int i = 0; i < list.getLength(); i++) {
					Node next = list.item(i);// Retrieves event,timestamp and message
					// as one string
					String text = next.getTextContent();
					// Each field of a metric stands on a line of its own, so whole lines are compared
					List<String> fields = Arrays.asList(text.trim().split("\\s*\n\\s*"));
					if (fields.contains("classrating") && fields.contains(name)) {
						//If rating to current class is 1, increment the sum
						if (fields.contains("1")){
							sum++;
						}
					//Regardless of rating, increment the number of total ratings
					count++;
					}
				}
				// Staying at 0 with no matches yields "0.0" rather than the NaN that 0/0 in float
				// would give.
				float average = 0;
				if (count != 0) {
					average = (float) sum / count;
				}
				return average+"";
				}
			else {
				return "No connection to server.";
			}
		}
		// No active page gives "0", not "0.0".
		return "0";
	}

	public void createPartControl(Composite parent) {

		try {
			// get workbench page
			IWorkbench workbench = PlatformUI.getWorkbench();
			IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
			IWorkbenchPage activePage = window.getActivePage();

			// creating layout
			FormLayout layout = new FormLayout();// Basic layout
			parent.setLayout(layout);// Layout for next view (Left right etc...)

			FormData data = new FormData(); // association data for Widget

			// nullpointer & initialization guard
			if (activePage != null) {

				// get active editor from page if possible
				if (activePage.getActiveEditor() != null)
					classNameValue = activePage.getActiveEditor().getTitle();
			}

			// Class Label (Name Label)
			classText = new Label(parent, SWT.PUSH);
			classText.setText("Class/Method title:");

			// set label data
			data = new FormData();
			data.left = new FormAttachment(0, 0);
			data.top = new FormAttachment(0, 0);
			classText.setLayoutData(data);

			// vote label
			voteText = new Label(parent, SWT.PUSH);
			voteText.setText("Vote:");

			// set label data
			data = new FormData();
			// The vote label starts 15 px left of centre. The 60 px Up and Down buttons meet at
			// the centre line.
			data.left = new FormAttachment(50, -15);
			data.top = new FormAttachment(0, 0);
			voteText.setLayoutData(data);

			// tally label
			tallyText = new Label(parent, SWT.PUSH);
			tallyText.setText("Tally:");

			// set label data
			data = new FormData();
			data.right = new FormAttachment(100, -10);
			data.top = new FormAttachment(0, 0);
			tallyText.setLayoutData(data);

			// Class value
			className = new Label(parent, SWT.PUSH);
			className.setText(classNameValue);

			// Set data for label
			data = new FormData();
			data.left = new FormAttachment(0, 0);
			data.top = new FormAttachment(classText, 0);
			data.width = 150;
			className.setLayoutData(data);

			// Button for thumbs-up rating
			up = new Button(parent, SWT.PUSH);
			up.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					buttonPressed(1);
				}
			});
			up.setText("Up");
			data = new FormData();
			data.width = 60;
			data.right = new FormAttachment(50, 0);
			data.top = new FormAttachment(classText, 0);
			up.setLayoutData(data);

			// Button for thumbs-down rating
			down = new Button(parent, SWT.PUSH);
			down.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					buttonPressed(0);
				}
			});
			down.setText("Down");
			data = new FormData();
			data.width = 60;
			data.left = new FormAttachment(50, 0);
			data.top = new FormAttachment(classText, 0);
			down.setLayoutData(data);

			
			// refresh button
			refreshView = new Button(parent, SWT.PUSH);
			refreshView.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					// get workbench page
					IWorkbench workbench = PlatformUI.getWorkbench();
					IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
					IWorkbenchPage activePage = window.getActivePage();

					// set class name value
					if (activePage != null && activePage.getActiveEditor() != null)
						className.setText(activePage.getActiveEditor().getTitle());
					// tallyValue is created further down; the listener reads it only at click
					// time, after setup.
					tallyValue.setText(readTally());
					tallyValue.getParent().layout();
					}
			});
			
			// buttons related data
			refreshView.setText("Refresh");
			data = new FormData();
			data.width = 60;
			data.left = new FormAttachment(100, -60);
			// Pinned to the bottom-right corner: 60 px in from the right and 28 px up from the
			// bottom.
			data.top = new FormAttachment(100, -28);
			refreshView.setLayoutData(data);

			tallyValue = new Label(parent, SWT.PUSH);
			// The initial tally is computed during setup, so the same active-editor and server
			// checks apply here.
			tallyValue.setText(readTally());
			data = new FormData();
			data.right = new FormAttachment(100, -20);
			data.top = new FormAttachment(classText, 0);
			tallyValue.setLayoutData(data);
		}
		catch(Exception e) {
			// Any setup failure is only printed, which can leave the view partly built.
			e.printStackTrace();
		}
	}

	public void setFocus() {
		// not used
	}
}
