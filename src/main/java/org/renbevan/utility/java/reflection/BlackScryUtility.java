package org.renbevan.utility.java.reflection;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.regex.Pattern;

import org.renbevan.core.element.filter.Filter;
import org.renbevan.utility.java.io.FileUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A collection of utility methods for working with the Java Reflection API.
 *
 */
public class BlackScryUtility {

    /** The class logger. */
    private static final Logger logger = LoggerFactory.getLogger(BlackScryUtility.class);


    /**
     * Checks if the specified class contains the specified field name; also looks up the object hierarchy for the
     * specified field until it reaches the Object class or until the field is found.
     * @param targetClass The target class in which to check for the specified field name.
     * @param fieldName The field name to check for on the specified class.
     * @return True if the field is found in the target class.
     */
    public static boolean hasField(Class<?> targetClass, String fieldName) {

        return findField(targetClass, fieldName) != null;
    }

    /**
     * Finds the {@link Field} with the specified field name on the specified class; also looks up the object hierarchy
     * for the specified field until it reaches the Object class or until the field is found.
     *
     * @param targetClass The target class on which to find the specified field.
     * @param fieldName The field name to find on the specified class.
     * @return The field with the specified name on the specified class, or null if no such field can be found.
     */
    public static Field findField(Class<?> targetClass, String fieldName) {

        try {

            // getDeclaredFields includes private fields but no inherited ones, hence the
            // superclass walk; the most derived match wins, so a subclass field hides a same-named
            // superclass field.
            for(Field field : targetClass.getDeclaredFields()) {

                if(field.getName().equals(fieldName)) {

                    return field;
                }
            }

            // getSuperclass is null for Object, interfaces and primitives, which ends the walk;
            // fields declared on interfaces are never searched.
            if(targetClass.getSuperclass() != null) {

                return findField(targetClass.getSuperclass(), fieldName);
            } else {

                return null;
            }
        } catch(Exception e) {

            // A reflection failure such as SecurityException is reported as not found.
            logger.error("Unable to find field [{}] in [{}].", fieldName, targetClass, e);

            return null;
        }
    }

    /**
     * Retrieves the value of the specified field on the specified target object.
     * @param object The object whose field value is to be retrieved.
     * @param field The field whose value is to be retrieved.
     * @return The value of the specified field on the specified target object.
     */
    public static Object getFieldValue(Object object, Field field) {

        try {

            // Lifts access checks so private fields can be read; primitive values come back boxed.
            field.setAccessible(true);

            return field.get(object);
        } catch(Throwable t) {

            // Any failure returns null, so a failed read cannot be told apart from a field holding
            // null. The field itself is logged, since it is null when no field was found.
            logger.error("Unable to get field [{}] value in [{}].  ", field, object.getClass(), t);

            return null;
        }
    }

    /**
     * Retrieves the value of the specified field on the specified target object.  This method searches through the
     * entire object hierarchy of the specified object for the field with the specified name, unil it finds the field
     * or the hierarchy ends.
     * @param object The object whose field value is to be retrieved.
     * @param fieldName The name of the field to be retrieved.
     * @return The value of the specified field on the specified target object.
     */
    public static Object getFieldValue(Object object, String fieldName) {

        return getFieldValue(object, findField(object.getClass(), fieldName));
    }

    /**
     * Sets the value of the specified field on the specified target object.
     * @param object The target object whose field value is to be set.
     * @param field The specified field whose value is to be set.
     * @param value The value to set to the specified field.
     */
    public static void setFieldValue(Object object, Field field, Object value) {

        try {

            field.setAccessible(true);

            // Field.set unboxes for primitive fields, so null or a wrong type fails there. Unlike
            // the getter, failures are thrown as RuntimeException.
            field.set(object, value);
        } catch(Exception e) {

            String message = "Unable to set field [" + field + "] to [" + value + "] in [" + object + "].";

            logger.error(message, e);

            throw new RuntimeException(message, e);
        }
    }

    /**
     * Sets the value of the specified field on the specified target object.  This method searches through the object
     * hierarchy of the specified object for the field with the specified name.
     * @param object The object whose field value is to be set.
     * @param fieldName The name of the field to be set on the specified object.
     * @param value The value to set to the field with the specified name.
     */
    public static void setFieldValue(Object object, String fieldName, Object value) {

        setFieldValue(object, findField(object.getClass(), fieldName), value);
    }

