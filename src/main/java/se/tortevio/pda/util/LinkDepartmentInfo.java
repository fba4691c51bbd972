package se.tortevio.pda.util;

import java.util.Comparator;

import lombok.Data;

/**
 * A link department as offered on the link and unlink pages. The undefined entry (no department)
 * sorts first, the others by name.
 */
@Data
public class LinkDepartmentInfo implements Comparable<LinkDepartmentInfo> {

    private static final String UNDEFINED_VALUE = "";

    /**
     * false sorts before true, so the undefined value comes first. Ties on name fall back to
     * value. A null name or value throws.
     */
    private static final Comparator<LinkDepartmentInfo> ORDER = Comparator
            .comparing((LinkDepartmentInfo info) -> !UNDEFINED_VALUE.equals(info.getValue()))
            .thenComparing(LinkDepartmentInfo::getName)
            .thenComparing(LinkDepartmentInfo::getValue);

    private String name;
    private String value;
    private boolean checked;

    public static LinkDepartmentInfo undefined() {
        LinkDepartmentInfo undefined = new LinkDepartmentInfo();
        // "-" is the text shown for "no department".
        undefined.setName("-");
        undefined.setValue(UNDEFINED_VALUE);
        return undefined;
    }

    @Override
    public int compareTo(LinkDepartmentInfo other) {
        return ORDER.compare(this, other);
    }
}
