package se.tortevio.pda.websocket;

import lombok.Value;
import se.tortevio.commons.shapes.Position;
import se.tortevio.pda.request.FingerprintMode;

/**
 * Sent as JSON to the other open fingerprint pages after a scan.
 */
@Value
public class FingerprintCollaborationEvent {
    /**
     * The field names are the JSON keys that clients receive ("fingerprintMode", "position").
     * Renaming them changes the message.
     */
    FingerprintMode fingerprintMode;
    Position position;
}
