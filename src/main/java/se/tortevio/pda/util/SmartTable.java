/*
 * Builds a table as an ordered list of rows of SmartCell objects, with a row id list that runs
 * alongside the rows. Every addRow overload updates both lists together, so index i in rowIds
 * names row i in rows. The table counts as editable only once EditableTableSettings are attached.
 */
package se.tortevio.pda.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SmartTable
{
    private List<List<SmartCell>> rows;
    /**
     * Kept index-aligned with rows; overloads without an id store an empty string for that row.
     */
    private List<String> rowIds;
    private EditableTableSettings editableTableSettings;
    private String tableId;

    public SmartTable()
    {
        this("");
    }

    public SmartTable(String tableId)
    {
        this.rows = new ArrayList<>();
        this.rowIds = new ArrayList<>();
        this.editableTableSettings = null;
        this.tableId = tableId;
    }

    public String getTableId()
    {
        return tableId;
    }

    /**
     * Returns the live list, so adding or removing rows through it bypasses rowIds and breaks the
     * alignment between the two lists.
     */
    public List<List<SmartCell>> getRows()
    {
        return rows;
    }

    public List<String> getRowIds()
    {
        return rowIds;
    }

    public void addRow(SmartCell... smartCells)
    {
        addRow("", smartCells);
    }

    public void addRow(String rowId, SmartCell... smartCells)
    {
        rowIds.add(rowId);
        // The varargs array is copied into a fresh ArrayList, so each row can later grow or shrink
        // on its own.
        rows.add(new ArrayList<>(Arrays.asList(smartCells)));
    }

    /**
     * rowIds is updated first, so a bad index throws IndexOutOfBoundsException before rows is
     * touched and the two lists stay aligned.
     */
    public void addRow(String rowId, int index, SmartCell... smartCells)
    {
        rowIds.add(index, rowId);
        rows.add(index, new ArrayList<>(Arrays.asList(smartCells)));
    }

    public void addRow(int index, SmartCell... smartCells)
    {
        addRow("", index, smartCells);
    }

    /**
     * Counts columns from the first row only, as the sum of its colspans; for example cells with
     * colspans 1 and 2 give 3. Later rows are not checked against this width.
     */
    public Integer getNumColumns()
    {
        if (rows.isEmpty())
            return 0;

        List<SmartCell> firstRow = rows.iterator().next();

        if (firstRow.isEmpty())
            return 0;

        Integer numColumns = 0;
        for (SmartCell smartCell : firstRow)
            numColumns += smartCell.getColspan();

        return numColumns;
    }

    public boolean isEditable()
    {
        return editableTableSettings != null;
    }

    public EditableTableSettings getEditableTableSettings()
    {
        return editableTableSettings;
    }

    public void setEditableTableSettings(EditableTableSettings editableTableSettings)
    {
        this.editableTableSettings = editableTableSettings;
    }

    /**
     * Form-level options for an editable table: the form id and whether a submit button is shown,
     * and with what label.
     */
    public static class EditableTableSettings
    {
        private String editableFormId;
        private boolean showSubmitButton;
        private String submitButtonValue;

        public EditableTableSettings(String editableFormId, boolean showSubmitButton, String submitButtonValue)
        {
            this.editableFormId = editableFormId;
            this.showSubmitButton = showSubmitButton;
            this.submitButtonValue = submitButtonValue;
        }

        public String getEditableFormId()
        {
            return editableFormId;
        }

        public void setEditableFormId(String editableFormId)
        {
            this.editableFormId = editableFormId;
        }

        public boolean isShowSubmitButton()
        {
            return showSubmitButton;
        }

        public void setShowSubmitButton(boolean showSubmitButton)
        {
            this.showSubmitButton = showSubmitButton;
        }

        public String getSubmitButtonValue()
        {
            return submitButtonValue;
        }

        public void setSubmitButtonValue(String submitButtonValue)
        {
            this.submitButtonValue = submitButtonValue;
        }
    }
}
