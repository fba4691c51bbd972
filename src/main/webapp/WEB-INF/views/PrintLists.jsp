<%@ include file="/WEB-INF/views/common/header.jspf" %>
<style>.iconImgDelete::after { content: "delete"; }</style>
<h1><spring:message code="home.menu.print" text="Print"/></h1>
<%-- The batch table is in the model only when at least one batch exists. --%>
<c:if test="${not empty table}">
<jsp:include page="/WEB-INF/views/common/SmartTable.jsp"/>
</c:if>
<%-- createList clears the list kept in the session and opens the new list page (batch id 0) with
     the default print model. Only when another overlay model is chosen is it carried into that
     page's URL. --%>
<script>
function createList(form) {
    var checked = form.querySelector('input[name="modelId"]:checked');
    if (!checked || checked.defaultChecked) {
        return true;
    }
    fetch(form.action, {method: 'POST', redirect: 'manual'}).then(function () {
        openURL('${ctx}/print/batchId/0/modelId/' + checked.value);
    });
    return false;
}
</script>
<form method="post" action="${ctx}/print/createList" onsubmit="return createList(this)">
<c:if test="${not empty overlayModels}">
<p><spring:message code="print.newListModel" text="Model of the new list"/></p>
<c:forEach var="overlayModel" items="${overlayModels}">
<label><input type="radio" name="modelId" value="${overlayModel.id}"<c:if test="${overlayModel.checked}"> checked</c:if>> ${fn:escapeXml(overlayModel.name)}</label><br>
</c:forEach>
</c:if>
<input type="submit" value="<spring:message code="print.createList" text="Create list" htmlEscape="true"/>">
</form>
<%@ include file="/WEB-INF/views/common/footer.jspf" %>
