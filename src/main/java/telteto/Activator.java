package telteto;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

import telteto.actions.User;
import telteto.actions.bPlug;

/**
 * The plug-in's activator. plugin.xml also names it as the workbench's early startup, which opens
 * the login form on the UI thread and then starts bPlug for the user.
 */
public class Activator extends AbstractUIPlugin implements IStartup {
	private static Activator plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	public void earlyStartup() {
		Display.getDefault().asyncExec(() -> new bPlug(User.login()));
	}
}
