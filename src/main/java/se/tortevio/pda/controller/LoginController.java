/*
 * Serves the login page and the page shown after a failed login, both through the Login view. When
 * the system configuration says no login is needed, the form is skipped entirely.
 */
package se.tortevio.pda.controller;

import static se.tortevio.pda.util.SmartCell.Align.LEFT;
import static se.tortevio.pda.util.SmartCell.Align.RIGHT;
import static se.tortevio.pda.util.SmartCell.Style.KEY;
import static se.tortevio.pda.util.SmartCell.Style.TOPIC;
import static se.tortevio.pda.util.SmartCell.Style.VALUE;

import java.rmi.RemoteException;
import java.util.Locale;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;

import se.tortevio.pda.util.SmartCell;
import se.tortevio.pda.util.SmartTable;

@Controller
@RequestMapping("/login")
public class LoginController extends ExceptionController {


    @RequestMapping(value = "")
    public String handleRequestLogin(Model model,
                                     Locale locale) throws RemoteException {
        if (!pdaConfigurationService.getPDAConfig().getConfigSystem().isLoginNeeded()) {
            // The request is redirected to the security check URL without showing the form and
            // without adding the default model attributes.
            return "redirect:/j_spring_security_check";
        }

        addDefaultModelAttributes(model, locale);
        return "Login";
    }

    @RequestMapping(value = "/failed")
    public String handleRequestLoginFailed(Model model,
                                           Locale locale) throws RemoteException {
        addDefaultModelAttributes(model, locale);
        // The failure reason is shown in a table with a title row and a reason row, inside the
        // same Login view, so the user can try again on that page.
        SmartTable table = new SmartTable();
        table.addRow(new SmartCell(getMessage("login.loginFailed", locale), 2, LEFT, TOPIC));
        table.addRow(new SmartCell(getMessage("error.reason", locale), 1, LEFT, KEY),
                new SmartCell(getMessage("login.badCredentials", locale), 1, RIGHT, VALUE));
        model.addAttribute("table", table);
        return "Login";
    }
}
