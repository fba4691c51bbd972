// Stand-in for the ESL server's database: the host's data, read once from one JSON file and kept
// in memory. Every stand-in service reads and changes the same objects, so a change shows on the
// next page.
package se.tortevio.bootloader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.springframework.beans.support.PropertyComparator;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

public class HostStore {

    private final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final JsonNode root;

    private final Map<String, Object> sections = new HashMap<>();

    public HostStore(File file) throws IOException {
        root = mapper.readTree(file);
    }

    /**
     * The named list of the data file, converted once: every caller gets the same mutable list.
     * A list the file lacks starts empty.
     */
    public <T> List<T> list(String name, Class<T> type) {
        return get(name, mapper.getTypeFactory().constructCollectionType(ArrayList.class, type), new ArrayList<T>());
    }

    /**
     * The named value of the data file, converted once; null when the file lacks it.
     */
    public <T> T get(String name, TypeReference<T> type) {
        return get(name, type, null);
    }

    /**
     * The named value of the data file, converted once; when the file lacks it, the given value
     * (if not null) is kept under that name from now on.
     */
    public <T> T get(String name, TypeReference<T> type, T absent) {
        return get(name, mapper.getTypeFactory().constructType(type), absent);
    }

    /**
     * A copy of a stored object, as a remote call hands it out: changing it changes nothing here.
     */
    @SuppressWarnings("unchecked")
    public <T> T copy(T value) {
        return (T) mapper.convertValue(value, value.getClass());
    }

    /**
     * Copies of the given objects, sorted by the page request's sort properties and cut to its page.
     */
    public <T> Page<T> page(List<T> all, Pageable pageable) {
        Comparator<T> order = (a, b) -> 0;
        if (pageable.getSort() != null) {
            for (Sort.Order sortOrder : pageable.getSort()) {
                order = order.thenComparing(new PropertyComparator<>(sortOrder.getProperty(), sortOrder.isIgnoreCase(),
                        sortOrder.isAscending()));
            }
        }
        List<T> sorted = new ArrayList<>(all);
        sorted.sort(order);
        int from = Math.min(pageable.getOffset(), sorted.size());
        int to = Math.min(from + pageable.getPageSize(), sorted.size());
        List<T> page = sorted.subList(from, to).stream().map(this::copy).collect(Collectors.toList());
        return new PageImpl<>(page, pageable, sorted.size());
    }

    @SuppressWarnings("unchecked")
    private synchronized <T> T get(String name, JavaType type, T absent) {
        return (T) sections.computeIfAbsent(name, n -> root.has(n) ? mapper.convertValue(root.get(n), type) : absent);
    }
}
