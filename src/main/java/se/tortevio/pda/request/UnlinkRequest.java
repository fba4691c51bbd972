/*
 * Holds the barcode, department, order and all-positions flag of an unlink request, with
 * Lombok-generated accessors.
 */
package se.tortevio.pda.request;

import lombok.Data;

@Data
public class UnlinkRequest {
	private String eslBarcode;
	private String department;
	private Integer unlinkOrder;
	private boolean unlinkAllPositions;
}
