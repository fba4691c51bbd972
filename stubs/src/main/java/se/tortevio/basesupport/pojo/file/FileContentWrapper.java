// Stand-in for the ESL server's wrapper of a stored file's content.
package se.tortevio.basesupport.pojo.file;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class FileContentWrapper {
    private byte[] data;
}
