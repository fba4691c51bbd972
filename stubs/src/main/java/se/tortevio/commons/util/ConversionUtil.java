// Stand-in for the ESL server's conversion helpers: reads a stored position back.
package se.tortevio.commons.util;

import java.io.IOException;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import se.tortevio.commons.shapes.Position;

public final class ConversionUtil {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private ConversionUtil() {
    }

    /**
     * Reads the JSON {x, y, floor} that both GeoStorePosition and Position are written as.
     */
    public static Position restorePosition(String json) throws IOException {
        return MAPPER.readValue(json, Position.class);
    }
}
