/*
 * Reacts to expressions being added in the debug expression manager by printing the expression to
 * standard output and passing it to the manager held in IEM; changes and removals are ignored.
 */
package telteto.actions;

import org.eclipse.debug.core.IExpressionListener;
import org.eclipse.debug.core.IExpressionManager;
import org.eclipse.debug.core.model.IExpression;

class aExpressionListener implements IExpressionListener{
	
	public IExpressionManager IEM;
	private bPlug bp;

	//initialize expression listener
	public aExpressionListener(bPlug bp, IExpressionManager IEM) {
		this.bp = bp;
		this.IEM = IEM;
	}
	
	//add expression
	public void expressionAdded(IExpression expression) {
		System.out.println("testing");
		System.out.println(expression.toString());
		// Hands the expression to the manager that bPlug registered this listener with.
		IEM.addExpression(expression);
	}

	//change expression
	public void expressionChanged(IExpression expression) { }

	//expression removed
	public void expressionRemoved(IExpression expression) { }
}
