// Stand-in for the ESL server's poster service: the templates of the data section "posterTemplates"
// and each poster's items from the section "posterItems" (poster barcode to its items), which the
// label service's updatePosterItems changes.
package se.tortevio.poster;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.type.TypeReference;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import se.tortevio.basesupport.pojo.labelinfo.ESLBarcode;
import se.tortevio.basesupport.pojo.poster.PosterItem;
import se.tortevio.basesupport.pojo.poster.PosterTemplate;
import se.tortevio.bootloader.HostStore;

@Service
public class PosterService {

    private final HostStore store;

    @Autowired
    public PosterService(HostStore store) {
        this.store = store;
    }

    public List<PosterTemplate> getAllPosterTemplates() {
        return new ArrayList<>(store.list("posterTemplates", PosterTemplate.class));
    }

    /** The poster's items in display order; empty when it has none. */
    public List<PosterItem> getPosterItems(ESLBarcode poster) {
        Map<String, List<PosterItem>> posterItems = store.get("posterItems", new TypeReference<Map<String, List<PosterItem>>>() {}, new HashMap<>());
        List<PosterItem> items = posterItems.get(poster.getBarcode());
        return items == null ? new ArrayList<>() : new ArrayList<>(items);
    }
}
