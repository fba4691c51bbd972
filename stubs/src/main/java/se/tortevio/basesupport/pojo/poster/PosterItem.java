// Stand-in for the ESL server's item shown on a poster, in display order.
package se.tortevio.basesupport.pojo.poster;

import lombok.Data;

@Data
public class PosterItem {
    private int id;
    private String itemId;
    private String posterId;
    private boolean visible;
}
