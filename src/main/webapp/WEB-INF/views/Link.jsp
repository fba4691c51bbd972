<%@ include file="/WEB-INF/views/common/header.jspf" %>
<h1><spring:message code="home.menu.link" text="Link"/></h1>
<form id="linkForm" method="post" action="${ctx}/link/executeLink" onsubmit="return postForm(this, 'result')">
<c:if test="${configLink.showLinkDepartmentSelection}">
<p><label><spring:message code="common.department" text="Department"/>
<select name="department">
<c:forEach var="department" items="${departments}">
<option value="${fn:escapeXml(department.value)}"<c:if test="${department.checked}"> selected</c:if>>${fn:escapeXml(department.name)}</option>
</c:forEach>
</select></label></p>
</c:if>
<c:if test="${not empty locations}">
<p><label><spring:message code="link.location" text="Location"/>
<select name="location">
<option value=""></option>
<c:forEach var="location" items="${locations}">
<option value="${fn:escapeXml(location)}">${fn:escapeXml(location)}</option>
</c:forEach>
</select></label></p>
</c:if>
<p><label><spring:message code="common.eslBarcode" text="ESL barcode"/>
<input type="text" name="eslBarcode" autofocus onchange="loadLinkModels(this.value)"></label></p>
<div id="models"></div>
<p><label><spring:message code="link.itemId" text="Item id or barcode"/> <input type="text" name="itemId"></label></p>
<p><label><spring:message code="link.linkOrder" text="Position on the label"/> <input type="number" name="linkOrder" min="1" step="1"></label></p>
<c:if test="${configLink.geoLinkMode.manual or configLink.geoLinkMode == 'AUTO_POSITION'}">
<p><spring:message code="link.manualPosition" text="Manual position (x, y, floor)"/>
<input type="number" name="manualPositionX" step="any">
<input type="number" name="manualPositionY" step="any">
<input type="number" name="manualPositionFloor" step="1"></p>
<p><spring:message code="link.blePosition" text="BLE position (x, y, floor)"/>
<input type="number" name="blePositionX" step="any">
<input type="number" name="blePositionY" step="any">
<input type="number" name="blePositionFloor" step="1"></p>
</c:if>
<p><input type="submit" value="<spring:message code="link.execute" text="Link" htmlEscape="true"/>"></p>
</form>
<div id="result"></div>
<script>
// Loads the models of the scanned label's product (LinkModels) into the form, so the chosen
// modelId is posted with it.
function loadLinkModels(eslBarcode) {
    var models = document.getElementById('models');
    if (!eslBarcode) {
        models.innerHTML = '';
        return;
    }
    fetch('${ctx}/link/getModels', {method: 'POST', body: new URLSearchParams({eslBarcode: eslBarcode})})
        .then(function (response) { return response.text(); })
        .then(function (html) { models.innerHTML = html; });
}
</script>
<%@ include file="/WEB-INF/views/common/footer.jspf" %>
