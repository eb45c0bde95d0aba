/*
 * Tests for the login path against the stub metrics server, started once for the class with two
 * accounts. Each test first calls answer to queue a timer that fills in and submits the next login
 * form, then calls User.login, which opens that form. The tests share the stub, the static system
 * user and the remembered-login file .telteto. Within the first test, each step depends on the
 * login the step before it remembered.
 */
package telteto;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import java.io.File;
import java.util.Arrays;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

import stubs.MetricsServer;
import telteto.actions.User;

class LoginTest {
	private static MetricsServer server;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets the system pick a free port, which server.url then carries. Bob's password
		// holds & and =, which would split a raw query string.
		server = new MetricsServer(0, "alice:secret", "bob:p&ss=word");
		new File(".telteto").delete(); // left behind by a run that failed half-way
		// the plug-in starts as OSGi starts it, from a bundle whose root holds images/logo.jpg
		Bundle bundle = mock(Bundle.class);
		// The mocked bundle's root resolves to the test classpath root.
		when(bundle.getEntry("/")).thenReturn(Activator.class.getResource("/"));
		BundleContext context = mock(BundleContext.class);
		when(context.getBundle()).thenReturn(bundle);
		new Activator().start(context);
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	@Test
	void loginFormFindsTheServerRemembersTheLoginAndConnects() throws Exception {
		// found is filled when the form has been answered, so it is read only after User.login
		// returns.
		String[][] found = answer(form -> {
			text(form, 0).setText("alice");
			text(form, 1).setText("secret");
			((Combo) controls(form, Combo.class)[0]).select(0);
			click(button(form, "Remember Password"));
			click(button(form, "OK"));
		});
		assertTrue(User.login().hasServer());
		// Discovery is expected to have listed exactly the stub's URL.
		assertArrayEquals(new String[] { server.url }, found[0]);
		// With the remembered login, main is expected to connect without asking.
		ServerConnection.main(new String[0]);

		answer(form -> {
			assertEquals("alice", text(form, 0).getText());
			assertEquals(server.url, ((Combo) controls(form, Combo.class)[0]).getText());
			text(form, 1).setText("wrong");
			click(button(form, "OK"));
		});
		assertFalse(User.login().hasServer());
		// After the failed login, the remembered login no longer connects.
		Exception refused = assertThrows(Exception.class, () -> ServerConnection.main(new String[0]));
		assertEquals("Invalid username/password.", refused.getMessage());

		answer(form -> {
			assertTrue(button(form, "Remember Password").getSelection());
			click(button(form, "Remember Password"));
			text(form, 1).setText("secret");
			click(button(form, "OK"));
		});
		assertTrue(User.login().hasServer());
		assertFalse(new File(".telteto").exists());
		new ServerConnection("bob", "p&ss=word", server.url); // refused unless the password is encoded
	}

	@Test
	void cancelLeavesTheUserWithNoServer() {
		answer(form -> click(button(form, "Cancel")));
		assertFalse(User.login().hasServer());
		assertFalse(User.getSystemUser().hasServer());
	}

	// Answers the next login form from its own event loop, once its Server list has an entry or
	// after two seconds; returns the list as it was then.
	private static String[][] answer(Consumer<Shell> answer) {
		Display display = Display.getDefault();
		String[][] found = new String[1][];
		// The timer re-arms every 100 ms while the list is empty, up to 20 times, which is about 2
		// seconds. The newest shell is taken to be the form.
		display.timerExec(100, new Runnable() {
		int waited = 0;

		public void run() {
			Shell form = display.getShells()[display.getShells().length - 1];
			Combo servers = (Combo) controls(form, Combo.class)[0];
			if (servers.getItemCount() == 0 && waited++ < 20) {
				display.timerExec(100, this);
				return;
			}
			found[0] = servers.getItems();
			answer.accept(form);
		}
		});
		return found;
	}

	private static Control[] controls(Shell form, Class<?> type) {
		// Only direct children of the shell are searched, in order, so index 0 of Text is the
		// username and 1 is the password.
		return Arrays.stream(form.getChildren()).filter(type::isInstance).toArray(Control[]::new);
	}

	private static Text text(Shell form, int index) {
		return (Text) controls(form, Text.class)[index];
	}

	private static Button button(Shell form, String label) {
		return (Button) Arrays.stream(controls(form, Button.class)).filter(b -> ((Button) b).getText().equals(label)).findFirst().get();
	}

	private static void click(Button button) {
		// notifyListeners only sends the event, so a check button's state is flipped by hand
		// first.
		if ((button.getStyle() & SWT.CHECK) != 0)
		button.setSelection(!button.getSelection());
		button.notifyListeners(SWT.Selection, new Event());
	}
}
