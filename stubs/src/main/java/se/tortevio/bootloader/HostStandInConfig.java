// Stand-in for the ESL server's wiring: it creates the host's services (every stand-in class
// annotated as a Spring component under se.tortevio, outside the module) over one HostStore read
// from the data file named by the system property pda.hostData.
package se.tortevio.bootloader;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.type.TypeReference;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.FilterType;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.provisioning.InMemoryUserDetailsManager;

@Configuration
@ComponentScan(basePackages = "se.tortevio", excludeFilters = {
        @ComponentScan.Filter(type = FilterType.REGEX, pattern = "se\\.tortevio\\.pda\\..*"),
        @ComponentScan.Filter(Configuration.class)})
public class HostStandInConfig {

    @Bean
    public HostStore hostStore(@Value("${pda.hostData:stubs/example-data.json}") String path) throws IOException {
        return new HostStore(new File(path));
    }

    /**
     * The host's users, each with a name and a password in the data file.
     */
    @Bean
    public UserDetailsService userDetailsService(HostStore hostStore) {
        InMemoryUserDetailsManager users = new InMemoryUserDetailsManager();
        List<Map<String, String>> entries = hostStore.get("users", new TypeReference<List<Map<String, String>>>() {});
        if (entries != null) {
            entries.forEach(user -> users.createUser(User.withUsername(user.get("name"))
                    .password("{noop}" + user.get("password")).roles("USER").build()));
        }
        return users;
    }
}
