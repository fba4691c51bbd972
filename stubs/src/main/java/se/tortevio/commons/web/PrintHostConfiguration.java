// Stand-in for the ESL server's print host configuration (a printer group): alias, host name, the
// printer per label model and the link department of the host. It is handed over as its own
// remote wrapper.
package se.tortevio.commons.web;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.Data;
import lombok.NoArgsConstructor;
import se.tortevio.Remote.Remotable;

@Data
@NoArgsConstructor
public class PrintHostConfiguration implements Remotable<PrintHostConfiguration> {
    private String alias;
    private String hostname;
    private String linkDepartment;
    private List<PrintModelConfiguration> printModelConfigurations;

    @JsonIgnore
    @Override
    public PrintHostConfiguration getRemoteObject() {
        return this;
    }
}
