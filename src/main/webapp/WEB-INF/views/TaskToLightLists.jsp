<%@ include file="/WEB-INF/views/common/header.jspf" %>
<h1><spring:message code="home.menu.taskToLight" text="Task to light"/></h1>
<jsp:include page="/WEB-INF/views/common/SmartTable.jsp"/>
<%@ include file="/WEB-INF/views/common/footer.jspf" %>
