package org.renbevan.utility.java.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A collection of utility methods for file input/output.
 *
 */
public class FileUtility {

    /** The class logger. */
    private static final Logger logger = LoggerFactory.getLogger(FileUtility.class);


    public static File getTempDirectory() {

        // Relative path, so it resolves against the process working directory.
        return new File("target/temp/");
    }

    /**
     * Creates and returns a temporary {@link File} with the specified path. If a file already exists at the specified
     * path, then that file is first deleted and then recreated empty; such that this method should ALWAYS return a new
     * empty file.
     *
     * @param fileName The relative path to the temporary file to be created.
     * @return A new temporary file with the specified path.
     * @throws IOException if the specified temporary file cannot be created.
     */
    public static File createTempFile(String fileName) throws IOException {

        File tempFile = new File(getTempDirectory(), fileName);

        if(tempFile.exists()) {

            logger.debug("Temp file [{}] exists.  Deleting file.", tempFile);

            deleteFile(tempFile);
        }

        // Needed when fileName holds subdirectories, e.g. "a/b.txt" needs target/temp/a first; the
        // parent is never null because the file is built under the temp directory.
        tempFile.getParentFile().mkdirs();

        tempFile.createNewFile();

        return tempFile;
    }

    /**
     * Creates and retrieves a new temporary file with the specified file path and content. If a file already exists at
     * the specified path, then that file is first deleted and then recreated using the specified content.
     *
     * @param fileName The relative path to the temporary file to be created.
     * @param fileContent The content to write to the temporary file created.
     * @return A new temporary file containing the specified content at the specified path.
     * @throws IOException if the content cannot be written to the temporary file, or if the temporary file cannot be
     * created.
     */
    public static File createTempFile(String fileName, String fileContent) throws IOException {

        File tempFile = createTempFile(fileName);

        overwriteFileContent(tempFile, fileContent);

        return tempFile;
    }

    public static boolean clearTempDirectory() {

        return deleteDirectory(getTempDirectory());
    }

    public static void overwriteFileContent(File targetFile, String content) throws IOException {

        writeToFile(targetFile, content, false);
    }

    public static void appendFileContent(File targetFile, String content) throws IOException {

        writeToFile(targetFile, content, true);
    }

    public static void writeToFile(File targetFile, String content, boolean append) throws IOException {

        BufferedWriter bufferedWriter = null;

        try {

            // With append false an existing file is truncated; text may stay buffered until the
            // writer is closed, here, so that a failed flush is thrown like a failed write.
            bufferedWriter = new BufferedWriter(new FileWriter(targetFile, append));

            bufferedWriter.write(content);
            bufferedWriter.close();
        } catch(IOException io) {

            logger.warn("Unable to write to file [{}].", targetFile, io);

            throw io;
        } finally {

            closeClosables(bufferedWriter);
        }
    }

    public static void writeToOutputStream(OutputStream outputStream, String content) throws IOException {

        BufferedOutputStream bos = null;

        try {

            bos = new BufferedOutputStream(outputStream);

            // getBytes uses the platform default charset. The stream is flushed but neither it nor
            // the wrapper is closed, since closing the wrapper would close the caller's stream.
            bos.write(content.getBytes());
            bos.flush();
        } catch(IOException io) {

            logger.warn("Unable to write to output stream [{}].", outputStream, io);

            throw io;
        }
    }

    public static String readFromFile(File targetFile) throws IOException {

        if(targetFile != null && targetFile.exists()) {

            StringBuilder fileContent = new StringBuilder();
            BufferedReader bufferedReader = null;

            try {

                bufferedReader = new BufferedReader(new FileReader(targetFile));

                String contentLine;

                while((contentLine = bufferedReader.readLine()) != null) {

                    // Every line, including the last, gets a "\n", so "\r\n" endings come back as
                    // "\n" and an empty file gives "".
                    fileContent.append(contentLine).append("\n");
                }

                return fileContent.toString();
            } catch(IOException io) {

                logger.warn("Unable to read from file [{}]. ", targetFile, io);

                throw io;
            } finally {

                closeClosables(bufferedReader);
            }
        } else {

            // A null or missing file is reported as IOException.
            throw new IOException("Cannot read target file [" + targetFile + "].");
        }
    }

    public static String readFromInputStream(InputStream inputStream) throws IOException {

        StringBuilder fileContent = new StringBuilder();

        try {

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            String contentLine;

            while((contentLine = bufferedReader.readLine()) != null) {

                // Lines are joined with no separator, so "a\nb" reads back as "ab"; the stream is
                // left open for the caller.
                fileContent.append(contentLine);
            }

            return fileContent.toString();
        } catch(IOException io) {

            logger.warn("Unable to read from input stream [{}]. ", inputStream, io);

            throw io;
        }
    }

