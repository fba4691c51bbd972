<%@ include file="/WEB-INF/views/common/header.jspf" %>
<h1><spring:message code="home.menu.poster" text="Poster"/></h1>
<form method="post" action="${ctx}/poster/search">
<label><spring:message code="poster.searchString" text="Poster id or alias"/>
<input type="text" name="searchString" autofocus></label>
<input type="submit" value="<spring:message code="poster.search" text="Search" htmlEscape="true"/>">
</form>
<jsp:include page="/WEB-INF/views/common/SmartTable.jsp"/>
<%@ include file="/WEB-INF/views/common/footer.jspf" %>
