package org.renbevan.core.registry;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renbevan.core.element.base.AbstractProcessingElement;
import org.renbevan.core.element.base.ProcessingElement;
import org.renbevan.core.element.base.ProcessingElementType;
import org.renbevan.core.element.collector.SimpleContextCollector;
import org.renbevan.core.element.collector.XMLContextCollector;
import org.renbevan.core.element.filter.DefaultFilter;
import org.renbevan.core.element.filter.DefaultMask;
import org.renbevan.core.element.generator.SimpleContextGenerator;
import org.renbevan.core.element.generator.XMLContextGenerator;
import org.renbevan.core.element.merger.DefaultMerger;
import org.renbevan.core.element.merger.DifferenceMerger;
import org.renbevan.core.element.transformer.GeometryCenterAndScaleTransformer;
import org.renbevan.core.element.transformer.RangeTransformer;
import org.renbevan.core.element.transformer.RebaseTransformer;
import org.renbevan.core.element.transformer.RegexTransformer;
import org.renbevan.core.element.transformer.StaticTransformer;
import org.renbevan.utility.java.reflection.BlackScryUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/***************************************************************************************************
 * Acts as the repository for all element classes.  Allows elements to be added as a statically or
 * dynamically (after discovery through reflection).
 **************************************************************************************************/
public class ElementClassRegistry {

    private static final Logger logger = LoggerFactory.getLogger(ElementClassRegistry.class);
    private static ElementClassRegistry elementRepository;

    /**
     * Every ProcessingElementType gets a list in the constructor, so a lookup by a valid type
     * never returns null. Each list keeps registration order.
     */
    private final Map<ProcessingElementType, List<Class<? extends ProcessingElement>>> peClassesMap;

    /**
     * Creates an empty repository.
     */
    private ElementClassRegistry() {

        // Initialize some member data items.
        peClassesMap = new HashMap<ProcessingElementType, List<Class<? extends ProcessingElement>>>();
        // Prefilling every type lets registerElement call get(...).contains without a null check.
        for (ProcessingElementType peType : ProcessingElementType.values()) {
            peClassesMap.put(peType, new ArrayList<Class<? extends ProcessingElement>>());
        }
    }

    /**
     * Returns element repository (lazy loading).
     */
    public static ElementClassRegistry getInstance() {

        if (elementRepository == null) {
            elementRepository = new ElementClassRegistry();
        }
        return elementRepository;
    }

    /**
     * Initializes the repository instance with its elements.
     */
    public static void initialize(boolean autoCollect) {

        // The lists are never cleared, so repeated calls only add classes not already present for
        // a type.
        getInstance().initializeRepository(autoCollect);
    }

    /**
     * Initializes the repository with either statically registered elements or discovers
     * and automatically registers all elements.
     *
     * @param autoCollect
     *            indicates if only statically registered (false) or discovered and statically
     *            registered elements will be collected (true)
     */
    @SuppressWarnings("unchecked")
    protected void initializeRepository(boolean autoCollect) {

        if (autoCollect) {
            logger.info("Initializing element repository. [AutoCollectElements].");
            // Uses reflection to search for all processing elements in the system and registers
            // them in the repository.
            List<Class<?>> classList = BlackScryUtility.findSubclassesOf(AbstractProcessingElement.class);
            // Registration order, and so list order, follows this sort rather than discovery
            // order.
            BlackScryUtility.sortClassesByName(classList);
            for (Class<?> peClass : classList) {
                // registerElement also rejects abstract classes; skipping here avoids the type
                // search for them.
                if (Modifier.isAbstract(peClass.getModifiers())) {
                    continue;
                }
                // The first type in enum declaration order whose base class fits wins, and the
                // break keeps each class under one type. Reordering the enum constants can move a
                // class. A class that fits no base class is dropped without a log entry.
                for (ProcessingElementType peType : ProcessingElementType.values()) {
                    if (peType.getBaseClass().isAssignableFrom(peClass)) {
                        // Because of erasure this cast is not checked at runtime.
                        registerElement(peType, (Class<? extends ProcessingElement>) peClass);
                        break;
                    }
                }
            }
        }
        else {
            // The type comes from the explicit argument here; base classes are not consulted.
            logger.info("Initializing element repository. [StaticRegisteredElement].");
            // Registers the built-in PE classes explicitly.
            registerElement(ProcessingElementType.COLLECTOR, SimpleContextCollector.class);
            registerElement(ProcessingElementType.COLLECTOR, XMLContextCollector.class);

            registerElement(ProcessingElementType.MERGER, DefaultMerger.class);
            registerElement(ProcessingElementType.MERGER, DifferenceMerger.class);

            registerElement(ProcessingElementType.TRANSFORMER, RangeTransformer.class);
            registerElement(ProcessingElementType.TRANSFORMER, RebaseTransformer.class);
            registerElement(ProcessingElementType.TRANSFORMER, RegexTransformer.class);
            registerElement(ProcessingElementType.TRANSFORMER, StaticTransformer.class);
            registerElement(ProcessingElementType.TRANSFORMER, GeometryCenterAndScaleTransformer.class);

            registerElement(ProcessingElementType.FILTER, DefaultFilter.class);
            registerElement(ProcessingElementType.FILTER, DefaultMask.class);

            registerElement(ProcessingElementType.GENERATOR, SimpleContextGenerator.class);
            registerElement(ProcessingElementType.GENERATOR, XMLContextGenerator.class);
        }
    }

    /**
     * Registers a list of elements of a specific ProcessingElementType as according to the
     * element's defined dimension.
     *
     * @param elementType
     *            - ontology type of the elements
     * @param peClasses
     *            - classes of the elements as deriving from a base correct ontology class for
     *            the provide ontology type.
     */
    @SuppressWarnings("unchecked")
    public void registerElements(ProcessingElementType elementType,
                                 List<Class<?>> peClasses) {
        
        // Each class is cast without a runtime check, so callers must pass only ProcessingElement
        // subclasses suited to elementType.
        for (Class<?> peClass : peClasses) {
            registerElement(elementType, (Class<? extends ProcessingElement>) peClass);
        }
    }

    /**
     * Registers an element of a specific ProcessingElementType as according to the
     * element's defined dimension.
     *
     * @param peType
     *            - ontology type of the element
     * @param peClass
     *            - class of the element as deriving from a base correct ontology class for
     *            the provide ontology type.
     */
    public void registerElement(ProcessingElementType peType,
                                Class<? extends ProcessingElement> peClass) {
    
        // Duplicates are detected per type only, so one class registered under two types appears
        // in both lists.
        if (peClassesMap.get(peType).contains(peClass)) {
            logger.info("Duplicate element [" + peClass.getName() + "] found.  Not registering duplicate.");
        }
        else if (Modifier.isAbstract(peClass.getModifiers())) {
            logger.info("Abstract element [" + peClass.getName() + "] found.  Not registering abstract class.");
        }
        else {
            logger.debug("Registering element [" + peClass.getName() + "] in [" + peType + "].");
            peClassesMap.get(peType).add(peClass);
        }
    }

    /**
     * Retrieves all available elements of a specific ontology type.
     *
     * @param elementType
     *            - ontology type of the desired elements
     * @return All available PE classes of the provided type.
     */
    public List<Class<? extends ProcessingElement>> getElements(ProcessingElementType elementType) {
        // This is the live internal list, so changes made by callers change the registry. A null
        // type returns null.
        return this.peClassesMap.get(elementType);
    }
}
