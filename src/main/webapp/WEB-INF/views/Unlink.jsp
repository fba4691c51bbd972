<%@ include file="/WEB-INF/views/common/header.jspf" %>
<h1><spring:message code="home.menu.unlink" text="Unlink"/></h1>
<form id="unlinkForm" method="post" action="${ctx}/unlink/executeUnlink" onsubmit="return postForm(this, 'result')">
<c:if test="${configLink.showLinkDepartmentSelection}">
<p><label><spring:message code="common.department" text="Department"/>
<select name="department">
<c:forEach var="department" items="${departments}">
<option value="${fn:escapeXml(department.value)}"<c:if test="${department.checked}"> selected</c:if>>${fn:escapeXml(department.name)}</option>
</c:forEach>
</select></label></p>
</c:if>
<p><label><spring:message code="common.eslBarcode" text="ESL barcode"/> <input type="text" name="eslBarcode" autofocus></label></p>
<%-- Set by unlinkPosition(order) / unlinkAll() (pda.js) when the label holds several items. --%>
<input type="hidden" name="unlinkOrder" value="">
<input type="hidden" name="unlinkAllPositions" value="false">
<p><input type="submit" value="<spring:message code="unlink.execute" text="Unlink" htmlEscape="true"/>"></p>
</form>
<div id="result"></div>
<%@ include file="/WEB-INF/views/common/footer.jspf" %>
