/*
 * Resolves message codes by prefixing them with "pda." and trying three sources in turn. It first
 * looks in the remote properties for the requested locale, then in those for Locale.ROOT, then in
 * the local MessageSource. Remote properties are loaded per locale from ResourceService on first
 * use and cached until reloadResources clears the cache. Returning null leaves the fallback
 * handling to AbstractMessageSource.
 */
package se.tortevio.pda.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.support.AbstractMessageSource;

import se.tortevio.resources.ResourceService;

public class RemoteMessageSource extends AbstractMessageSource {

    private final MessageSource localMessageSource;

    private final ResourceService resourceService;

    /**
     * Each locale is loaded once and kept until reloadResources is called. The map is shared by
     * the request threads, so it is a concurrent one.
     */
    private Map<Locale, Map<String,String>> resourceCache = new ConcurrentHashMap<>();

    @Autowired
    public RemoteMessageSource(MessageSource localMessageSource, ResourceService resourceService) {
        this.localMessageSource = localMessageSource;
        this.resourceService = resourceService;
    }

    @Override
    protected MessageFormat resolveCode(String code, Locale locale) {
        // Every source is searched with the prefixed code, so "home.menu.link" is looked up as
        // "pda.home.menu.link".
        String remoteCode = "pda." + code;
        String res = getRemoteMessage(remoteCode, locale);
        if (res == null) {
            res = getRemoteMessage(remoteCode, Locale.ROOT);
        }
        if (res == null) {
            try {
               // A missing local message throws, and the exception is dropped so the result stays
               // null.
               res = localMessageSource.getMessage(remoteCode, null, locale);
            } catch (Exception e) {
               // ignore
            }
        }
        if (res == null) {
            return null;
        } else {
            // A new MessageFormat is built per call, so arguments are formatted with the requested
            // locale.
            return new MessageFormat(res, locale);
        }
    }

    private String getRemoteMessage(String code, Locale locale) {
        try {
            Map<String,String> resources = resourceCache.get(locale);
            if (resources == null) {
                // If loading throws, nothing is cached and the next lookup tries again. Two
                // threads missing at once may both load, and the later put replaces the earlier
                // one.
                resources = resourceService.getProperties(locale);
                resourceCache.put(locale, resources);
            }
            if (!resources.containsKey(code)) {
                return null;
            }
            return resources.get(code);
        } catch (Exception e) {
            return null;
        }
    }

    public void reloadResources() {
        resourceCache.clear();
    }
}
