package org.renbevan.example;

import java.io.File;

import org.renbevan.core.element.base.ProcessingElement;
import org.renbevan.core.element.collector.CsvContextCollector;
import org.renbevan.core.element.collector.SimpleContextCollector;
import org.renbevan.core.element.collector.XMLContextCollector;
import org.renbevan.core.element.filter.DefaultFilter;
import org.renbevan.core.element.filter.FilterCriteriaFactory;
import org.renbevan.core.element.generator.CsvContextGenerator;
import org.renbevan.core.element.generator.SimpleContextGenerator;
import org.renbevan.core.element.generator.XMLContextGenerator;

/**
 * Collects a context from a file, keeps the entities a criteria accepts and writes the result.
 * Usage: input output [criteria], e.g. people.txt people.xml "age GREATER_THAN 18". The file
 * extensions .xml and .csv pick those formats; any other extension is the simple text format.
 */
public class ContextPipelineExample {

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("Usage: <input> <output> [criteria]");
			System.exit(1);
		}
		File input = new File(args[0]);
		File output = new File(args[1]);

		ProcessingElement collector;
		if (input.getName().endsWith(".xml")) {
			collector = new XMLContextCollector();
		} else if (input.getName().endsWith(".csv")) {
			collector = new CsvContextCollector();
		} else {
			collector = new SimpleContextCollector();
		}
		collector.setDataSource(input);

		ProcessingElement last = collector;
		if (args.length > 2) {
			DefaultFilter filter = new DefaultFilter();
			filter.setFilterCriteria(FilterCriteriaFactory.fromString(args[2]));
			filter.addPredecessor(last);
			last = filter;
		}

		ProcessingElement generator;
		if (output.getName().endsWith(".xml")) {
			generator = new XMLContextGenerator();
		} else if (output.getName().endsWith(".csv")) {
			generator = new CsvContextGenerator();
		} else {
			generator = new SimpleContextGenerator();
		}
		generator.addPredecessor(last);
		generator.setDataSink(output);
		generator.process();

		System.out.println("Wrote [" + generator.getContext().size() + "] entities to [" + output + "].");
	}
}
