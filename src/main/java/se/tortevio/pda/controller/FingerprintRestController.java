/*
 * Adds a JSON endpoint under the same /fingerprint prefix as FingerprintController. A PUT to
 * /fingerprint/updateEdge passes the edge to the geo store service and returns the floors of the
 * resulting store. Exceptions are handled by the inherited ExceptionController handlers.
 */
package se.tortevio.pda.controller;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

import se.tortevio.basesupport.pojo.geo.GeoEdgeData;
import se.tortevio.basesupport.pojo.geo.GeoFloor;
import se.tortevio.esl.geo.GeoStoreService;

@RestController
@RequestMapping(value = "/fingerprint")
public class FingerprintRestController extends ExceptionController {

    private static final Logger log = LogManager.getLogger(FingerprintRestController.class);

    @Autowired
    private GeoStoreService geostoreService;

    @RequestMapping(value = "/updateEdge", method = RequestMethod.PUT)
    public List<GeoFloor> updateEdge(@RequestBody GeoEdgeData edge) {
        // The caller gets every floor of the updated store, not just the changed edge.
        return geostoreService.updateEdge(edge).getGeoStore().getFloors();
    }

}
