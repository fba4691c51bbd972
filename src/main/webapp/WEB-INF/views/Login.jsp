<%@ include file="/WEB-INF/views/common/header.jspf" %>
<h1><spring:message code="login.title" text="Log in"/></h1>
<c:if test="${not empty table}">
<jsp:include page="/WEB-INF/views/common/SmartTable.jsp"/>
</c:if>
<form method="post" action="${ctx}/j_spring_security_check">
<p><label><spring:message code="login.username" text="User name"/> <input type="text" name="username" autofocus></label></p>
<p><label><spring:message code="login.password" text="Password"/> <input type="password" name="password"></label></p>
<p><input type="submit" value="<spring:message code="login.submit" text="Log in" htmlEscape="true"/>"></p>
</form>
<%@ include file="/WEB-INF/views/common/footer.jspf" %>
