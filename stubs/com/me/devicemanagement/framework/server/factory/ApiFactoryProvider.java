// Stand-in for the product framework's ApiFactoryProvider, which is not served anywhere: the server's home folder and file access on the real file system.
package com.me.devicemanagement.framework.server.factory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ApiFactoryProvider {

    public static UtilAccessAPI getUtilAccessAPI() {
        return new UtilAccessAPI();
    }

    public static FileAccessAPI getFileAccessAPI() {
        return new FileAccessAPI();
    }

    public static class UtilAccessAPI {

        // The setting server.home points it at a folder of this machine, the temporary folder by default
        public String getServerHome() {
            return System.getProperty("server.home", System.getProperty("java.io.tmpdir"));
        }
    }

    public static class FileAccessAPI {

        public void createDirectory(String path) throws IOException {
            Files.createDirectories(Paths.get(path));
        }

        public boolean createNewFile(String path) throws IOException {
            return new File(path).createNewFile();
        }

        public OutputStream writeFile(String path) throws IOException {
            return Files.newOutputStream(Paths.get(path));
        }

        public InputStream readFile(String path) throws IOException {
            return Files.newInputStream(Paths.get(path));
        }

        public boolean isFileExists(String path) {
            return new File(path).exists();
        }

        public void deleteFile(String path) throws IOException {
            Files.delete(Paths.get(path));
        }
    }
}