    public static boolean deleteFile(File targetFile) {

        return targetFile.delete();
    }

    public static boolean deleteDirectory(File targetDirectory) {

        // A missing directory counts as already deleted.
        if(!targetDirectory.exists()) {

            return true;
        }

        for(File file : targetDirectory.listFiles()) {

            if(file.isDirectory()) {

                deleteDirectory(file);
            } else {

                deleteFile(file);
            }
        }

        // Only this delete decides the result; File.delete refuses a non-empty directory, so it
        // returns false if any child remained.
        return targetDirectory.delete();
    }

    public static void copyDirectory(File sourceDir, File destinationDir) throws IOException {

        if(!destinationDir.exists()) {

            destinationDir.mkdirs();
        }

        // Anything that is not a regular file is copied recursively into a same-named
        // subdirectory.
        for(File sourceItem : sourceDir.listFiles()) {

            if(sourceItem.isFile()) {

                File targetFile = new File(destinationDir, sourceItem.getName());

                copyFile(sourceItem, targetFile);
            } else {

                File targetDir = new File(destinationDir, sourceItem.getName());

                copyDirectory(sourceItem, targetDir);
            }
        }
    }

    public static void copyFile(File sourceFile, File destinationFile) throws IOException {

        // Missing parent directories are created; an existing destination is replaced. A bare
        // relative name has no parent of its own, so the absolute path gives it.
        destinationFile.getAbsoluteFile().getParentFile().mkdirs();

        Files.copy(sourceFile.toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    public static void copyResource(String resourcePath, File targetFile) throws IOException {

        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;

        try {

            // The path is relative to this class's package unless it starts with "/".
            bis = new BufferedInputStream(FileUtility.class.getResourceAsStream(resourcePath));

            bos = new BufferedOutputStream(new FileOutputStream(targetFile));

            copyStreams(bis, bos);

            // Closing the output stream flushes its buffer, so the copy is complete only after
            // this call, and a failed flush is thrown like a failed copy.
            bos.close();
        } catch(IOException io) {

            logger.warn("Failed to copy resource [{}] to [{}].", resourcePath, targetFile, io);

            throw io;
        } finally {

            closeClosables(bis, bos);
        }
    }

    public static void copyStreams(InputStream inputStream, OutputStream outputStream) throws IOException {

        byte[] buffer = new byte[1024];
        int readLength;

        // read returns -1 at end of stream and, with a non-empty buffer, never 0, so the loop ends
        // only at end of stream.
        while((readLength = inputStream.read(buffer)) > 0) {

            outputStream.write(buffer, 0, readLength);
        }
    }

    public static void closeClosables(Closeable... closeables) {

        for(Closeable closeable : closeables) {

            // Nulls are skipped so this can run in finally blocks where construction failed; a
            // failed close is logged, not thrown, so the remaining items still close.
            if(closeable != null) {

                try {

                    closeable.close();
                } catch(IOException io) {

                    logger.warn("Unable to close closable [{}].", closeable, io);
                }
            }
        }
    }

    public static void moveFile(File sourceFile, File destinationFile) throws IOException {

        // Copy comes first so the source is removed only after the copy succeeded; if copyFile
        // throws, the source is kept.
        copyFile(sourceFile, destinationFile);
        deleteFile(sourceFile);
    }

    public static boolean renameFile(File targetFile, String newName) {

        // The new name stays in the same parent directory, so this renames without moving.
        return targetFile.renameTo(new File(targetFile.getParentFile(), newName));
    }

    public static String replaceFileExtension(String fileName, String newExtension) {

        // Examples: ("report.txt", "csv") gives "report.csv"; ("report", "csv") gives
        // "report.csv"; ("a.tar.gz", "zip") gives "a.tar.zip".
        int extensionIndex = fileName.lastIndexOf('.');

        if(extensionIndex == -1) {

            return fileName + "." + newExtension;
        } else {

            return fileName.substring(0, extensionIndex + 1) + newExtension;
        }
    }

    public static FilenameFilter createFileNameFilter(final String nameRegex) {

        return new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {

                // String.matches needs the whole name to match, not just a part of it.
                return name.matches(nameRegex);
            }
        };
    }

    public static FileFilter createDirectoryFilter() {

        return new FileFilter() {

            @Override
            public boolean accept(File file) {

                return file.isDirectory();
            }
        };
    }

    public static String getFileNameFromPath(String filePath) {

        // A '/' anywhere wins; '\' is looked for only when there is no '/'. Example:
        // "dir/sub/file.txt" gives "file.txt".
        int lastIndex = filePath.lastIndexOf('/');

        if(lastIndex == -1) {

            lastIndex = filePath.lastIndexOf('\\');
        }

        if(lastIndex == -1) {

            return filePath;
        } else {

            return filePath.substring(lastIndex + 1);
        }
    }
}