    /**
     * Checks if the specified class contains the specified method name; also looks up the object hierarchy for the
     * specified method until it reaches the Object class or until the method is found.
     * @param targetClass The target class in which to check for the specified method name.
     * @param methodName The method name to check for on the specified class.
     * @return True if the method is found in the target class.
     */
    public static boolean hasMethod(Class<?> targetClass, String methodName) {

        return findMethod(targetClass, methodName) != null;
    }

    /**
     * Finds the {@link Method} with the specified method name on the specified class; also looks up the object
     * hierarchy for the specified method until it reaches the Object class or until the method is found.
     *
     * @param targetClass The target class on which to find the specified method.
     * @param methodName The method name to find on the specified class.
     * @return The method with the specified name on the specified class, or null if no such method can be found.
     */
    public static Method findMethod(Class<?> targetClass, String methodName) {


        // Matches on name only. With overloads, the pick follows getDeclaredMethods order, which
        // the platform does not specify; parameter types play no part.
        for(Method method : targetClass.getDeclaredMethods()) {

            if(method.getName().equals(methodName)) {

                return method;
            }
        }

        // Only superclasses are searched, so default methods declared on interfaces are not found.
        if(targetClass.getSuperclass() != null) {

            return findMethod(targetClass.getSuperclass(), methodName);
        } else {

            return null;
        }
    }

    /**
     * Invokes a method with the specified method name on the specified target object using the specified method
     * parameters.  A method will be retrieved using the first method in the object's hierarchy with the specified
     * name.
     * @param targetObject The target object whose method is to be invoked.
     * @param methodName The name of the method to be invoked on the specified object.
     * @param parameters The parameters to be passed onto the method with the specified name on the specified object.
     * @return The result of the method to be invoked on the specified target object.
     */
    public static Object invokeMethod(Object targetObject, String methodName, Object... parameters) {

        Method targetMethod = findMethod(targetObject.getClass(), methodName);

        if(targetMethod == null) {

            String message = "Unable to find method [" + methodName + "] on [" + targetObject + "].";

            logger.error(message);

            throw new RuntimeException(message);
        }


        return invokeMethod(targetObject, targetMethod, parameters);
    }

    /**
     * Invokes a target method on the specified target object using the specified method parameters.
     * @param targetObject The target object whose method is to be invoked.
     * @param targetMethod The method to be invoked on the specified object.
     * @param parameters The parameters to be passed onto the specified method.
     * @return The result of the method to be invoked on the specified target object.
     */
    public static Object invokeMethod(Object targetObject, Method targetMethod, Object... parameters) {

        try {

            targetMethod.setAccessible(true);

            // Exceptions thrown by the invoked method arrive wrapped in InvocationTargetException
            // and become the cause of the RuntimeException below; only a NullPointerException from
            // invoke itself, such as a null target for an instance method, is rethrown unchanged.
            return targetMethod.invoke(targetObject, parameters);
        } catch(Exception e) {

            String message = "Unable to invoke method [" + targetMethod + "] on [" + targetObject + "] with ["
                    + parameters + "].";

            logger.error(message, e);

            //null pointers are rethrown as they are
            if (e instanceof NullPointerException){
                throw (NullPointerException)e;
            }

            throw new RuntimeException(message, e);
        }
    }

    /**
     * Gets a list of all fields with the specified target annotation on the specified target class.
     * @param targetClass The class in which to search for fields with the specified annotation.
     * @param targetAnnotation The annotated class containing the specified annotation type.
     * @return A list of all fields on the specified class with the specified annotation.
     */
    public static List<Field> findAnnotatedFields(Class<?> targetClass, Class<? extends Annotation> targetAnnotation) {

        List<Field> annotatedFields = new ArrayList<Field>();

        // getAnnotation sees only annotations with RUNTIME retention.
        for(Field field : targetClass.getDeclaredFields()) {

            if(field.getAnnotation(targetAnnotation) != null) {

                annotatedFields.add(field);
            }
        }

        if(targetClass.getSuperclass() != null) {

            // Fields of the class come before those of its superclasses.
            annotatedFields.addAll(findAnnotatedFields(targetClass.getSuperclass(), targetAnnotation));
        }

        return annotatedFields;
    }

    /**
     * Checks if the specified object is a {@link Number}, either as a class or a primitive.
     * @param type The object to check for numeric type.
     * @return True if the specified object is a number, false otherwise.
     */
    public static boolean isNumberTypeOrClass(Class<?> type) {

        if(type.isPrimitive()) {

            return type == byte.class || type == short.class || type == int.class || type == long.class || type == float.class ||
                    type == double.class;
        } else {

            return Number.class.isAssignableFrom(type);
        }
    }

