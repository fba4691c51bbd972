/*
 * Lombok data holder for a fingerprint request: an ESL barcode, a mode, and optional manual and
 * BLE positions, each split into x, y and floor.
 */
package se.tortevio.pda.request;

import java.io.IOException;

import lombok.Data;
import se.tortevio.commons.shapes.Position;

@Data
public class FingerprintRequest {

    private String eslBarcode;

    private Float manualPositionX;
    private Float manualPositionY;
    private Integer manualPositionFloor;

    private Float blePositionX;
    private Float blePositionY;
    private Integer blePositionFloor;

    private FingerprintMode fingerprintMode;

    /**
     * True only when all three manual fields are set; one null makes the position absent.
     */
    public boolean hasManualPosition() {
        return manualPositionX != null && manualPositionY != null && manualPositionFloor != null;
    }

    /**
     * Passes the three fields unchecked, so hasManualPosition is the guard for a complete
     * position.
     */
    public Position getManualPosition() throws IOException {
        return new Position(manualPositionX, manualPositionY, manualPositionFloor);
    }

    public boolean hasBlePosition() {
        return blePositionX != null && blePositionY != null && blePositionFloor != null;
    }

    public Position getBlePosition() throws IOException {
        return new Position(blePositionX, blePositionY, blePositionFloor);
    }
}
