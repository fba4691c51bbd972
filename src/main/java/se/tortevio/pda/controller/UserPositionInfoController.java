/*
 * Returns the handheld's user-position configuration as JSON, taken from the current PDA
 * configuration.
 */
package se.tortevio.pda.controller;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

import se.tortevio.Remote.RemotePDAConfig;

@RestController
@RequestMapping("/userPositionInfo")
public class UserPositionInfoController extends ExceptionController {

    @RequestMapping(value = "", produces = "application/json", method = RequestMethod.GET)
    @ResponseBody
    public RemotePDAConfig.ConfigUserPosition getUserPositionInfo() {
        // The configuration is fetched for each call, so changes appear on the next request.
        return pdaConfigurationService.getPDAConfig().getConfigUserPosition();
    }
}
