package org.renbevan.utility.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads a template and applies handlers to translate tokens in the template.
 * <p>
 * A basic usage of this class would look similar to:
 * 
 * <pre>
 * {@code
 * TemplateWriter writer = new TemplateWriter( inputTemplate, outputWriter, tokenPrefix, tokenSuffix)
 * writer.addHandler( handler);
 * writer.applyTemplate();
 * }
 * </pre>
 * 
 * </p>
 * <p>
 * Handlers that are added to a writer will be examined in the order they were added.
 * </p>
 */
public class TemplateWriter {

  /** Logger for this class. */
  private static final Logger logger = LoggerFactory.getLogger(TemplateWriter.class);

  public static final String DEFAULT_TEMPLATE_PREFIX = "@@T:";
  public static final String DEFAULT_TEMPLATE_SUFFIX = ":T@@";

  private BufferedReader reader;
  private BufferedWriter writer;
  private String prefix;
  private String suffix;

  private List<TemplateHandler> handlers;

  private int lineCount;
  private int tokenCount;
  private int handledTokenCount;

  /**
   * The default prefix of {@link TemplateWriter#DEFAULT_TEMPLATE_PREFIX TemplateWriter#
   * DEFAULT_TEMPLATE_PREFIX} and postfix of {@link TemplateWriter#DEFAULT_TEMPLATE_SUFFIX
   * TemplateWriter#DEFAULT_TEMPLATE_SUFFIX} will be used for template identification.
   * 
   * @param reader Template
   * @param writer Location to write output
   */
  public TemplateWriter(BufferedReader reader, BufferedWriter writer) {
    this(reader, writer, DEFAULT_TEMPLATE_PREFIX, DEFAULT_TEMPLATE_SUFFIX);
  }

  /**
   * @param reader Template
   * @param writer Location to write output
   * @param prefix Start indicator for available templates.
   * @param suffix End indicator for available templates.
   */
  public TemplateWriter(BufferedReader reader, BufferedWriter writer, String prefix, String suffix) {
    setReader(reader);
    setWriter(writer);
    setPrefix(prefix);
    setSuffix(suffix);
    this.handlers = new ArrayList<TemplateHandler>();
    // Counters start at zero here; applyTemplate never resets them, so repeated runs accumulate
    // until resetCounters is called.
    resetCounters();
  }

  /**
   * Resets the {@link #countLines() lines},
   * {@link #countTokens() found tokens}, and {@link #countTokensHandled() handled tokens} counters
   * to 0.
   */
  public void resetCounters() {
    this.lineCount = 0;
    this.tokenCount = 0;
    this.handledTokenCount = 0;
  }

  /**
   * The number of lines written during the most recent or current {@link #applyTemplate()
   * transcribing} operation.
   * 
   * @return Number of lines written.
   */
  public int countLines() {
    return this.lineCount;
  }

  /**
   * The number of tokens examined during the most recent or current {@link #applyTemplate()
   * transcribing} operation.
   * <p>
   * Keep in mind that this count also indicates the total number of tokens found.
   * </p>
   * 
   * @return Number of tokens examined.
   */
  public int countTokens() {
    return this.tokenCount;
  }

  /**
   * The number of tokens handled during the most recent or current {@link #applyTemplate()
   * transcribing} operation.
   * <p>
   * A token will be considered 'handled' if at least one handler returns {@code true} when
   * examined, that is,
   * {@link org.renbevan.utility.io.TemplateHandler#handlesToken(String)}.
   * </p>
   * 
   * @return Number
   */
  public int countTokensHandled() {
    return this.handledTokenCount;
  }

  public BufferedReader getReader() {
    return reader;
  }

  public void setReader(BufferedReader reader) {
    this.reader = reader;
  }

  public Writer getWriter() {
    return writer;
  }

  public void setWriter(BufferedWriter writer) {
    this.writer = writer;
  }

  public String getPrefix() {
    return prefix;
  }

  public void setPrefix(String prefix) {
    this.prefix = prefix;
  }

  public String getSuffix() {
    return suffix;
  }

