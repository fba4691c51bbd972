<%@ include file="/WEB-INF/views/common/header.jspf" %>
<h1>${fn:escapeXml(batchName)}</h1>
<script>
var confirmDeleteList = '<spring:message code="print.confirmDeleteList" text="Delete the list?" javaScriptEscape="true"/>';

// The model select of the overview table: reopen this list with the chosen model.
function submitEditableTable(form) {
    var data = new URLSearchParams();
    data.append('changePrintListModel', form.elements['changePrintListModel'].value);
    openURL('${ctx}/print/batchId/${batchId}?' + data.toString());
    return false;
}

// After each added overlay, re-read this list's page and copy its overlay count.
function updateNumOverlays() {
    fetch('${ctx}/print/batchId/${batchId}')
        .then(function (response) { return response.text(); })
        .then(function (html) {
            var page = new DOMParser().parseFromString(html, 'text/html');
            var count = page.getElementById('numOverlays');
            if (count) {
                document.getElementById('numOverlays').textContent = count.textContent;
            }
        });
}
</script>
<c:set var="table" value="${overviewTable}" scope="request"/>
<jsp:include page="/WEB-INF/views/common/SmartTable.jsp"/>
<script>
// The model select has no submit button: choosing a model submits it.
var modelSelect = document.querySelector('#formChangePrintListModel select');
if (modelSelect) {
    modelSelect.onchange = function () { submitEditableTable(this.form); };
}
</script>

<form method="post" action="${ctx}/print/addOverlay" onsubmit="return postForm(this, 'result')">
<label><spring:message code="print.itemBarcode" text="Item barcode"/>
<input type="text" name="itemBarcode" autofocus></label>
<input type="hidden" name="batchId" value="${batchId}">
<input type="hidden" name="modelId" value="${modelId}">
<input type="hidden" name="batchName" value="${fn:escapeXml(batchName)}">
<input type="submit" value="<spring:message code="print.addOverlay" text="Add" htmlEscape="true"/>">
</form>
<div id="result"></div>
<script>
new MutationObserver(updateNumOverlays).observe(document.getElementById('result'), {childList: true});
</script>

<form method="post" action="${ctx}/print/printList/${batchId}">
<input type="submit" value="<spring:message code="print.printList" text="Print" htmlEscape="true"/>">
</form>
<p><a href="${ctx}/print/deleteList/${batchId}" onclick="return confirm(confirmDeleteList)"><spring:message code="print.deleteList" text="Delete list"/></a></p>
<%@ include file="/WEB-INF/views/common/footer.jspf" %>
