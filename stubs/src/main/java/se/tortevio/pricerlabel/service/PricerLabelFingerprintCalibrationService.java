// Stand-in for the ESL server's fingerprint calibration: the cloud fingerprint of the data
// section "cloudFingerprint" and the labels added or removed here ("fingerprintAdded",
// "fingerprintRemoved").
package se.tortevio.pricerlabel.service;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.fasterxml.jackson.core.type.TypeReference;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import se.tortevio.basesupport.pojo.labelinfo.ValidESLBarcode;
import se.tortevio.bootloader.HostStore;
import se.tortevio.common.models.irps_1_0.StoreFingerprint;

@Service
public class PricerLabelFingerprintCalibrationService {

    private final HostStore store;

    @Autowired
    public PricerLabelFingerprintCalibrationService(HostStore store) {
        this.store = store;
    }

    /** The cloud fingerprint; no measurements when the data has none. */
    public StoreFingerprint getCloudFingerprint() {
        StoreFingerprint fingerprint = store.get("cloudFingerprint", new TypeReference<StoreFingerprint>() {});
        return fingerprint == null ? new StoreFingerprint() : fingerprint;
    }

    public synchronized Set<ValidESLBarcode> getAllAdded() {
        return new LinkedHashSet<>(added());
    }

    public synchronized Set<ValidESLBarcode> getAllRemoved() {
        return new LinkedHashSet<>(removed());
    }

    public synchronized void add(ValidESLBarcode barcode) {
        removed().remove(barcode);
        if (!added().contains(barcode)) {
            added().add(barcode);
        }
    }

    public synchronized void remove(ValidESLBarcode barcode) {
        added().remove(barcode);
        if (!removed().contains(barcode)) {
            removed().add(barcode);
        }
    }

    private List<ValidESLBarcode> added() {
        return store.list("fingerprintAdded", ValidESLBarcode.class);
    }

    private List<ValidESLBarcode> removed() {
        return store.list("fingerprintRemoved", ValidESLBarcode.class);
    }
}
