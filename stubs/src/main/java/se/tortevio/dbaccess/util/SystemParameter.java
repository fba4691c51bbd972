// Stand-in for the ESL server's system parameter access: the values of the data section
// "systemParameters" ({"<SystemParameters name>": value}; numbers read as Integer, true/false as
// Boolean, text as String).
package se.tortevio.dbaccess.util;

import java.util.HashMap;
import java.util.Map;

import com.fasterxml.jackson.core.type.TypeReference;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import se.tortevio.basesupport.util.SystemParameters;
import se.tortevio.bootloader.HostStore;

@Service
public class SystemParameter {

    private final HostStore store;

    @Autowired
    public SystemParameter(HostStore store) {
        this.store = store;
    }

    public Map<SystemParameters, Object> getSystemParameters() {
        Map<SystemParameters, Object> parameters = store.get("systemParameters", new TypeReference<Map<SystemParameters, Object>>() {});
        return parameters == null ? new HashMap<>() : new HashMap<>(parameters);
    }
}
