/*
 * Builds pipeline elements and links them together. Each create method gives a new element a
 * random identifier from IdentifierUtility, links the given predecessor or predecessors through
 * addPredecessor, and applies that method's settings. Collectors take a source file and have no
 * predecessor, and generators take an output file as their data sink. A chain is built by passing
 * each returned element into the next create call. Apart from the shared instance handed out by
 * getInstance, the factory keeps no state.
 */
package org.renbevan.core.element;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.renbevan.core.element.base.ProcessingElement;
import org.renbevan.core.element.collector.SimpleContextCollector;
import org.renbevan.core.element.collector.XMLContextCollector;
import org.renbevan.core.element.filter.DefaultFilter;
import org.renbevan.core.element.filter.FilterOperation;
import org.renbevan.core.element.generator.SimpleContextGenerator;
import org.renbevan.core.element.generator.XMLContextGenerator;
import org.renbevan.core.element.merger.DefaultMerger;
import org.renbevan.core.element.transformer.GeometryCenterAndScaleTransformer;
import org.renbevan.core.element.transformer.RangeTransformer;
import org.renbevan.core.element.transformer.RebaseTransformer;
import org.renbevan.core.element.transformer.RegexTransformer;
import org.renbevan.core.element.transformer.StaticTransformer;
import org.renbevan.utility.common.IdentifierUtility;
import org.renbevan.utility.geometry.Point3D;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Convenience factory for creating {@link ProcessingElement} instances.
 * 
 */
public class ElementFactory {
	private static final Logger logger = LoggerFactory.getLogger(ElementFactory.class);
	/**
	 * Shared instance, created on the first getInstance call; it is protected, so code in the
	 * package or a subclass can also assign it directly.
	 */
	protected static ElementFactory factory;

	/**
	 * Creates the instance only while the field is null, so later calls return that same object.
	 */
	public static ElementFactory getInstance() {
		if (factory == null) {
			factory = new ElementFactory();
		}
		return factory;
	}

	/**
	 * The collector gets no predecessor, so the file is its only input. setDataSource is called
	 * after construction, so this succeeds only if the collector's setDataSource accepts a File.
	 */
	public SimpleContextCollector createSimpleCollector(File sourceFile) {
		logger.info("Created simple collector for source file [{}].", sourceFile);
		SimpleContextCollector collector = new SimpleContextCollector(IdentifierUtility.generateRandomIdentifier());
		collector.setDataSource(sourceFile);
		return collector;
	}

	/**
	 * Wired the same way as the simple collector, but builds the XML collector class.
	 */
	public XMLContextCollector createXMLCollector(File sourceFile) {
		logger.info("Created default XML collector for source file [{}].", sourceFile);
		XMLContextCollector collector = new XMLContextCollector(IdentifierUtility.generateRandomIdentifier());
		collector.setDataSource(sourceFile);
		return collector;
	}

	/**
	 * Arrays.asList wraps the varargs array and passes it to the list overload; calling with no
	 * arguments gives a merger with no predecessors.
	 */
	public DefaultMerger createDefaultMerger(ProcessingElement... predecessors) {
		return createDefaultMerger(Arrays.asList(predecessors));
	}

	/**
	 * Predecessors are added in list order, which sets their order in the merger's predecessor
	 * list. The boolean returned by addPredecessor is not checked, so a refused predecessor is
	 * dropped without an error. The log line still reports the full input size, e.g. 3 even if
	 * only 2 were linked.
	 */
	public DefaultMerger createDefaultMerger(List<? extends ProcessingElement> predecessors) {
		logger.info("Creating merger with [{}] source contexts.", predecessors.size());
		DefaultMerger merger = new DefaultMerger(IdentifierUtility.generateRandomIdentifier());
		for (ProcessingElement source : predecessors) {
			merger.addPredecessor(source);
		}
		return merger;
	}

	/**
	 * The property, operation and value are passed through the constructor; the filter's only link
	 * is the single predecessor added afterwards.
	 */
	public DefaultFilter createDefaultFilter(ProcessingElement predecessor, String filterProperty, FilterOperation filterOperation, Object filterValue) {
		DefaultFilter filter = new DefaultFilter(IdentifierUtility.generateRandomIdentifier(), filterProperty, filterOperation, filterValue);
		filter.addPredecessor(predecessor);
		return filter;
	}

	/**
	 * The rebase property is applied with a setter after the predecessor is linked, not through
	 * the constructor.
	 */
	public RebaseTransformer createRebaseTransformer(ProcessingElement predecessor, String rebaseProperty) {
		RebaseTransformer transformer = new RebaseTransformer(IdentifierUtility.generateRandomIdentifier());
		transformer.addPredecessor(predecessor);
		transformer.setRebaseProperty(rebaseProperty);
		return transformer;
	}

	public StaticTransformer createStaticTransformer(ProcessingElement predecessor, String transformProperty, Object transformValue) {
		StaticTransformer transformer = new StaticTransformer(IdentifierUtility.generateRandomIdentifier(), transformProperty, transformValue);
		transformer.addPredecessor(predecessor);
		return transformer;
	}

	/**
	 * The bounds are boxed Double values passed on unchanged, so a null bound reaches the
	 * transformer as null.
	 */
	public RangeTransformer createRangeTransformer(ProcessingElement predecessor, String transformProperty, Double lowerBound, Double upperBound) {
		RangeTransformer transformer = new RangeTransformer(IdentifierUtility.generateRandomIdentifier(), transformProperty, lowerBound, upperBound);
		transformer.addPredecessor(predecessor);
		return transformer;
	}

	public RegexTransformer createRegexTransformer(ProcessingElement predecessor, String transformProperty, String regex, String replacement) {
		RegexTransformer transformer = new RegexTransformer(IdentifierUtility.generateRandomIdentifier(), transformProperty, regex, replacement);
		transformer.addPredecessor(predecessor);
		return transformer;
	}

	/**
	 * Builds a GeometryCenterAndScaleTransformer and sets the center point and scaling through
	 * setters after linking the predecessor.
	 */
	public GeometryCenterAndScaleTransformer createVisualTransformer(ProcessingElement predecessor, Point3D centerPoint, Point3D scaling) {
		GeometryCenterAndScaleTransformer transformer = new GeometryCenterAndScaleTransformer(IdentifierUtility.generateRandomIdentifier());
		transformer.addPredecessor(predecessor);
		transformer.setCenterPoint(centerPoint);
		transformer.setScaling(scaling);
		return transformer;
	}

	/**
	 * A generator ends a chain: the predecessor supplies its data and the file becomes the data
	 * sink, so the generator's setDataSink must accept a File.
	 */
	public SimpleContextGenerator createSimpleGenerator(ProcessingElement predecessor, File outputFile) {
		SimpleContextGenerator generator = new SimpleContextGenerator(IdentifierUtility.generateRandomIdentifier());
		generator.addPredecessor(predecessor);
		generator.setDataSink(outputFile);
		return generator;
	}

	public XMLContextGenerator createXMLGenerator(ProcessingElement predecessor, File outputFile) {
		XMLContextGenerator generator = new XMLContextGenerator(IdentifierUtility.generateRandomIdentifier());
		generator.addPredecessor(predecessor);
		generator.setDataSink(outputFile);
		return generator;
	}

}
