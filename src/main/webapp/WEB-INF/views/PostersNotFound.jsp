<%@ include file="/WEB-INF/views/common/header.jspf" %>
<h1><spring:message code="home.menu.poster" text="Poster"/></h1>
<p><spring:message code="poster.notFound" text="No posters found."/></p>
<%@ include file="/WEB-INF/views/common/footer.jspf" %>
