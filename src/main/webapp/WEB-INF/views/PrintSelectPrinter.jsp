<%@ include file="/WEB-INF/views/common/header.jspf" %>
<h1><spring:message code="print.selectPrinter" text="Select printer"/></h1>
<form method="post" action="${ctx}/print/printList/${batchId}">
<c:forEach var="printer" items="${printers}">
<label><input type="radio" name="printer" value="${fn:escapeXml(printer.name)}"<c:if test="${printer.checked}"> checked</c:if>> ${fn:escapeXml(printer.name)}</label><br>
</c:forEach>
<input type="submit" value="<spring:message code="print.printList" text="Print" htmlEscape="true"/>">
</form>
<%@ include file="/WEB-INF/views/common/footer.jspf" %>
