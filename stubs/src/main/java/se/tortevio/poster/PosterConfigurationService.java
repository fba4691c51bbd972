// Stand-in for the ESL server's poster configuration service: the posters of the data section "posters".
package se.tortevio.poster;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import se.tortevio.basesupport.pojo.labelinfo.ESLBarcode;
import se.tortevio.basesupport.pojo.poster.PosterConfiguration;
import se.tortevio.bootloader.HostStore;

@Service
public class PosterConfigurationService {

    private final List<PosterConfiguration> posters;

    @Autowired
    public PosterConfigurationService(HostStore store) {
        posters = store.list("posters", PosterConfiguration.class);
    }

    public List<PosterConfiguration> getAllPosterConfigurations() {
        return new ArrayList<>(posters);
    }

    /** The poster with that barcode, or null. */
    public PosterConfiguration getPosterConfiguration(ESLBarcode barcode) {
        return posters.stream().filter(poster -> poster.getHwid().getBarcode().equals(barcode.getBarcode()))
                .findFirst().orElse(null);
    }
}
