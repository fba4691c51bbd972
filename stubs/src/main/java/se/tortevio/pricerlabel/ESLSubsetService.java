// Stand-in for the ESL server's label subset counts, over the labels in the store.
package se.tortevio.pricerlabel;

import java.util.function.Predicate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import se.tortevio.basesupport.pojo.globalenum.ESLState;
import se.tortevio.basesupport.pojo.globalenum.ESLSubset;
import se.tortevio.basesupport.pojo.labelinfo.ESL;
import se.tortevio.bootloader.HostStore;

@Service
public class ESLSubsetService {

    private final HostStore store;

    @Autowired
    public ESLSubsetService(HostStore store) {
        this.store = store;
    }

    public int getNof(ESLSubset subset) {
        Predicate<ESL> linked = esl -> !esl.getItemOrder().isEmpty();
        Predicate<ESL> member;
        switch (subset) {
            case ALL_LINKED:
                member = linked;
                break;
            // A linked label is either OK, waiting for an update, or neither: the two subsets
            // do not overlap, so their sum never exceeds the linked labels.
            case LINKED_OK_STATE:
                member = linked.and(esl -> esl.getState() == ESLState.OK && !esl.isPendingUpdate());
                break;
            case WAITING_FOR_UPDATE:
                member = linked.and(ESL::isPendingUpdate);
                break;
            case FAILED:
                member = esl -> esl.getState() == ESLState.FAILED;
                break;
            case ROAMING:
                member = esl -> esl.getState() == ESLState.ROAMING;
                break;
            default:
                throw new IllegalArgumentException("Unknown subset " + subset);
        }
        return (int) store.list("labels", ESL.class).stream().filter(member).count();
    }
}
