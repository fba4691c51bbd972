// Stand-in for the ESL server's internal label service (a bean of its own): the labels linked
// to an item, as the label service answers them.
package se.tortevio.pricerlabel.service;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import se.tortevio.basesupport.pojo.iteminfo.ItemId;
import se.tortevio.basesupport.pojo.labelinfo.ESL;

@Service
public class PricerLabelServiceInternal {

    private final PricerLabelService pricerLabelService;

    @Autowired
    public PricerLabelServiceInternal(PricerLabelService pricerLabelService) {
        this.pricerLabelService = pricerLabelService;
    }

    public List<ESL> getLinkedESLs(ItemId itemId) {
        return pricerLabelService.getLinkedESLs(itemId);
    }
}
