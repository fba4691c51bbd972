/*
 * Data holder for linking an ESL to an item, with model, department, item id, link order, location
 * and optional manual and BLE positions.
 */
package se.tortevio.pda.request;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import lombok.Data;
import se.tortevio.basesupport.pojo.geo.GeoStorePosition;

@Data
public class LinkRequest {

    private String eslBarcode;

    private Integer modelId;

    private String department;
    private String itemId;
    private Integer linkOrder;
    private String location;

    private Float manualPositionX;
    private Float manualPositionY;
    private Integer manualPositionFloor;

    private Float blePositionX;
    private Float blePositionY;
    private Integer blePositionFloor;

    public boolean hasManualPosition() {
        return manualPositionX != null && manualPositionY != null && manualPositionFloor != null;
    }

    /**
     * Serializes the manual coordinates as JSON through a GeoStorePosition, using a new
     * ObjectMapper on each call; hasManualPosition tells whether all three are set.
     */
    public String getManualPosition() throws IOException {
        return new ObjectMapper().writeValueAsString(new GeoStorePosition(manualPositionX, manualPositionY, manualPositionFloor));
    }

    public boolean hasBlePosition() {
        return blePositionX != null && blePositionY != null && blePositionFloor != null;
    }

    /**
     * Same JSON form for the BLE coordinates.
     */
    public String getBlePosition() throws IOException {
        return new ObjectMapper().writeValueAsString(new GeoStorePosition(blePositionX, blePositionY, blePositionFloor));
    }

}
