// Stand-in for the ESL server's transceiver of a base station.
package se.tortevio.basesupport.pojo.infrastructure;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import se.tortevio.basesupport.pojo.globalenum.TransceiverState;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class TransceiverInfo {
    private TransceiverState state;
}
