// Stand-in for the ESL server's printer configuration: the printer names (data section "printers"),
// the print hosts ("printHosts") and the default print model ("defaultPrintModelId").
package se.tortevio.printstickers;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.core.type.TypeReference;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import se.tortevio.bootloader.HostStore;
import se.tortevio.commons.web.PrintHostConfiguration;
import se.tortevio.eslconfig.configpojo.ESLModel;
import se.tortevio.pricerlabel.plproductmanagement.ESLConfigurationService;
import se.tortevio.serverapi.ec.ConfigId;

@Service
public class PrinterConfigurationService {

    private final HostStore store;
    private final ESLConfigurationService eslConfigService;

    @Autowired
    public PrinterConfigurationService(HostStore store, ESLConfigurationService eslConfigService) {
        this.store = store;
        this.eslConfigService = eslConfigService;
    }

    public List<String> getPrinterNames() {
        return new ArrayList<>(store.list("printers", String.class));
    }

    /** The print hosts; each is also its own remote wrapper. */
    public List<PrintHostConfiguration> getPrinterConfiguration() {
        return new ArrayList<>(store.list("printHosts", PrintHostConfiguration.class));
    }

    /** The model named by the data's default print model id, or null when none is set. */
    public ESLModel getDefaultPrintEslModel() {
        Integer modelId = store.get("defaultPrintModelId", new TypeReference<Integer>() {});
        return modelId == null ? null : eslConfigService.getModel(new ConfigId(modelId));
    }

    /** The link department of the print host with that host name, or null. */
    public String getHostNameLinkDepartment(String hostName) {
        return store.list("printHosts", PrintHostConfiguration.class).stream()
                .filter(host -> host.getHostname() != null && host.getHostname().equalsIgnoreCase(hostName))
                .map(PrintHostConfiguration::getLinkDepartment)
                .findFirst().orElse(null);
    }
}
