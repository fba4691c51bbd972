<%@ include file="/WEB-INF/views/common/header.jspf" %>
<h1><spring:message code="itemChange.editValues" text="Edit values"/></h1>
<jsp:include page="/WEB-INF/views/common/SmartTable.jsp"/>
<%-- Adds a value: GET to this same URL (/itemChange/editComboBox/{itemPropertyName}/{itemId}). --%>
<form method="get" action="${fn:escapeXml(requestScope['javax.servlet.forward.request_uri'])}">
<p><label><spring:message code="itemChange.newValue" text="New value"/> <input type="text" name="newValue" autofocus></label>
<input type="submit" value="<spring:message code="itemChange.addValue" text="Add" htmlEscape="true"/>"></p>
</form>
<%@ include file="/WEB-INF/views/common/footer.jspf" %>
