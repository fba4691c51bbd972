package se.tortevio.pda.request;

import lombok.Data;

/**
 * Request for pairing an overlay to an (existing) ESL.
 */
@Data
public class AddOverlayRequest {
    private String itemBarcode;
    private Integer batchId;
    private Integer modelId;
    private String batchName;
}
