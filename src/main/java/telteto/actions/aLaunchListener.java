/*
 * Writes the start and end of debug launches to the user's log; bPlug registers it with the launch
 * manager, which calls these methods, and launchChanged does nothing.
 */
package telteto.actions;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchListener;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IDebugTarget;

class aLaunchListener implements ILaunchListener{
	public ILaunchManager ILM;
	private bPlug bp;

	public aLaunchListener(bPlug bp, ILaunchManager ILM) {
		this.bp = bp;
		this.ILM = ILM;
	}
	
	public void launchAdded(ILaunch launch) {
		try {
			// If addLaunch throws, the start entry is skipped and the error goes to the console.
			ILM.addLaunch(launch);
			bp.user.writeToLog("Debug Start:");
		}
		catch(Exception e) {
			System.out.println("Error!!!!");
			System.out.println("In addLaunch: " + e.getMessage());
		}
	}

	public void launchChanged(ILaunch launch) { }

	public void launchRemoved(ILaunch launch) {
		try {
			IDebugTarget[] ibt = launch.getDebugTargets();
			for (int i = 0; i < ibt.length; i++) {
				System.out.println(ibt[i].getName());
			}
			// The finish entry is written before removeLaunch, so a failure there still leaves it
			// in the log.
			bp.user.writeToLog("Debug Finished:");
			ILM.removeLaunch(launch);
		}
		catch (Exception e) {
			System.out.println("Error!!!!");
			System.out.println("In removeLaunch: " + e.getMessage());
		}
	}
}
