<%@ include file="/WEB-INF/views/common/header.jspf" %>
<h1><spring:message code="home.menu.presentation" text="Presentation"/></h1>
<p><spring:message code="presentation.propertyType" text="Property type"/>: ${fn:escapeXml(propertyMode)}</p>
<form method="post" action="${ctx}/presentation/executePresentation" onsubmit="return postForm(this, 'result')">
<p><label><spring:message code="presentation.searchString" text="Item id, item barcode or ESL barcode"/>
<input type="text" name="searchString" autofocus></label></p>
<c:forEach var="presentation" items="${presentations}">
<p><label><input type="radio" name="presentation" value="${fn:escapeXml(presentation.value)}"<c:if test="${presentation.checked}"> checked</c:if>> ${fn:escapeXml(presentation.name)}</label></p>
</c:forEach>
<p><input type="submit" value="<spring:message code="presentation.execute" text="Change presentation" htmlEscape="true"/>"></p>
</form>
<div id="result"></div>
<%@ include file="/WEB-INF/views/common/footer.jspf" %>
