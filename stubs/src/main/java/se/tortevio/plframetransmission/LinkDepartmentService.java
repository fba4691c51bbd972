// Stand-in for the ESL server's link departments (data section "departments") and the link
// transmission group of a department or client host.
package se.tortevio.plframetransmission;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import se.tortevio.basesupport.pojo.infrastructure.LinkDepartment;
import se.tortevio.bootloader.HostStore;
import se.tortevio.serverapi.LinkTrxGroup;

@Service
public class LinkDepartmentService {

    private final HostStore store;

    @Autowired
    public LinkDepartmentService(HostStore store) {
        this.store = store;
    }

    public List<LinkDepartment> getAllDepartments() {
        return store.list("departments", LinkDepartment.class);
    }

    /** Defined for a known department id; undefined for null, "" or an unknown id. */
    public LinkTrxGroup getLinkTrxGroupForDepartment(String department) {
        for (LinkDepartment linkDepartment : getAllDepartments()) {
            if (linkDepartment.getId().equals(department)) {
                return new LinkTrxGroup(linkDepartment.getId(), true);
            }
        }
        return LinkTrxGroup.undefined();
    }

    /** The group of the department that lists the host name (ignoring case), else undefined. */
    public LinkTrxGroup getLinkTrxGroupForHost(String hostName) {
        for (LinkDepartment linkDepartment : getAllDepartments()) {
            if (linkDepartment.getHosts().stream().anyMatch(host -> host.equalsIgnoreCase(hostName))) {
                return new LinkTrxGroup(linkDepartment.getId(), true);
            }
        }
        return LinkTrxGroup.undefined();
    }
}
