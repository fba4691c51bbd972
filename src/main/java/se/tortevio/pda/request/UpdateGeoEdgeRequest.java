/*
 * Wraps a map from string keys to lists of GeoEdgeData, with Lombok generating the accessors.
 */
package se.tortevio.pda.request;

import java.util.List;
import java.util.Map;

import lombok.Data;
import se.tortevio.basesupport.pojo.geo.GeoEdgeData;

@Data
public class UpdateGeoEdgeRequest {
	private Map<String, List<GeoEdgeData>> geoEdgeData;
}
