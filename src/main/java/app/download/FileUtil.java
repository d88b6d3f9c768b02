/*
 * Reads and writes small text files, given a directory and a file name, and reports I/O errors
 * only through printed stack traces.
 */
package app.download;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtil {
    /**
     * 文件中读取内容的工具方法
     */
    public static String readFile(String prefix, String filename) {
        // Returns null when the file is missing or reading fails. Otherwise it returns all lines
        // joined with their line breaks removed, so "a\nb" reads back as "ab".
        File file = new File(prefix, filename);
        if (file.exists()) {
            InputStreamReader input = null;
            BufferedReader buffer = null;
            try {
                input = new InputStreamReader(new FileInputStream(file));
                buffer = new BufferedReader(input);
                String line = "";
                StringBuilder stringBuilder = new StringBuilder();
                while ((line = buffer.readLine()) != null) {
                    stringBuilder.append(line);
                }
                return stringBuilder.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing the buffered reader also closes the wrapped stream, and this runs even
                // after the return in the try block.
                try {
                    if (buffer != null) {
                        buffer.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;

    }


    /**
     * 向文件中写入内容的工具方法
     */
    public static void writeFile(String prefix, String filename, String content) {
        File file = new File(prefix, filename);
        FileOutputStream output = null;
        try {
            // Creates any missing parent directories; an existing file is deleted and created
            // again, so the new content replaces the old.
            file.getParentFile().mkdirs();
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            output = new FileOutputStream(file);
            // The text is encoded with the platform default charset. A write error is printed and
            // swallowed, so the caller gets no signal.
            output.write(content.getBytes());
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
