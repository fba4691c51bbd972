// Stand-in for the ESL server's page configuration service: the entries of the data section
// "pageConfigurations" ([{"pageName", "name", "visible", ...}]).
package se.tortevio.webserver;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import se.tortevio.bootloader.HostStore;
import se.tortevio.commons.web.PageConfiguration;
import se.tortevio.commons.web.StoredPageConfiguration;

@Service
public class PageConfigurationService {

    private final HostStore store;

    @Autowired
    public PageConfigurationService(HostStore store) {
        this.store = store;
    }

    /**
     * The stored entries of the page, in stored order, as a new list the caller may add to.
     */
    public List<PageConfiguration> getPageConfiguration(String pageName) {
        List<PageConfiguration> entries = new ArrayList<>();
        for (StoredPageConfiguration entry : store.list("pageConfigurations", StoredPageConfiguration.class)) {
            if (pageName.equals(entry.getPageName())) {
                entries.add(entry);
            }
        }
        return entries;
    }
}
