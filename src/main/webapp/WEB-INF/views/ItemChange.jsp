<%@ include file="/WEB-INF/views/common/header.jspf" %>
<h1><spring:message code="home.menu.itemChange" text="Item change"/></h1>
<form id="itemChangeForm" method="post" action="${ctx}/itemChange/getProperties" onsubmit="return postForm(this, 'result')">
<p><label><spring:message code="itemChange.searchString" text="Item id or barcode"/>
<input type="text" name="searchString" value="${fn:escapeXml(quickSearch)}" autofocus></label>
<input type="submit" value="<spring:message code="itemChange.search" text="Search" htmlEscape="true"/>"></p>
</form>
<div id="result"></div>
<script>
// Called by the editable table's form (formItemChangeSave). Saving answers with an empty body;
// the item is then shown again with its saved values. An error comes back as a table.
function submitEditableTable(form) {
    var data = new URLSearchParams(new FormData(form));
    data.append('ajax', 'true');
    fetch('${ctx}/itemChange/saveProperties', {method: 'POST', body: data})
        .then(function (response) { return response.text(); })
        .then(function (html) {
            if (html.trim()) {
                document.getElementById('result').innerHTML = html;
            } else {
                postForm(document.getElementById('itemChangeForm'), 'result');
            }
        });
    return false;
}
</script>
<c:if test="${not empty quickSearch}">
<script>postForm(document.getElementById('itemChangeForm'), 'result');</script>
</c:if>
<%@ include file="/WEB-INF/views/common/footer.jspf" %>
