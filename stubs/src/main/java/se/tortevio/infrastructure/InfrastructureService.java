// Stand-in for the ESL server's infrastructure service: the base stations of the data section
// "basestations", each with its transceivers.
package se.tortevio.infrastructure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import se.tortevio.basesupport.pojo.globalenum.TransceiverState;
import se.tortevio.basesupport.pojo.infrastructure.BasestationInfo;
import se.tortevio.basesupport.pojo.infrastructure.TransceiverInfo;
import se.tortevio.bootloader.HostStore;

@Service
public class InfrastructureService {

    private final HostStore store;

    @Autowired
    public InfrastructureService(HostStore store) {
        this.store = store;
    }

    /** A new list the caller may sort. */
    public List<BasestationInfo> getAllBasestationInfos() {
        return new ArrayList<>(basestations());
    }

    /** The number of base stations that are not ready. */
    public int getErrorBSCount() {
        return (int) basestations().stream().filter(bs -> bs.getState().isNotReady()).count();
    }

    public int getNumberOfTransceivers() {
        return (int) basestations().stream().mapToLong(bs -> bs.getTransceivers().size()).sum();
    }

    public int getNumberOfFaultyTransceivers() {
        return (int) basestations().stream().flatMap(bs -> bs.getTransceivers().stream())
                .filter(trx -> trx.getState() == TransceiverState.FAULTY).count();
    }

    /** The transceivers of the named base station; empty for an unknown name. */
    public Collection<TransceiverInfo> getTransceivers(String basestationName) {
        for (BasestationInfo bs : basestations()) {
            if (bs.getName().equals(basestationName)) {
                return new ArrayList<>(bs.getTransceivers());
            }
        }
        return new ArrayList<>();
    }

    private List<BasestationInfo> basestations() {
        return store.list("basestations", BasestationInfo.class);
    }
}
