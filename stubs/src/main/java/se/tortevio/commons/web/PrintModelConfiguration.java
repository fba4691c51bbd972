// Stand-in for the ESL server's printer setting of a print host: the printer for one label model.
package se.tortevio.commons.web;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class PrintModelConfiguration {
    private int model;
    private String printer;
}
