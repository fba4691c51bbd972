package se.tortevio.pda;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

import se.tortevio.pda.util.SmartCell;
import se.tortevio.pda.util.SmartTable;

/**
 * The module's real configuration with the host stand-in over the test data; each test class gets
 * a fresh context, so the changes a class makes stay in it.
 */
@SpringJUnitWebConfig(WebConfig.class)
@TestPropertySource(properties = "pda.hostData=src/test/resources/test-data.json")
@DirtiesContext
public abstract class WebTestBase {

    @Autowired
    protected WebApplicationContext context;

    @Autowired
    protected PDAConfigurationService pdaConfigurationService;

    protected MockMvc mvc;

    @BeforeEach
    void setUpMockMvc() {
        // Built without the security filter chain, so requests reach the controllers without a
        // login.
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
    }

    /**
     * The cell values of the model's SmartTable, joined row by row with " | ".
     */
    protected static String table(MvcResult result, String name) {
        // An absent attribute throws NullPointerException and a non-SmartTable throws
        // ClassCastException; either fails the test.
        SmartTable table = (SmartTable) result.getModelAndView().getModel().get(name);
        // Row boundaries are not marked. Rows [A, B] and [C] give "A | B | C".
        return table.getRows().stream().flatMap(List::stream).map(SmartCell::getValue)
                .collect(Collectors.joining(" | "));
    }

    /**
     * Most controllers put their table under "table".
     */
    protected static String table(MvcResult result) {
        return table(result, "table");
    }
}