    /**
     * Converts the specified number string to a number object (primitive or class - whichever is passed) of the
     * specified number type.
     * @param numberString The number string to be converted.
     * @param numberType The specified number type.
     * @return The number string converted to a number instance of the specified number type.
     */
    public static Number convertToNumber(String numberString, Class<?> numberType) {

        // Checked in the order short, int, long, float; any other type, including Byte, BigDecimal
        // or a non-numeric class, is parsed as Double. Example: ("42", int.class) gives Integer
        // 42, ("42", BigDecimal.class) gives Double 42.0. A string the chosen type cannot parse,
        // such as "1.5" for int, throws NumberFormatException.
        if(Short.class.equals(numberType) || short.class == numberType) {

            return Short.valueOf(numberString);
        } else if(Integer.class.equals(numberType) || int.class == numberType) {

            return Integer.valueOf(numberString);
        } else if(Long.class.equals(numberType) || long.class == numberType) {

            return Long.valueOf(numberString);
        } else if(Float.class.equals(numberType) || float.class == numberType) {

            return Float.valueOf(numberString);
        } else {

            return Double.valueOf(numberString);
        }
    }

    /**
     * Checks if the specified object is a {@link Boolean}, either as a class or a primitive.
     *
     * @param type The object to check for boolean type.
     * @return True if the specified object is a boolean, false otherwise.
     */
    public static boolean isBooleanTypeOrClass(Class<?> type) {

        return (type.isPrimitive() && type == boolean.class) || Boolean.class.isAssignableFrom(type);
    }

    /**
     * Finds all subclasses of the specified base class in the root directories of this application - currently only
     * looking at directories actively on the CLASSPATH.  JAR files found in those directories are searched, but their
     * classes are not included; nested class files are skipped.
     * @param baseClass The base class from which to find subclasses.
     * @return All subclasses of the specified base class in the root directories of this application.
     */
    public static final List<Class<?>> findSubclassesOf(Class<?> baseClass) {

        List<Class<?>> subClasses = new ArrayList<Class<?>>();
        Enumeration<URL> rootURLs;
        File currRootDirectory;
        List<Class<?>> currClasses;

        try {

            // Each URL returned here is treated as a directory on disk; its path is decoded through
            // its URI, so an escape such as %20 becomes the space it stands for.
            rootURLs = ClassLoader.getSystemClassLoader().getResources("");

            while(rootURLs.hasMoreElements()) {

                currRootDirectory = new File(URI.create(rootURLs.nextElement().toString()).getSchemeSpecificPart());

                logger.info("Searching for subclasses of [{}] in [{}].", baseClass, currRootDirectory);

                // The root is passed twice so package names are computed relative to it.
                currClasses = findClassesInDirectory(currRootDirectory, currRootDirectory);

                logger.debug(">Found [{}] classes.", currClasses.size());

                for(Class<?> currClass : currClasses) {

                    // The base class itself matches too, as a class is assignable from itself;
                    // interfaces and abstract subclasses are included.
                    if(baseClass.isAssignableFrom(currClass)) {

                        logger.debug(">>Found subclass [{}].", currClass);

                        subClasses.add(currClass);
                    } else {

                        logger.debug(">>Found class [{}] that is not a subclass.", currClass);
                    }
                }
            }
        } catch(IOException io) {

            // getResources is the only source of IOException, so the result is then empty, never
            // null.
            logger.warn("Exception occured while trying to find subclasses.", io);
        }

        return subClasses;
    }

