/*
 * One test feeds breakpoint and launch events straight to aBreakListener and aLaunchListener.
 * Mocked markers, resources and managers stand behind those events, and the test then reads the
 * resulting log back through Log.
 */
package telteto.actions;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.junit.jupiter.api.Test;

class DebugLogTest {
	@Test
	void listenersWriteTheUsersLogAndLogReadsItBack() throws Exception {
		// bPlug registers the listeners with the platform's managers, which only a workbench has
		bPlug bp = mock(bPlug.class);
		// A new User becomes the system user, so Log.getRecent reads this user's log.
		bp.user = new User(null);
		IBreakpoint breakpoint = mock(IBreakpoint.class);
		IMarker marker = mock(IMarker.class);
		IResource file = mock(IResource.class);
		when(breakpoint.getMarker()).thenReturn(marker);
		when(marker.exists()).thenReturn(true);
		// The 12 here shows up as "line number 12" in the expected log.
		when(marker.getAttribute(IMarker.LINE_NUMBER)).thenReturn(12);
		when(marker.getResource()).thenReturn(file);
		when(file.getFullPath()).thenReturn(new Path("/Project/src/Main.java"));
		ILaunch launch = mock(ILaunch.class);
		// The launch reports no debug targets.
		when(launch.getDebugTargets()).thenReturn(new IDebugTarget[0]);

		IBreakpointManager breakpoints = mock(IBreakpointManager.class);
		aBreakListener breakListener = new aBreakListener(bp, breakpoints);
		breakListener.breakpointAdded(breakpoint);
		breakListener.breakpointRemoved(breakpoint, null);
		// a breakpoint in a deleted file is reported after its marker is gone
		when(marker.exists()).thenReturn(false);
		// Once the marker is gone, reading its line throws. The expected log then gives the line
		// as "unknown" but still names the file.
		when(marker.getAttribute(IMarker.LINE_NUMBER)).thenThrow(new CoreException(Status.error("Marker id 1 not found.")));
		breakListener.breakpointRemoved(breakpoint, null);
		ILaunchManager launches = mock(ILaunchManager.class);
		aLaunchListener launchListener = new aLaunchListener(bp, launches);
		launchListener.launchAdded(launch);
		launchListener.launchRemoved(launch);

		assertEquals("Added breakPoint on line number 12 of file /Project/src/Main.java\n"
				+ "Removed breakPoint on line number 12 of file /Project/src/Main.java\n"
				+ "Removed breakPoint on line number unknown of file /Project/src/Main.java\n"
				+ "Debug Start:\nDebug Finished:\n", new Log().getRecent());
		// Across the three breakpoint events, the manager is asked twice to delete the breakpoint
		// along with its marker.
		verify(breakpoints, times(2)).removeBreakpoint(breakpoint, true);
		verify(launches).removeLaunch(launch);
	}
}
