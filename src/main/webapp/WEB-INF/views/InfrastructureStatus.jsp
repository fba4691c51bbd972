<%@ include file="/WEB-INF/views/common/header.jspf" %>
<h1><spring:message code="infrastructureStatus.title" text="Infrastructure status"/></h1>
<%@ include file="/WEB-INF/views/common/generalStatus.jspf" %>
<jsp:include page="/WEB-INF/views/common/SmartTable.jsp"/>
<%@ include file="/WEB-INF/views/common/footer.jspf" %>
