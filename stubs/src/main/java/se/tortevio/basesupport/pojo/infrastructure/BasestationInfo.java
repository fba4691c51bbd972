// Stand-in for the ESL server's base station record, with its transceivers.
package se.tortevio.basesupport.pojo.infrastructure;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import se.tortevio.basesupport.pojo.globalenum.BasestationState;

@Data
@NoArgsConstructor
public class BasestationInfo {
    private String name;
    private BasestationState state;
    private Addr address;
    private String hwId;
    /** When the base station stopped working; null while it works. */
    private Date failTime;
    private List<TransceiverInfo> transceivers = new ArrayList<>();

    /** The network address of a base station. */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Addr {
        private String address;
    }
}
