package org.renbevan.utility.io;

/**
 * Handles token translation during {@link TemplateWriter#applyTemplate()} if passed to a writer's
 * {@link TemplateWriter#addHandler(TemplateHandler)} method.
 */
public interface TemplateHandler {
  /**
   * Should be called by the invoker prior to {@link #translateToken(String)} as an indication of
   * {@code TemplateHandler} can perform a particular translation operation.
   * <p>
   * Discussion on {@link #translateToken(String)} applies here as well.
   * </p>
   * 
   * @see #translateToken(String)
   */
  public boolean handlesToken(String token);

  /**
   * Should translate a token into a suitable replacement String.
   * <p>
   * What exactly those tokens entail are up to the implementing {@link TemplateWriter} class.
   * </p>
   * 
   * @see TemplateWriter
   */
  public String translateToken(String token);
}
