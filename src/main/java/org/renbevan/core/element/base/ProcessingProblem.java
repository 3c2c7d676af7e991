/*
 * Records one issue found while processing, with a severity, a message and an optional processor
 * label. The static helpers build a problem at one fixed severity, and the setters return this so
 * calls can be chained.
 */
package org.renbevan.core.element.base;

/**
 * Encapsulate information during processing of a processable element.
 * 
 */
public class ProcessingProblem {

	private ProcessingProblemSeverity severity;
	private String message;
	/**
	 * Neither the constructor nor the static helpers set this, so it stays null until setProcessor
	 * is called.
	 */
	private String processor;

	public static enum ProcessingProblemSeverity {
		ERROR, WARN, INFO
	}
	
	/**
	 * Shorthand for the constructor with ERROR severity; the processor is left null, and warn and
	 * info do the same at their own severities.
	 */
	public static ProcessingProblem error(String message){
		return new ProcessingProblem(ProcessingProblemSeverity.ERROR, message);
	}

	public static ProcessingProblem warn(String message){
		return new ProcessingProblem(ProcessingProblemSeverity.WARN, message);
	}

	public static ProcessingProblem info(String message){
		return new ProcessingProblem(ProcessingProblemSeverity.INFO, message);
	}

	public ProcessingProblem(ProcessingProblemSeverity processingProblemSeverity, String message) {
		this.severity = processingProblemSeverity;
		this.message = message;
	}

	public ProcessingProblemSeverity getSeverity() {
		return severity;
	}

	public ProcessingProblem setSeverity(ProcessingProblemSeverity processingProblemSeverity) {
		this.severity = processingProblemSeverity;
		return this;
	}

	public String getMessage() {
		return message;
	}

	public ProcessingProblem setMessage(String message) {
		this.message = message;
		return this;
	}

	public String getProcessor() {
		return processor;
	}

	public ProcessingProblem setProcessor(String processor) {
		this.processor = processor;
		return this;
	}

	@Override
	public String toString() {
		return "ProcessingProblem [severity=" + severity + ", message=" + message + ", processor=" + processor + "]";
	}

	
}
