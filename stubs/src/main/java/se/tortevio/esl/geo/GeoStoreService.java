// Stand-in for the ESL server's geo store service: the store's floors and edges (data section
// "geoStore").
package se.tortevio.esl.geo;

import com.fasterxml.jackson.core.type.TypeReference;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import se.tortevio.basesupport.pojo.geo.GeoEdgeData;
import se.tortevio.basesupport.pojo.geo.GeoFloor;
import se.tortevio.basesupport.pojo.geo.GeoStore;
import se.tortevio.basesupport.pojo.geo.GeoStoreWrapper;
import se.tortevio.bootloader.HostStore;

@Service
public class GeoStoreService {

    private static final Logger log = LogManager.getLogger(GeoStoreService.class);

    private final GeoStore geoStore;

    private int nextEdgeId = 1;

    @Autowired
    public GeoStoreService(HostStore store) {
        GeoStore stored = store.get("geoStore", new TypeReference<GeoStore>() {});
        geoStore = stored == null ? new GeoStore() : stored;
    }

    /** The stand-in always holds the current geo store, so there is nothing to reload. */
    public synchronized GeoStoreWrapper loadGeoStore(boolean reload) {
        return new GeoStoreWrapper(geoStore);
    }

    /**
     * Stores the edge on its floor, replacing the edge of the same id on any floor; an edge
     * without id gets a new one. An edge for an unknown floor is not stored.
     */
    public synchronized GeoStoreWrapper updateEdge(GeoEdgeData edge) {
        GeoFloor floor = geoStore.getFloors().stream().filter(f -> f.getNumber() == edge.getFloor()).findFirst().orElse(null);
        if (floor == null) {
            log.warn("No floor {} in the geo store; edge {} not stored", edge.getFloor(), edge.getId());
        } else {
            if (edge.getId() == null || edge.getId().isEmpty()) {
                edge.setId(newEdgeId());
            }
            geoStore.getFloors().forEach(f -> f.getEdges().removeIf(stored -> edge.getId().equals(stored.getId())));
            floor.getEdges().add(edge);
        }
        return new GeoStoreWrapper(geoStore);
    }

    private String newEdgeId() {
        String id;
        do {
            id = "edge" + nextEdgeId++;
        } while (hasEdge(id));
        return id;
    }

    private boolean hasEdge(String id) {
        return geoStore.getFloors().stream().anyMatch(f -> f.getEdges().stream().anyMatch(e -> id.equals(e.getId())));
    }
}
