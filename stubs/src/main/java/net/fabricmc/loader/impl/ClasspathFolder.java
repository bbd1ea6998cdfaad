// Stand-in for Fabric Loader's view of a mod's files: a folder on the classpath, as a Path whether
// it lies in a directory or inside a jar (the launcher, the loader and the recipe manager list them).
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.net.URI;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.Map;

public final class ClasspathFolder {
    private ClasspathFolder() {}

    public static Path of(URI uri) throws IOException {
        if (!uri.getScheme().equals("jar")) return Path.of(uri);
        try {
            return FileSystems.newFileSystem(uri, Map.of()).provider().getPath(uri);
        } catch (FileSystemAlreadyExistsException e) {
            return FileSystems.getFileSystem(uri).provider().getPath(uri);
        }
    }
}
