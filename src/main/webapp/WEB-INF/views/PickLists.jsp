<%@ include file="/WEB-INF/views/common/header.jspf" %>
<style>tr.selected { background: #ccc; }</style>
<h1><spring:message code="home.menu.pickList" text="Pick list"/></h1>
<jsp:include page="/WEB-INF/views/common/SmartTable.jsp"/>
<script>
// Asks whether the selected lists (pickListClicked) may be started; the request carries only
// <list id>=<status shown> pairs, because the handler reads every parameter name as a list id.
function startPicking() {
    var ids = Object.keys(selectedPickLists);
    var message = document.getElementById('startPickingMessage');
    if (ids.length === 0) {
        message.textContent = '<spring:message code="pickList.noneSelected" text="Select at least one list." javaScriptEscape="true"/>';
        return;
    }
    var data = new URLSearchParams();
    ids.forEach(function (id) { data.append(id, selectedPickLists[id]); });
    var pickingUrl = '${ctx}/pickList/picking?selectedPickLists=' + ids.join(',');
    fetch('${ctx}/pickList/testStartPicking', {method: 'POST', body: data})
        .then(function (response) { return response.json(); })
        .then(function (status) {
            if (status === 'LIST_IS_SAFE_TO_START') {
                openURL(pickingUrl);
            } else if (status === 'LIST_ALREADY_STARTED') {
                confirmOpenURL('<spring:message code="pickList.alreadyStarted" text="A selected list has already been started by someone else. Continue?" javaScriptEscape="true"/>', pickingUrl);
            } else if (status === 'LIST_ALREADY_COMPLETED') {
                message.textContent = '<spring:message code="pickList.alreadyCompleted" text="A selected list is already completed." javaScriptEscape="true"/>';
            } else {
                message.textContent = status;
            }
        });
}
</script>
<p><button type="button" onclick="startPicking()"><spring:message code="pickList.startPicking" text="Start picking"/></button></p>
<p id="startPickingMessage"></p>
<%@ include file="/WEB-INF/views/common/footer.jspf" %>
