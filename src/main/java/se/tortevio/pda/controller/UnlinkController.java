/*
 * Handles unlinking an item from an electronic shelf label from the handheld. The form page lists
 * link departments and the link configuration. On submit, a label holding several items with no
 * position chosen and no unlink-all flag sends the user to a position picker with the label's area
 * count. Otherwise the department is stored in the session, a transaction group is resolved, the
 * 1-based position is made 0-based, the unlink runs, and a two-column result table is shown.
 */
package se.tortevio.pda.controller;

import java.io.IOException;
import java.rmi.NotBoundException;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

import se.tortevio.Remote.RemotePDAConfig;
import se.tortevio.basesupport.pojo.exception.InvalidBarcodeException;
import se.tortevio.basesupport.pojo.exception.LinkError;
import se.tortevio.basesupport.pojo.globalenum.ResultCode;
import se.tortevio.basesupport.pojo.labelinfo.ESL;
import se.tortevio.basesupport.pojo.labelinfo.ESLBarcode;
import se.tortevio.esl.type.UnknownDeviceTypeException;
import se.tortevio.eslconfig.configpojo.ESLModel;
import se.tortevio.pda.exception.EslNotFoundException;
import se.tortevio.pda.request.UnlinkRequest;
import se.tortevio.pda.util.SmartCell;
import se.tortevio.pda.util.SmartTable;
import se.tortevio.serverapi.LinkTrxGroup;
import se.tortevio.serverapi.ec.ConfigId;

@Controller
@RequestMapping("/unlink")
public class UnlinkController extends AbstractLinkUnlinkController {

    @RequestMapping("")
    public String handleRequest(HttpServletRequest request, Model model, Locale locale) throws IOException, NotBoundException {

        addDefaultModelAttributes(model, locale);

        // The department list is built around the department taken from the request, as chosen
        // earlier in the session.
        model.addAttribute("departments", getLinkDepartmentInfos(getActiveDepartment(request)));

        RemotePDAConfig.ConfigLink configLink = pdaConfigurationService.getPDAConfig().getConfigLink();
        model.addAttribute("configLink", configLink);

        return "Unlink";
    }

    @RequestMapping(value = "/executeUnlink", method = RequestMethod.POST)
    public String handleRequest(@ModelAttribute("unlinkRequest") UnlinkRequest unlinkRequest,
                                HttpServletRequest request, Locale locale, Model model) throws IOException, LinkError, NotBoundException, InvalidBarcodeException, EslNotFoundException, UnknownDeviceTypeException {

        ESLBarcode eslBarcode = new ESLBarcode(unlinkRequest.getEslBarcode());
        ESL esl = pricerLabelService.getESL(eslBarcode);

        // An unknown barcode counts as a single-item label, so the position picker is skipped and
        // the unlink is still attempted with that barcode.
        int itemOrderSize = esl == null ? 1 : esl.getItemOrder().size();

        if (itemOrderSize > 1 && unlinkRequest.getUnlinkOrder() == null && !unlinkRequest.isUnlinkAllPositions()) {
            ESLModel eslModel = configService.getModel(new ConfigId(esl.getModel()));
            // Areas follow from the label model's splits. Example: one vertical and one horizontal
            // split give (1 + 1) * (1 + 1) = 4 areas; two vertical and no horizontal splits give
            // 3.
            Integer numMultiAreas = (eslModel.getVerticalSplits() + 1) * (eslModel.getHorizontalSplits() + 1);

            model.addAttribute("numMultiAreas", numMultiAreas);
            return "UnlinkPosition";
        }

        // Saved before unlinking, so the department stays selected for the next request in this
        // session.
        request.getSession().setAttribute("activeDepartment", unlinkRequest.getDepartment());

        LinkTrxGroup trxGroup = linkDepartmentService.getLinkTrxGroupForDepartment(unlinkRequest.getDepartment());
        // Falls back to the host's transaction group only when the department has no defined group
        // and department selection is hidden from the user.
        if (!trxGroup.isDefined() && !pdaConfigurationService.getPDAConfig().getConfigLink().isShowLinkDepartmentSelection())
            trxGroup = linkDepartmentService.getLinkTrxGroupForHost(getHostName(request));

        Integer unlinkOrder = unlinkRequest.getUnlinkOrder();
        if (unlinkOrder != null) {
            // The form sends positions from 1. Example: 1 becomes 0 and 3 becomes 2, while 0 or a
            // negative value becomes null.
            unlinkOrder = unlinkOrder - 1;
            if (unlinkOrder < 0)
                unlinkOrder = null;
        }

        ResultCode unlinkResult = pricerLabelService.unlink(eslBarcode, trxGroup, unlinkOrder, 1000).getResultCode();

        model.addAttribute("table", assembleSmartTable(locale, unlinkRequest.getEslBarcode(), unlinkResult));

        return "common/SmartTable";
    }

    private SmartTable assembleSmartTable(Locale locale, String eslBarcode, ResultCode unlinkResult) {

        SmartTable table = new SmartTable();

        // PENDING counts as succeeded for the title; only a non-success result other than PENDING
        // shows the failed title.
        String title = (!unlinkResult.isSuccess() && unlinkResult != ResultCode.PENDING)
                ? getMessage("unlink.tableTitleFailed", locale)
                : getMessage("unlink.tableTitleSucceeded", locale);

        // The title spans two columns so it lines up with the key and value row below.
        table.addRow(new SmartCell(title, 2, SmartCell.Align.LEFT, SmartCell.Style.TOPIC));

        table.addRow(new SmartCell(getMessage("common.eslBarcode", locale), 1, SmartCell.Align.LEFT, SmartCell.Style.KEY),
                new SmartCell(eslBarcode, 1, SmartCell.Align.RIGHT, SmartCell.Style.VALUE));

        return table;
    }

}
