<%@ include file="/WEB-INF/views/common/header.jspf" %>
<%-- The list id is the {listId} of this page's URL: Spring exposes path variables with the model;
     the forwarded request URI (/taskToLight/listId/<id>) holds it too. --%>
<c:if test="${empty listId}">
<c:set var="listId" value="${fn:substringAfter(requestScope['javax.servlet.forward.request_uri'], '/listId/')}"/>
</c:if>
<h1><spring:message code="home.menu.taskToLight" text="Task to light"/></h1>
<script>
// Stores the item's status with the values entered for its tasks. The request carries only
// <task id>=<value> pairs: the handler reads every parameter name as a task id.
function changeItemStatus(itemId, status, form) {
    var data = new URLSearchParams();
    form.querySelectorAll('input[type="text"]').forEach(function (input) {
        data.append(input.name, input.value);
    });
    fetch('${ctx}/taskToLight/changeItemStatus/' + itemId + '/' + status, {method: 'POST', body: data})
        .then(function (response) {
            if (response.ok) {
                location.reload();
            } else {
                document.getElementById('result').textContent =
                    '<spring:message code="taskToLight.saveFailed" text="The status could not be saved." javaScriptEscape="true"/> (' + response.status + ')';
            }
        });
}
</script>
<div id="result"></div>

<c:forEach var="item" items="${itemsToCheck}">
<form class="taskItem" id="taskItem${item.id}" onsubmit="return false">
<h2><spring:eval expression="extraItemData[item.itemId].name" htmlEscape="true"/></h2>
<p><spring:message code="taskToLight.label" text="Label"/>: <spring:eval expression="extraItemData[item.itemId].eslBarcode" htmlEscape="true"/><br>
<spring:message code="taskToLight.itemStatus" text="Status"/>: <spring:message code="taskToLight.itemStatus.${item.status}" text="${item.status}"/></p>
<c:forEach var="task" items="${tasksToDo}">
<p><label><spring:message code="item.${task.property.name}" text="${task.property.name}"/>
(<spring:message code="taskToLight.expected" text="expected"/>: <spring:eval expression="extraItemData[item.itemId].expectedPropertyValues[task.property.name]" htmlEscape="true"/>)
<input type="text" name="${task.id}" value="${fn:escapeXml(item.taskValues[task.id])}"></label></p>
</c:forEach>
<p><c:forTokens var="status" items="NEW,OK,NOT_OK" delims=",">
<button type="button" onclick="changeItemStatus(${item.id}, '${status}', this.form)"><spring:message code="taskToLight.itemStatus.${status}" text="${status}"/></button>
</c:forTokens></p>
</form>
</c:forEach>

<p><a href="${ctx}/taskToLight/listId/${listId}/finished"><spring:message code="taskToLight.finished" text="Finished"/></a></p>
<%@ include file="/WEB-INF/views/common/footer.jspf" %>
