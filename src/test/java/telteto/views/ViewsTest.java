/*
 * Tests that build each view's controls on a new shell and press its buttons by label. In each
 * test, the User created last is the system user, and the views read that user's log or server.
 * The message and rating tests run the stub server on a free port and stop it in finally.
 */
package telteto.views;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

import stubs.MetricsServer;
import telteto.ServerConnection;
import telteto.actions.User;

class ViewsTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets its own shell, which is disposed
	 * afterwards.
	 */
	private final Shell shell = new Shell(Display.getDefault());

	@AfterEach
	void close() {
		shell.dispose();
	}

	@Test
	void logViewRefreshesFromTheUsersLogAndClears() {
		new User(null).writeToLog("Debug Start:");
		new LogChangesGui().createPartControl(shell);
		Text log = (Text) find(Text.class, null);
		click("Refresh");
		assertEquals("Debug Start:\n", log.getText());
		click("Clear");
		assertEquals("", log.getText());
	}

	@Test
	void messageViewSendsTheMessageToTheServer() throws Exception {
		MetricsServer server = new MetricsServer(0, "alice:secret");
		try {
			User user = new User(new ServerConnection("alice", "secret", server.url));
			new AnonymousMessageGui().createPartControl(shell);
			Text message = (Text) find(Text.class, null);
			// The status label is taken to be the shell's second child.
			Label status = (Label) shell.getChildren()[1];
			click("Send");
			assertEquals("Message is blank!", status.getText());

			// Both < and & must survive the query encoding and the stub's XML escaping.
			// getTextContent decodes them again, giving the type line and then the message line.
			message.setText("the <debugger> & I");
			click("Send");
			assertEquals("", message.getText());
			assertTrue(status.getText().startsWith("Message sent on "), status.getText());
			assertEquals("\n  anonymousmessage\n  the <debugger> & I\n",
					user.getMetrics().getElementsByTagName("metric").item(0).getTextContent());

			// This user has no server and becomes the system user, so Send reports no connection
			// and keeps the text.
			new User(null);
			message.setText("unsent");
			click("Send");
			assertEquals("No connection to server.", status.getText());
			assertEquals("unsent", message.getText());
		} finally {
			server.stop();
		}
	}

	@Test
	void ratingViewTalliesTheActiveEditorsVotesOnly() throws Exception {
		MetricsServer server = new MetricsServer(0, "alice:secret");
		// Deep stubs make every call in the chain on the next line return the same mock editor
		// that the view later asks for.
		try (MockedStatic<PlatformUI> workbench = mockStatic(PlatformUI.class, RETURNS_DEEP_STUBS)) {
			new User(new ServerConnection("alice", "secret", server.url));
			IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
			when(editor.getTitle()).thenReturn("OldMain.java");
			new ThumbsView().createPartControl(shell);
			click("Down");
			when(editor.getTitle()).thenReturn("Main.java");
			click("Up");
			// The Down vote went to OldMain.java, so only Main.java's single Up vote is tallied,
			// which reads 1.0.
			assertEquals("1.0", ((Label) shell.getChildren()[shell.getChildren().length - 1]).getText());
		} finally {
			server.stop();
		}
	}

	private Control find(Class<?> type, String label) {
		return Arrays.stream(shell.getChildren())
				.filter(c -> type.isInstance(c) && (label == null || label.equals(((Button) c).getText()))).findFirst().get();
	}

	private void click(String label) {
		find(Button.class, label).notifyListeners(SWT.Selection, new Event());
	}
}
