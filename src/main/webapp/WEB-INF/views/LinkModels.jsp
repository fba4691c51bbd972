<%@ page contentType="text/html;charset=UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%-- Loaded into the link form's "models" div: the radios post the chosen modelId with the form. --%>
<c:choose>
<c:when test="${eslModels == null}">
<p><spring:message code="link.noModels" text="No models found for this label"/></p>
</c:when>
<c:when test="${not empty eslModels}">
<p><spring:message code="link.model" text="Model"/></p>
<c:forEach var="eslModel" items="${eslModels}">
<p><label><input type="radio" name="modelId" value="${eslModel.id}"<c:if test="${eslModel.checked}"> checked</c:if>> ${fn:escapeXml(eslModel.name)}</label></p>
</c:forEach>
</c:when>
</c:choose>
