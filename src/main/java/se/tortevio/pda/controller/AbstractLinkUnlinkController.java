/*
 * Adds link-department handling for controllers: it finds the department a request should work in
 * and builds the selectable department list. The active department comes from the session or,
 * failing that, from the department mapped to the client's resolved host name. Host name lookups
 * are cached per remote host in a concurrent map; a cached hit is served at once while a fresh
 * lookup runs on the task executor to update the entry for later requests.
 */
package se.tortevio.pda.controller;

import com.google.common.base.Strings;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import lombok.Value;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;

import se.tortevio.basesupport.pojo.infrastructure.LinkDepartment;
import se.tortevio.pda.util.LinkDepartmentInfo;

public abstract class AbstractLinkUnlinkController extends ExceptionController {

    private static final Logger log = LogManager.getLogger(AbstractLinkUnlinkController.class);

    @Value
    private static class HostNameAndAddress {
        private String hostName;
        private String hostAddress;
    }

    @Autowired
    private TaskExecutor taskExecutor;

    /**
     * Keyed by the raw remote host string from the request; entries are replaced by background
     * lookups and never removed.
     */
    private Map<String, HostNameAndAddress> hostNameAndAddressCache = new ConcurrentHashMap<>();

    /**
     * A department stored in the session takes precedence; otherwise the host-name mapping is
     * used, and null comes back when neither gives one.
     */
    protected String getActiveDepartment(HttpServletRequest request) {
        String activeDepartment = (String) request.getSession().getAttribute("activeDepartment");
        if (activeDepartment == null) {
            String hostName = getHostName(request);
            if (hostName != null) {
                activeDepartment = printConfigService.getHostNameLinkDepartment(hostName);
            }
        }
        return activeDepartment;
    }

    /**
     * The undefined entry is always added first; a department with id "D1" and alias "Fruit" is
     * labelled "D1 / Fruit". Only the entry whose id equals activeDepartment is checked, so a null
     * active department checks none. Order and duplicates follow LinkDepartmentInfo's own
     * ordering.
     */
    protected TreeSet<LinkDepartmentInfo> getLinkDepartmentInfos(String activeDepartment) {
        TreeSet<LinkDepartmentInfo> departments = new TreeSet<>();
        departments.add(LinkDepartmentInfo.undefined());
        for(LinkDepartment linkDepartment : linkDepartmentService.getAllDepartments()) {
            LinkDepartmentInfo linkDepartmentInfo = new LinkDepartmentInfo();
            String alias = linkDepartment.getAlias();
            String value = linkDepartment.getId();
            linkDepartmentInfo.setName(Strings.isNullOrEmpty(alias) ? value : value + " / " + alias);
            linkDepartmentInfo.setValue(value);
            linkDepartmentInfo.setChecked(value.equals(activeDepartment));
            departments.add(linkDepartmentInfo);
        }
        return departments;
    }

    protected String getHostName(HttpServletRequest request) {
        String remoteHost = request.getRemoteHost();
        try {
            HostNameAndAddress hostNameAndAddress;
            // Name lookups are cached; a cached entry is refreshed in the background
            if (hostNameAndAddressCache.containsKey(remoteHost)) {
                hostNameAndAddress = hostNameAndAddressCache.get(remoteHost);
                // Each cached hit queues another lookup, so the value returned now may be one
                // request stale.
                taskExecutor.execute(getNameLookupTask(remoteHost));
                if (hostNameAndAddress == null) {
                    return null;
                }
            } else {
                // The first request from a host waits for a blocking lookup.
                InetAddress inetAddress = InetAddress.getByName(remoteHost);
                hostNameAndAddress = new HostNameAndAddress(inetAddress.getHostName(), inetAddress.getHostAddress());
                hostNameAndAddressCache.put(remoteHost, hostNameAndAddress);
            }
            // If the host name could not be resolved, fall back to the local host
            if (hostNameAndAddress.getHostName().equals(hostNameAndAddress.getHostAddress())) {
                InetAddress localhost = InetAddress.getLocalHost();
                hostNameAndAddress = new HostNameAndAddress(localhost.getHostName(), localhost.getHostAddress());
            }
            return hostNameAndAddress.getHostName();
        } catch (UnknownHostException e) {
            log.error("E70083 : Unable to find link department for host " + remoteHost, e);
            return null;
        }
    }

    /**
     * A failed lookup only logs and leaves any earlier cache entry in place.
     */
    private Runnable getNameLookupTask(String remoteHost) {
        return () -> {
            try {
                InetAddress address = InetAddress.getByName(remoteHost);
                HostNameAndAddress hostNameAndAddress = new HostNameAndAddress(address.getHostName(), address.getHostAddress());
                hostNameAndAddressCache.put(remoteHost, hostNameAndAddress);
            } catch (UnknownHostException e) {
                log.error("L46762 : Unable to find link department for host " + remoteHost, e);
            }
        };
    }
}
