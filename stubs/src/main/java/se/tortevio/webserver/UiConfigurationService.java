// Stand-in for the ESL server's UI configuration service: the data section "uiConfigurations"
// ({"<UiConfigurationEnum name>": ["value", ...]}).
package se.tortevio.webserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.type.TypeReference;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import se.tortevio.bootloader.HostStore;
import se.tortevio.commons.web.UiConfiguration;
import se.tortevio.commons.web.UiConfigurationEnum;

@Service
public class UiConfigurationService {

    private final HostStore store;

    @Autowired
    public UiConfigurationService(HostStore store) {
        this.store = store;
    }

    /**
     * The stored values of the configuration; an empty list when the data has none.
     */
    public UiConfiguration getUiConfiguration(UiConfigurationEnum name) {
        Map<UiConfigurationEnum, List<String>> configurations =
                store.get("uiConfigurations", new TypeReference<Map<UiConfigurationEnum, List<String>>>() {});
        List<String> values = configurations == null ? null : configurations.get(name);
        return new UiConfiguration(values == null ? new ArrayList<>() : new ArrayList<>(values));
    }
}
