// Stand-in for the ESL server's file service: files are read from the folder named by the data
// section "fileFolder" (relative to the working directory).
package se.tortevio.basesupport.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.fasterxml.jackson.core.type.TypeReference;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import se.tortevio.basesupport.pojo.file.FileContentWrapper;
import se.tortevio.basesupport.pojo.file.FileType;
import se.tortevio.bootloader.HostStore;

@Service
public class FileService {

    private final HostStore store;

    @Autowired
    public FileService(HostStore store) {
        this.store = store;
    }

    /**
     * The named file's bytes, or null when the data names no folder or the file is not there.
     */
    public FileContentWrapper getFile(FileType type, String name) throws IOException {
        String folder = store.get("fileFolder", new TypeReference<String>() {});
        if (folder == null) {
            return null;
        }
        Path file = Paths.get(folder, name);
        if (!Files.isRegularFile(file)) {
            return null;
        }
        return new FileContentWrapper(Files.readAllBytes(file));
    }
}
