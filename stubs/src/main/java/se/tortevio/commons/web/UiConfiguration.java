// Stand-in for the ESL server's UI configuration: the list of values of one configuration.
package se.tortevio.commons.web;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class UiConfiguration {
    private List<String> value = new ArrayList<>();
}
