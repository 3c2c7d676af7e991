package org.renbevan.core.context.decorations;

import org.renbevan.core.context.XTContext;

/**
 * Decorator interface for X'Talk decorators. 
 * Implementations delegate all Context API methods to the decorated context.
 * Inheritor classes of an implementation should override only the extended methods of the new context functionalities.
 */
public interface XTContextDecoration extends XTContext {

	/**
	 * Returns the decorated context object of this context decoration.
	 * @return the decorated context object
	 */
	public XTContext getDecoratedContext();	
	
	/**
	 * Sets the decorated context object of this context decoration.
	 * The previously decorated context object is replaced by the new given context object.
	 * 
	 * @param context	a context object to set into the context decorator
	 * @return 			the context decoration object maintaining the given context object
	 */
	public XTContextDecoration setDecoratedContext(XTContext context);
}
