package org.renbevan.core.element.other;

import org.renbevan.core.context.XTContext;
import org.renbevan.core.element.base.AbstractProcessingElement;
import org.renbevan.core.exception.XTProcessingException;
import org.renbevan.utility.common.IdentifierUtility;

/**
 * A <code>XTContextProvider</code> returns the held context when
 * processed.  This is essentially the {@link NoOperation}, but it
 * will always have no predecessors, and will carry context.
 *
 */
public class XTContextProvider extends AbstractProcessingElement {
	private static final long serialVersionUID = 1L;
	
	private final static String TYPE = "Other-ContextProvider";
	
	public XTContextProvider(XTContext context){
		super(IdentifierUtility.generateRandomIdentifier(), TYPE);
		// Zero predecessors makes this a source element, so its context comes only from the
		// constructor argument.
		setMaxPredecessors(0);
		setContext(context);
	}

	/**
	 * Overrides process itself, not just processElement, so the inherited process logic never runs
	 * for this element.
	 */
	@Override
	public void process() throws XTProcessingException {
		//No process.
	}

	@Override
	protected void processElement() throws XTProcessingException {
		//No process.
	}	
}
