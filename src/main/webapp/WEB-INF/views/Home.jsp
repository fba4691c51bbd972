<%@ include file="/WEB-INF/views/common/header.jspf" %>
<h1><spring:message code="home.title" text="Home"/></h1>
<ul id="homeSections">
<c:forEach var="section" items="${homeSections}">
<li><a id="${section.sectionName}" class="${section.sectionImg}" href="${ctx}${section.sectionUrl}"><c:out value="${section.sectionTitle}"/></a> ${section.status}</li>
</c:forEach>
</ul>
<%@ include file="/WEB-INF/views/common/generalStatus.jspf" %>
<c:if test="${loginNeeded}">
<p><a id="logoutLink" href="${ctx}/logout"><spring:message code="home.logout" text="Log out"/></a></p>
</c:if>
<%@ include file="/WEB-INF/views/common/footer.jspf" %>
