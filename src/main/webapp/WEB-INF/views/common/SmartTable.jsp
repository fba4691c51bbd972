<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- Renders the request attribute "table" (util/SmartTable). Cell values are HTML built by the controllers. --%>
<c:if test="${not empty table}">
<c:set var="settings" value="${table.editableTableSettings}"/>
<c:if test="${table.editable}">
<form id="${fn:escapeXml(settings.editableFormId)}" onsubmit="return submitEditableTable(this)">
</c:if>
<table<c:if test="${not empty table.tableId}"> id="${fn:escapeXml(table.tableId)}"</c:if>>
<c:forEach var="row" items="${table.rows}" varStatus="rowStatus">
<c:set var="rowId" value="${table.rowIds[rowStatus.index]}"/>
<tr<c:if test="${not empty rowId}"> id="${fn:escapeXml(rowId)}"</c:if>>
<c:forEach var="cell" items="${row}">
<td colspan="${cell.colspan}" class="${cell.align} ${cell.style}"<c:if test="${not empty cell.onClick}"> onclick="${fn:escapeXml(cell.onClick)}"</c:if>>
<c:choose>
<c:when test="${not empty cell.editableName and not empty cell.editablePossibleValues}">
<select name="${fn:escapeXml(cell.editableName)}">
<c:forEach var="option" items="${cell.editablePossibleValues}">
<option value="${fn:escapeXml(option)}"<c:if test="${option == cell.value}"> selected</c:if>>${fn:escapeXml(option)}</option>
</c:forEach>
</select>
</c:when>
<c:when test="${not empty cell.editableName}">
<input type="text" name="${fn:escapeXml(cell.editableName)}" value="${fn:escapeXml(cell.value)}">
</c:when>
<c:otherwise>${cell.value}</c:otherwise>
</c:choose>
</td>
</c:forEach>
</tr>
</c:forEach>
</table>
<c:if test="${table.editable}">
<c:if test="${settings.showSubmitButton}">
<input type="submit" value="${fn:escapeXml(settings.submitButtonValue)}">
</c:if>
</form>
</c:if>
</c:if>
