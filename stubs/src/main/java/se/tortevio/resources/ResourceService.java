// Stand-in for the ESL server's resource service: the remote texts of a locale, from the data
// section "remoteTexts" (locale as in Locale.toString(), "" for Locale.ROOT; keys "pda.<code>").
package se.tortevio.resources;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.fasterxml.jackson.core.type.TypeReference;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import se.tortevio.bootloader.HostStore;

@Service
public class ResourceService {

    private final HostStore store;

    @Autowired
    public ResourceService(HostStore store) {
        this.store = store;
    }

    /**
     * The texts stored for exactly this locale; an empty map when there are none.
     */
    public Map<String, String> getProperties(Locale locale) {
        Map<String, Map<String, String>> texts = store.get("remoteTexts", new TypeReference<Map<String, Map<String, String>>>() {});
        if (texts == null || !texts.containsKey(locale.toString())) {
            return new HashMap<>();
        }
        return new HashMap<>(texts.get(locale.toString()));
    }
}
