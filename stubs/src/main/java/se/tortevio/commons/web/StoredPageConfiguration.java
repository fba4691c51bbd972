// Stand-in for the ESL server's stored page configuration entry (one entry of the data section
// "pageConfigurations").
package se.tortevio.commons.web;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class StoredPageConfiguration implements PageConfiguration {
    private String pageName;
    private String name;
    private boolean visible;
    private boolean editable;
    private boolean itemData;
    private Integer order = 0;
    private Type type = Type.COLUMN;
}