  public void setSuffix(String suffix) {
    this.suffix = suffix;
  }

  /**
   * Adds a handler to those that are applied to template tokens.
   * 
   * @param handler Handler to be applied to tokens.
   * @see org.renbevan.utility.io.TemplateHandler
   */
  public void addHandler(TemplateHandler handler) {
    // Duplicates are kept, and handlers are consulted in insertion order.
    this.handlers.add(handler);
  }

  /**
   * Removes a handler from the ordered application of handlers.
   * 
   * @param handler Handler to be removed.
   */
  public void removeHandler(TemplateHandler handler) {
    // List.remove(Object) drops only the first equal entry, so a handler added twice is still
    // consulted once.
    this.handlers.remove(handler);
  }

  /**
   * Transcribes from {@link #getReader()} to {@link #getWriter()} while attempting to pass tokens
   * to each {@link #addHandler(TemplateHandler) associated handler} in the order they were added.
   * <p>
   * Note: If {@link #getReader()}, or more specifically
   * {@link org.renbevan.utility.io.TemplateHandler#translateToken(String)
   * translateToken(String)}, consumes a token greater than one line, the current line will be
   * translated only in the portion read.
   * </p>
   */
  public void applyTemplate() {
    String currentLine = null;
    // Prefix and suffix are read as regex syntax, not literal text. The reluctant (.*?) keeps two
    // tokens on one line apart: "@@T:a:T@@ @@T:b:T@@" yields "a", then "b".
    String tokenRegex = getPrefix() + "(.*?)" + getSuffix();

    logger.info("Searching for Tokens with Regex [{}].", tokenRegex);

    Pattern templatePattern = Pattern.compile(tokenRegex);
    // One matcher is compiled once and reset for each line.
    Matcher tokenMatcher = templatePattern.matcher("");

    // Fetch each line from source, find and translate all tokens in the line, then write to output.
    try {
      while ((currentLine = getReader().readLine()) != null) {
        this.lineCount++;

        logger.debug(">Writing [{}].", currentLine);
        // The matcher scans the line as read, so edits to currentLine below do not change which
        // tokens are found.
        tokenMatcher.reset(currentLine);

        while_foundTemplate : while (tokenMatcher.find()) {
          this.tokenCount++;

          String tokenName = tokenMatcher.group(1);
          logger.debug(">>Found template [{}].", tokenName);

          // The first handler whose handlesToken returns true translates the token, and later
          // handlers are not asked. handledTokenCount rises at most once per token.
          for (TemplateHandler handler : this.handlers) {
            if (handler.handlesToken(tokenMatcher.group(1))) {
              this.handledTokenCount++;
              logger.debug(">>>Handler to translate template found.");
              // The found token's own text is replaced, so an unhandled token before it stays.
              // quoteReplacement keeps '$' and '\' in the translated text literal instead of
              // treating them as group references.
              currentLine = currentLine.replaceFirst(Pattern.quote(tokenMatcher.group()),
                  Matcher.quoteReplacement(handler.translateToken(tokenName)));
              continue while_foundTemplate; // Avoids loop running multiple times based on # of
                                            // handlers.
            }
          }
          // The token text stays in the line unchanged.
          logger.warn(">>>No handler found for template.  Continuing.");
        }
        // readLine strips line terminators, so every written line ends in "\n" whatever the source
        // used.
        getWriter().write(currentLine + "\n");
      }
      // The output is flushed once, after the last line, and is never closed. The caller owns both
      // streams.
      getWriter().flush();

    } catch (IOException e) {
      // An IOException is logged and rethrown unchecked. Output may be partly written, and the
      // counters keep the values reached.
      logger.error("Unable to write line [{}]. ", currentLine, e);
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Returns a String representation of performance described by {@link #countLines()}, and
   * {@link #countTokens()} and {@link #countTokensHandled()}.
   */
  public String getStatisticsReport() {
    return "Applied Template [" + countLines() + "] lines, [" + countTokensHandled() + "] of ["
        + countTokens() + "] tokens handled.";
  }
}
