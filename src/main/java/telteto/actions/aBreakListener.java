package telteto.actions;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.debug.core.IBreakpointListener;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.model.IBreakpoint;

// Breakpoint listener, listens for changes made to breakpoints while being debugged
class aBreakListener implements IBreakpointListener{
	
	/**
	 * The manager is public so the platform's breakpoint manager set here can be reached from
	 * outside the listener.
	 */
	public IBreakpointManager IBM;
	private bPlug bp;

	//initialize break listener
	public aBreakListener(bPlug bp, IBreakpointManager IBM) {
		this.bp = bp;
		this.IBM = IBM;
	}
	
	//add breakpoint
	public void breakpointAdded(IBreakpoint breakpoint) {
		try {
			// The reported breakpoint is handed back to the manager before logging. Any failure,
			// including a marker with no lineNumber attribute, is caught and only printed.
			IBM.addBreakpoint(breakpoint);
			IMarker IM = breakpoint.getMarker();
			bp.user.writeToLog("Added breakPoint on line number " + (IM.getAttribute("lineNumber")).toString() +
								" of file " + (IM.getResource().getFullPath()).toString());
		}
		catch(Exception e) {
			System.out.println("Error!!!!");
			System.out.println("In addBreakPoint: " + e.getMessage());
		}
	}

	//change breakpoint
	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) { }

	//breakpoint removed
	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
		try {
			IMarker IM = breakpoint.getMarker();
			// the marker of a breakpoint whose file was deleted is gone, and its line number with it
			bp.user.writeToLog("Removed breakPoint on line number " + (IM.exists() ? IM.getAttribute("lineNumber") : "unknown").toString() +
								" of file " + (IM.getResource().getFullPath()).toString());
			// The log line is written first, so a failure while logging skips the removal. The
			// true flag also deletes the marker.
			IBM.removeBreakpoint(breakpoint, true);
		}
		catch(Exception e) {
			System.out.println("Error!!!!");
			System.out.println("In removeBreakPoint: " + e.getMessage());
		}
	}
}
