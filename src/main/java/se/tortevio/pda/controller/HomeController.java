/*
 * Serves the start page and a few small endpoints for handheld clients. The bare root and /desktop
 * both redirect to /home, which renders the Home view with the ESL and infrastructure status
 * summaries and the configured system. /home/custom_logo.gif streams a stored GIF image, and /led
 * switches label LEDs on or off for a list of barcodes, returning one result per barcode. Label,
 * configuration and system-parameter services come from the inherited base controller, while the
 * status converter and file service are injected through the constructor.
 */
package se.tortevio.pda.controller;

import java.io.IOException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.Data;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import se.tortevio.basesupport.file.FileService;
import se.tortevio.basesupport.pojo.file.FileContentWrapper;
import se.tortevio.basesupport.pojo.file.FileType;
import se.tortevio.basesupport.pojo.globalenum.FlashLedResult;
import se.tortevio.basesupport.util.SystemParameters;
import se.tortevio.pda.util.GeneralStatus;
import se.tortevio.pda.util.GeneralStatusConverter;

@Controller
@RequestMapping(value = "")
public class HomeController extends ExceptionController {
    private final GeneralStatusConverter generalStatusConverter;
    private final FileService fileService;

    @Autowired
    public HomeController(GeneralStatusConverter generalStatusConverter,
                          FileService fileService) {
        this.generalStatusConverter = generalStatusConverter;
        this.fileService = fileService;
    }

    @RequestMapping(value = "")
    public String handleRequest(HttpServletRequest request) {
        return "redirect:/home";
    }

    @RequestMapping(value = "/desktop")
    public String handleRequestDesktop(HttpServletRequest request) {
        return "redirect:/home";
    }

    /**
     * If either status lookup throws, both attributes are set to null, so the view must handle a
     * missing status; a status failure does not stop the page from rendering.
     */
    @RequestMapping(value = "/home")
    public String handleRequest(Locale locale, Model model) throws RemoteException {

        GeneralStatus generalEslStatus;
        GeneralStatus generalInfrastructureStatus;

        try {
            generalEslStatus = generalStatusConverter.getGeneralEslStatus();
            generalInfrastructureStatus = generalStatusConverter.getGeneralInfrastructureStatus();
        } catch (Exception e) {
            generalEslStatus = null;
            generalInfrastructureStatus = null;
            e.printStackTrace();
        }

        model.addAttribute("generalEslStatus", generalEslStatus);
        model.addAttribute("generalInfrastructureStatus", generalInfrastructureStatus);
        addDefaultModelAttributes(model, locale);

        // This read sits outside the try, so a failure fetching the PDA configuration propagates
        // out of the handler.
        model.addAttribute("configSystem", pdaConfigurationService.getPDAConfig().getConfigSystem());

        return "Home";
    }

    /**
     * Both the entity headers and the raw servlet response get the GIF content type, and the
     * servlet response also gets a fixed Last-Modified header. When the file service returns no
     * wrapper, the method returns null instead of an entity.
     */
    @RequestMapping(value = "/home/custom_logo.gif")
    @ResponseBody
    public ResponseEntity<byte[]> handleRequestGetCustomLogo(HttpServletRequest request, HttpServletResponse response) throws IOException, NotBoundException {
        FileContentWrapper fileContentWrapper = fileService.getFile(FileType.Image, "custom_pda_logo.gif");
        final HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.IMAGE_GIF);
        response.setContentType("image/gif");
        response.setHeader("Last-Modified", "Thu, 20 Jun 2013 13:58:41 GMT");

        if (fileContentWrapper != null) {
            return new ResponseEntity<>(fileContentWrapper.getData(), headers, HttpStatus.OK);
        }

        return null;
    }

    /**
     * Results keep the order of the barcode parameters, e.g. barcode=A&barcode=B yields the result
     * for A followed by the result for B. Turning LEDs off ignores strongLed and the duration
     * parameter.
     */
    @RequestMapping(value = "/led")
    @ResponseBody
    public List<FlashLedResult> handleLedRequest(
            @RequestParam(value = "barcode") List<String> barcodes,
            @RequestParam(value = "off", required = false, defaultValue = "false") boolean off,
            @RequestParam(value = "realTimeTransmission", defaultValue = "false") boolean realTimeTransmission,
            @RequestParam(value = "strongLed", required = false, defaultValue = "true") boolean strongLed)
            throws IOException, NotBoundException {
        List<FlashLedResult> results = new ArrayList<FlashLedResult>();
        for (String barcode : barcodes) {
            if (off) {
                results.add(pricerLabelService.flashLedOff(barcode, realTimeTransmission));
            } else {
                // The duration is read from the system parameters on every loop pass and cast to
                // Integer. The stored value must be a non-null Integer, or the cast or the
                // unboxing throws.
                int time = (Integer) systemParameter.getSystemParameters().get(SystemParameters.NAVIGATION_ATTENTION_LED_DURATION);
                results.add(pricerLabelService.flashLedOn(barcode, time, realTimeTransmission, strongLed));
            }
        }
        return results;
    }

    @Data
    public static class Section {
        private String sectionName;
        private String sectionUrl;
        private String sectionTitle;
        private String sectionImg;
        private String status;
    }
}
