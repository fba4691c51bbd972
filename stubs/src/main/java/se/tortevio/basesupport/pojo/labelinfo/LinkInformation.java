// Stand-in for the ESL server's link information: how one link is to be made.
package se.tortevio.basesupport.pojo.labelinfo;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import se.tortevio.basesupport.pojo.general.PropertyValue;
import se.tortevio.serverapi.LinkTrxGroup;
import se.tortevio.serverapi.ec.ConfigId;

/**
 * The module passes null for the three plain Object values; they are kept only to fit its call.
 * modelId null: the label keeps its model (a new label gets its product's default model).
 * linkOrder is 0-based as the module passes it; null: the label holds just this item.
 */
@Data
@AllArgsConstructor
public class LinkInformation {
    private ConfigId modelId;
    private Object arg2;
    private LinkTrxGroup trxGroup;
    private Boolean itemMustExist;
    private Object arg5;
    private Integer linkOrder;
    private Object arg7;
    private List<PropertyValue> eslProperties;
    private int timeout;
}
