/*
 * Request pairing an item search string with a presentation value.
 */
package se.tortevio.pda.request;

import lombok.Data;

@Data
public class PresentationRequest {

	private String searchString; // Search for item
    private String presentation;
    
}
