<%@ include file="/WEB-INF/views/common/header.jspf" %>
<h1><spring:message code="infrastructureStatus.title" text="Infrastructure status"/></h1>
<p id="generalStatus">
<a href="${ctx}/eslStatus"><spring:message code="home.eslStatus" text="ESL status"/></a>:
<c:if test="${not empty generalEslStatus}">${generalEslStatus} <spring:eval expression="generalEslStatus.convertToCss()" htmlEscape="false"/></c:if>
<br>
<a href="${ctx}/infrastructureStatus"><spring:message code="home.infrastructureStatus" text="Infrastructure status"/></a>:
<c:if test="${not empty generalInfrastructureStatus}">${generalInfrastructureStatus} <spring:eval expression="generalInfrastructureStatus.convertToCss()" htmlEscape="false"/></c:if>
</p>
<jsp:include page="/WEB-INF/views/common/SmartTable.jsp"/>
<%@ include file="/WEB-INF/views/common/footer.jspf" %>
