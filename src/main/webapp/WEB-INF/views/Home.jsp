<%@ include file="/WEB-INF/views/common/header.jspf" %>
<h1><spring:message code="home.title" text="Home"/></h1>
<ul id="homeSections">
<c:forEach var="section" items="${homeSections}">
<li><a id="${section.sectionName}" class="${section.sectionImg}" href="${ctx}${section.sectionUrl}"><c:out value="${section.sectionTitle}"/></a> ${section.status}</li>
</c:forEach>
</ul>
<p id="generalStatus">
<a href="${ctx}/eslStatus"><spring:message code="home.eslStatus" text="ESL status"/></a>:
<c:if test="${not empty generalEslStatus}">${generalEslStatus} <spring:eval expression="generalEslStatus.convertToCss()" htmlEscape="false"/></c:if>
<br>
<a href="${ctx}/infrastructureStatus"><spring:message code="home.infrastructureStatus" text="Infrastructure status"/></a>:
<c:if test="${not empty generalInfrastructureStatus}">${generalInfrastructureStatus} <spring:eval expression="generalInfrastructureStatus.convertToCss()" htmlEscape="false"/></c:if>
</p>
<c:if test="${loginNeeded}">
<p><a id="logoutLink" href="${ctx}/logout"><spring:message code="home.logout" text="Log out"/></a></p>
</c:if>
<%@ include file="/WEB-INF/views/common/footer.jspf" %>
