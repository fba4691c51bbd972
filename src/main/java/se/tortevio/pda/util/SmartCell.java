/*
 * Holds the content and rendering hints for one table cell: text, column span, alignment, style
 * and the optional click and edit attributes. The four constructors differ only in how many of the
 * trailing optional fields they fill; any field not passed is set to null. Every field also has a
 * setter, so a cell can be changed after it has been added to a SmartTable.
 */
package se.tortevio.pda.util;

import java.util.TreeSet;

public class SmartCell
{
    private String value;
    /**
     * Summed by SmartTable.getNumColumns for cells in the first row, so a null here makes that sum
     * throw a NullPointerException on unboxing.
     */
    private Integer colspan;
    private Align align;
    private Style style;
    private String onClick;
    private String editableName;
    /**
     * A TreeSet, so the allowed values iterate in sorted natural String order rather than
     * insertion order.
     */
    private TreeSet<String> editablePossibleValues;

    public SmartCell(String value, Integer colspan, Align align, Style style)
    {
        this.value = value;
        this.colspan = colspan;
        this.align = align;
        this.style = style;
        this.onClick = null;
        this.editableName = null;
        this.editablePossibleValues = null;
    }

    public SmartCell(String value, Integer colspan, Align align, Style style, String onClick)
    {
        this.value = value;
        this.colspan = colspan;
        this.align = align;
        this.style = style;
        this.onClick = onClick;
        this.editableName = null;
        this.editablePossibleValues = null;
    }

    public SmartCell(String value, Integer colspan, Align align, Style style, String onClick, String editableName)
    {
        this.value = value;
        this.colspan = colspan;
        this.align = align;
        this.style = style;
        this.onClick = onClick;
        this.editableName = editableName;
        this.editablePossibleValues = null;
    }

    /**
     * The set is stored by reference, so later changes to the caller's set are visible through
     * this cell.
     */
    public SmartCell(String value, Integer colspan, Align align, Style style, String onClick, String editableName, TreeSet<String> editablePossibleValues)
    {
        this.value = value;
        this.colspan = colspan;
        this.align = align;
        this.style = style;
        this.onClick = onClick;
        this.editableName = editableName;
        this.editablePossibleValues = editablePossibleValues;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public Integer getColspan()
    {
        return colspan;
    }

    public void setColspan(Integer colspan)
    {
        this.colspan = colspan;
    }

    public Align getAlign()
    {
        return align;
    }

    public void setAlign(Align align)
    {
        this.align = align;
    }

    public Style getStyle()
    {
        return style;
    }

    public void setStyle(Style style)
    {
        this.style = style;
    }

    public String getOnClick()
    {
        return onClick;
    }

    public void setOnClick(String onClick)
    {
        this.onClick = onClick;
    }

    public String getEditableName()
    {
        return editableName;
    }

    public void setEditableName(String editableName)
    {
        this.editableName = editableName;
    }

    public TreeSet<String> getEditablePossibleValues()
    {
        return editablePossibleValues;
    }

    public void setEditablePossibleValues(TreeSet<String> editablePossibleValues)
    {
        this.editablePossibleValues = editablePossibleValues;
    }

    public enum Align
    {
        LEFT,
        CENTER,
        RIGHT
    }

    /**
     * Only labels a cell; nothing in this class ties EDITABLE to editableName or
     * editablePossibleValues being set.
     */
    public enum Style
    {
        TOPIC,
        KEY,
        VALUE,
        EDITABLE
    }
}
