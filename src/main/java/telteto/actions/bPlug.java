/*
 * Connects the debug plug-in's breakpoint, launch and expression managers to one listener each,
 * all sharing this object and its User for log writes. The managers sit in static fields, so each
 * new bPlug overwrites them and registers another set of listeners.
 */
package telteto.actions;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointListener;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.IExpressionListener;
import org.eclipse.debug.core.IExpressionManager;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchListener;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;

/**
 * For debugging
 *
 */
public class bPlug {
	public static IBreakpointManager IBM;
	public static ILaunchManager ILM;
	public static IExpressionManager IEM;
	/**
	 * The listeners read this through their bPlug reference each time they write a log entry.
	 */
	public User user;

	public bPlug(User user) {
		
		//set up user
		this.user = user;
		
		//set up break point listener
		IBM = DebugPlugin.getDefault().getBreakpointManager();
		IBreakpointListener listener = new aBreakListener(this, IBM); 
		IBM.addBreakpointListener(listener);
		
		//set up launch listener
		ILM = DebugPlugin.getDefault().getLaunchManager();
		ILaunchListener launch = new aLaunchListener(this, ILM);
		ILM.addLaunchListener(launch);
		
		//set up expression listener
		IEM = DebugPlugin.getDefault().getExpressionManager();
		IExpressionListener expr = new aExpressionListener(this, IEM);
		IEM.addExpressionListener(expr);
	}

	//print process labels of all launches
	public void printAllLaunch() {
		try {
			// Reads the static ILM, so a constructor must have run first; otherwise ILM is null
			// and the resulting exception is caught below.
			ILaunch[] IL = ILM.getLaunches();
			for (int i = 0; i < IL.length; i++) {
				//print process labels
				IProcess[] ip = IL[i].getProcesses();
				for (int j = 0; j < ip.length; j++) {
					System.out.println("process: " + ip[j].getLabel());
				}
			}
		}
		catch(Exception e) {
			System.out.println("Error!!!!");
			System.out.println("In printAllLaunch: " + e.getMessage());
		}
	}
}
