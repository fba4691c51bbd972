package se.tortevio.pda;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import com.fasterxml.jackson.databind.ObjectMapper;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Service;

import se.tortevio.Remote.RemotePDAConfig;

/**
 * Serves the PDA configuration, read once at start from the settings file named by the system
 * property "pda.config" (default: the classpath resource pda-config.json). Updates are kept in
 * memory for the rest of the run; the file is not written.
 */
@Service
public class PDAConfigurationService {

    private static final Logger log = LogManager.getLogger(PDAConfigurationService.class);

    /**
     * volatile so that a configuration replaced by updatePDAConfig on one request thread is seen
     * by requests on other threads.
     */
    private volatile RemotePDAConfig config;

    /**
     * Fixed when the bean is made, from the start time in milliseconds, so every restart gives a
     * new value.
     */
    private final String cacheVersion = String.valueOf(System.currentTimeMillis());

    public PDAConfigurationService(@Value("${pda.config:}") String path) {
        String source = path.isEmpty() ? "classpath:pda-config.json" : path;
        // A missing or unreadable file stops the start with UncheckedIOException; the module never
        // runs without a configuration.
        try (InputStream in = path.isEmpty() ? new ClassPathResource("pda-config.json").getInputStream()
                : new FileInputStream(path)) {
            config = new ObjectMapper().readValue(in, RemotePDAConfig.class);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read the PDA configuration " + source, e);
        }
        log.info("PDA configuration read from {}", source);
    }

    /**
     * The configuration object itself (not a copy): callers change it and then hand it to
     * updatePDAConfig.
     */
    public RemotePDAConfig getPDAConfig() {
        return config;
    }

    /**
     * Replaces the whole object without merging. Nothing is written back to the file, so the
     * change is lost on restart.
     */
    public void updatePDAConfig(RemotePDAConfig config) {
        this.config = config;
    }

    /**
     * Changes with every start, so clients reload cached scripts and images.
     */
    public String getCacheVersion() {
        return cacheVersion;
    }
}
