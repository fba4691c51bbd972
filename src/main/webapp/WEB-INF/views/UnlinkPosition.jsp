<%@ page contentType="text/html;charset=UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%-- Loaded into Unlink's result div when the label holds several items: each button posts the unlink form again. --%>
<p><spring:message code="unlink.selectPosition" text="The label holds several items. Select the position to unlink:"/></p>
<p>
<c:forEach var="order" begin="1" end="${numMultiAreas}">
<button type="button" onclick="unlinkPosition(${order})">${order}</button>
</c:forEach>
<button type="button" onclick="unlinkAll()"><spring:message code="unlink.allPositions" text="All"/></button>
</p>
