// Stand-in for the ESL server's poster template; its name is the name of a poster label model.
package se.tortevio.basesupport.pojo.poster;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class PosterTemplate {
    private String name;
    private boolean displayed;
}
