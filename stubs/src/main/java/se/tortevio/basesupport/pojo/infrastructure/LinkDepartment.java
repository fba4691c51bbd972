// Stand-in for the ESL server's link department: id, alias and the client host names that link
// for it.
package se.tortevio.basesupport.pojo.infrastructure;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class LinkDepartment {
    private String id;
    private String alias;
    private List<String> hosts = new ArrayList<>();
}
