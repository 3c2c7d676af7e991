package org.renbevan.utility.io;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamWriter;

/**
 * Utility designed to produce one line per production of an XML element.
 */
public class XmlPrettyPrintHandler implements InvocationHandler {
  /**
   * The platform line separator, so output bytes differ between systems.
   */
  private static final String LINEFEED_CHAR = System.lineSeparator();

  private final XMLStreamWriter target;
  private final String indent;
  private final boolean breakOnAllEndElements;
  private int depth = 0; // How deep the writing has gone.
  /**
   * Keyed by depth. The value turns true once an element, empty element, comment or processing
   * instruction is written inside the element open at that depth.
   */
  private final Map<Integer, Boolean> hasChildElement = new HashMap<Integer, Boolean>(); // The
                                                                                         // boolean
                                                                                         // indicates
                                                                                         // whether
                                                                                         // the
                                                                                         // level
                                                                                         // has a
                                                                                         // child.
  private final Map<Integer, String> indentCache = new HashMap<Integer, String>();

  /**
   * An instance of the handler.
   * 
   * @param target XMLStreamWriter to be wrapped.
   */
  public XmlPrettyPrintHandler(XMLStreamWriter target, String indent, boolean breakOnAllEndElements) {
    super();
    this.target = target;
    this.indent = indent;
    this.breakOnAllEndElements = breakOnAllEndElements;
  }

  /**
   * Create a XMLStreamWriter proxy that intercepts writes and uses pretty printing with a default
   * "\t" (TAB) indent, and breaks on elements with children.
   * 
   * @param baseWriter Instance to be pretty printed.
   * @return The proxy instance.
   * @see #createProxy(XMLStreamWriter, String, boolean)
   */
  public static XMLStreamWriter createProxy(XMLStreamWriter baseWriter) {
    return createProxy(baseWriter, "\t", false);
  }

  /**
   * Create a XMLStreamWriter proxy that intercepts writes and uses pretty printing.
   * 
   * @param baseWriter Instance to be pretty printed.
   * @param indent What is used in relation to {@code depth} to increase indentation.
   * @param breakOnAllEndElements Whether to break on every end element, not just those with
   *                              children.
   * @return The proxy instance.
   */
  public static XMLStreamWriter createProxy(XMLStreamWriter baseWriter, String indent,
                                            boolean breakOnAllEndElements) {
    // The proxy implements only XMLStreamWriter, so it can be cast to nothing else.
    return (XMLStreamWriter) Proxy.newProxyInstance(XMLStreamWriter.class.getClassLoader(),
        new Class[] { XMLStreamWriter.class }, new XmlPrettyPrintHandler(baseWriter, indent,
            breakOnAllEndElements));
  }

  /**
   * Intercepts writes to enable pretty printing based on different writes.
   */
  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    String methodName = method.getName();

    if ("writeStartElement".equals(methodName)) {
      // depth - 1 is the level of the element still open around the new one.
      if (depth > 0) { // Flags the parent that it has a child element.
        hasChildElement.put(depth - 1, true);
      }
      // Clears any flag left by an earlier sibling at this level.
      hasChildElement.put(depth, false);
      // Line break and indent go out before the delegated call. At depth 2 with "\t" that is a
      // line separator plus two tabs.
      target.writeCharacters(LINEFEED_CHAR);
      target.writeCharacters(getIndentation(depth));
      depth++;

    } else if ("writeEndElement".equals(methodName)) {
      // Decrement first so the lookup hits the closing element's own level.
      depth--;
      // Unless every end element breaks, a text-only element closes on its own line, e.g.
      // <a>x</a>.
      if (breakOnAllEndElements || hasChildElement.get(depth)) {
        target.writeCharacters(LINEFEED_CHAR);
        target.writeCharacters(getIndentation(depth));
      }

    } else if ("writeEmptyElement".equals(methodName) || "writeComment".equals(methodName)
        || "writeProcessingInstruction".equals(methodName)) {
      if (depth > 0) { // Flags the parent that it has a child element.
        hasChildElement.put(depth - 1, true);
      }
      target.writeCharacters(LINEFEED_CHAR);
      target.writeCharacters(getIndentation(depth));
    }

    // Every method, write or not, reaches the target after any added whitespace, and its result
    // and exceptions come back as the target gives them.
    try {
      return method.invoke(target, args);
    } catch (InvocationTargetException e) {
      throw e.getCause();
    }
  }

  /**
   * Builds the indentation for the given depth, caching it per depth.
   */
  private String getIndentation(int depth) {
    if (!indentCache.containsKey(depth)) {
      // The capacity is only a hint; the length is depth times the indent length.
      StringBuilder sb = new StringBuilder(depth);
      int remaining = depth;
      while (remaining-- > 0) {
        sb.append(indent);
      }
      indentCache.put(depth, sb.toString());
    }
    return indentCache.get(depth);
  }

}
