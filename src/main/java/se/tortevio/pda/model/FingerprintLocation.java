package se.tortevio.pda.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import se.tortevio.commons.shapes.Position;

/**
 * One fingerprint position with all labels measured there and the state shown for it.
 */
@Data
@AllArgsConstructor
public class FingerprintLocation {

    private Position position;
    private FingerprintLocationState state;
    private List<String> barcodes;

    /**
     * Keeps the state with the higher priority, so NEW wins over OK, GHOST and ERROR.
     */
    public void setStateToHighestPriority(FingerprintLocationState state) {
        // Strictly greater: on equal priority the current state stays. this.state must not be
        // null.
        if (state.getPriority() > this.state.getPriority()) {
            this.state = state;
        }
    }
}