    /**
     * Uses the specified root directory to preprocess file paths for package paths instead of relative file paths
     * when searching for classes in the specified directory.
     *
     * @param directory The directory in which to search for class files.
     * @param rootDirectory The root, or base directory, of the specified directory.
     * @return The classes found to exist within the specified directory.
     */
    public static final List<Class<?>> findClassesInDirectory(File directory, File rootDirectory) {

        logger.debug("Searching for classes in [{}].", directory);

        List<Class<?>> classesInDirectory = new ArrayList<Class<?>>();

        if(directory.exists()) {

            //skip class files whose names contain "$", since those are usually nested classes
            for(String fileName : directory.list(FileUtility.createFileNameFilter("(?i)^[^$]*\\.class$"))) {

                try {

                    // Separators are normalised to '/' in both paths before the root prefix is
                    // stripped. Example: root /app/classes, directory /app/classes/org/x, file
                    // Foo.class: "/app/classes/org/x/Foo.class" becomes "org/x/Foo.class", then
                    // "org.x.Foo".
                    String fullClassName = directory.getAbsolutePath().replaceAll("\\\\", "/") + "/" + fileName;
                    String rootPath = rootDirectory.getAbsolutePath().replaceAll("\\\\", "/") + "/";

                    fullClassName = fullClassName.replaceFirst(Pattern.quote(rootPath), "").replaceAll("/", "\\.").replaceAll("\\.class$", "");

                    // Class.forName also runs the class's static initialisers.
                    classesInDirectory.add(Class.forName(fullClassName));

                    logger.debug(">>Adding class [{}].", fullClassName);
                } catch(Throwable e) {

                    // Throwable is caught because loading can fail with LinkageError or
                    // ExceptionInInitializerError; one bad class does not end the scan.
                    logger.debug(">>Not adding class for [{}].", fileName);

                    e.printStackTrace();
                }
            }

            for(String fileName : directory.list(FileUtility.createFileNameFilter("(?i)^[^$]*\\.jar$"))) {

                // The jar's classes are loaded and initialised even though they are not added
                // here.
                findClassesInJar(new File(directory, fileName), null);
            }

            for(File subDirectory : directory.listFiles(FileUtility.createDirectoryFilter())) {

                // The same rootDirectory is passed down so names keep the full package path.
                classesInDirectory.addAll(findClassesInDirectory(subDirectory, rootDirectory));
            }
        }

        logger.debug(">Found [{}] classes.", classesInDirectory.size());

        return classesInDirectory;
    }

    public static final List<Class<?>> findClassesInJar(File jarFile) {

        return findClassesInJar(jarFile, null);
    }

    public static final List<Class<?>> findClassesInJar(File jarFile, Filter<Class<?>> classFilter) {

        logger.debug("Searching for classes in [{}].", jarFile);

        List<Class<?>> classesInJar = new ArrayList<Class<?>>();
        JarInputStream jIS = null;
        Class<?> classInJar;
        JarEntry jarEntry;

        try {

            // Closing the JarInputStream in the finally block also closes the file stream it
            // wraps.
            jIS = new JarInputStream(new FileInputStream(jarFile));

            while((jarEntry = jIS.getNextJarEntry()) != null) {

                // Jar entry names always use '/', so no separator conversion is needed; unlike the
                // directory scan, this match is case-sensitive.
                if(jarEntry.getName().matches("^[^$]*\\.class$")) {

                    try {

                        String fullClassName = jarEntry.getName().replaceAll("/", ".").replaceAll("\\.class$", "");

                        if(fullClassName.matches("oracle.sql.L[dn]xLibServer") || fullClassName.matches("oracle.sql.LoadCorejava")) {

                            continue;
                        }

                        classInJar = Class.forName(fullClassName);

                        // A null filter accepts every class.
                        if(classFilter == null || classFilter.accepts(classInJar)) {

                            classesInJar.add(classInJar);

                            logger.debug(">>Added class [{}].", fullClassName);
                        }
                    } catch(Error er) {

                        // Errors and exceptions are only logged, so one failing entry does not
                        // stop the rest of the jar from being read.
                        logger.warn(">>Not adding class for [{}].", jarEntry.getName(), er);
                    } catch(Exception e) {

                        logger.warn(">>Not adding class for [{}].", jarEntry.getName(), e);
                    }
                }
            }
        } catch(Exception e) {

            // A failure opening or reading the jar returns the classes gathered so far.
            logger.warn("Exception occured while trying to find subclasses.", e);
        } finally {

            FileUtility.closeClosables(jIS);
        }

        logger.debug(">Found [{}] classes.", classesInJar.size());

        return classesInJar;
    }

    /**
     * Sorts a list of classes in order, by their names.
     *
     * @param classList The list of classes to be sorted.
     */
    public static void sortClassesByName(List<Class<?>> classList) {

        //sort list of classes by name, ignoring case
        Collections.sort(classList, new Comparator<Class<?>>() {

            @Override
            public int compare(Class<?> o1, Class<?> o2) {

                // Collections.sort is stable, so names differing only in case keep their incoming
                // order; the list is sorted in place and must be modifiable.
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });
    }
}
