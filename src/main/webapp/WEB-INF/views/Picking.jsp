<%@ include file="/WEB-INF/views/common/header.jspf" %>
<h1><spring:message code="home.menu.pickList" text="Pick list"/></h1>
<script>
// Posts a pick, skip or unpick and reloads the page; an error answer (a table) is shown instead.
function pickAction(url, data) {
    data = data || new URLSearchParams();
    data.append('ajax', 'true');
    fetch(url, {method: 'POST', body: data}).then(function (response) {
        if (response.ok) {
            location.reload();
        } else {
            response.text().then(function (html) { document.getElementById('result').innerHTML = html; });
        }
    });
}

function pick(pickId, form) {
    pickAction('${ctx}/pickList/pick/' + pickId, new URLSearchParams({actualItemId: form.elements['actualItemId'].value}));
    return false;
}

// Shows the item id that a scanned barcode or text resolves to.
function scan(form) {
    var url = '${ctx}/pickList/scan?ajax=true&scannedItemId=' + encodeURIComponent(form.elements['scannedItemId'].value);
    fetch(url).then(function (response) {
        return response.text().then(function (text) {
            var result = document.getElementById('scanResult');
            if (response.ok) {
                result.textContent = text;
            } else {
                result.innerHTML = text;
            }
        });
    });
    return false;
}
</script>

<form onsubmit="return scan(this)">
<label><spring:message code="picking.scan" text="Scan"/>
<input type="text" name="scannedItemId" autofocus></label>
<input type="submit" value="<spring:message code="picking.scan" text="Scan" htmlEscape="true"/>">
</form>
<div id="scanResult"></div>
<div id="result"></div>

<c:forEach var="item" items="${itemsToPick}">
<div class="pickItem" id="pickItem${item.id}">
<h2><spring:eval expression="extraItemData[item.itemId].name" htmlEscape="true"/></h2>
<table>
<tr><td><spring:message code="item.ITEMID" text="Item id"/></td><td>${fn:escapeXml(item.itemId)}</td></tr>
<tr><td><spring:message code="item.PRICE" text="Price"/></td><td><spring:eval expression="extraItemData[item.itemId].price" htmlEscape="true"/></td></tr>
<tr><td><spring:message code="picking.eslBarcode" text="Label"/></td><td><spring:eval expression="extraItemData[item.itemId].eslBarcode" htmlEscape="true"/></td></tr>
<tr><td><spring:message code="picking.position" text="Position"/></td><td><spring:eval expression="extraItemData[item.itemId].position" var="position"/><c:if test="${not empty position}">x <spring:eval expression="extraItemData[item.itemId].position.x"/>, y <spring:eval expression="extraItemData[item.itemId].position.y"/>, <spring:message code="picking.floor" text="floor"/> <spring:eval expression="extraItemData[item.itemId].position.floor"/></c:if></td></tr>
<tr><td><spring:message code="picking.sics" text="Barcodes"/></td><td><spring:eval expression="extraItemData[item.itemId].sics" var="sics"/><c:forEach var="sic" items="${sics}" varStatus="sicStatus">${sicStatus.first ? '' : ', '}${fn:escapeXml(sic)}</c:forEach></td></tr>
<tr><td><spring:message code="picking.picked" text="Picked"/></td><td>${item.pickedQuantity} / ${item.quantity}<c:forEach var="actualItemId" items="${item.actualItemIds}" varStatus="actualStatus">${actualStatus.first ? ': ' : ', '}${fn:escapeXml(actualItemId)}</c:forEach><c:if test="${item.finished}"> (<spring:message code="picking.done" text="done"/>)</c:if></td></tr>
</table>
<%-- The item actually picked: the listed item, or a replacement when the pick allows one. --%>
<form onsubmit="return pick(${item.id}, this)">
<c:choose>
<c:when test="${item.allowReplacement}">
<label><spring:message code="picking.actualItemId" text="Picked item"/>
<input type="text" name="actualItemId" value="${fn:escapeXml(item.itemId)}"></label>
</c:when>
<c:otherwise>
<input type="hidden" name="actualItemId" value="${fn:escapeXml(item.itemId)}">
</c:otherwise>
</c:choose>
<input type="submit" value="<spring:message code="picking.pick" text="Pick" htmlEscape="true"/>">
<button type="button" onclick="pickAction('${ctx}/pickList/skip/${item.id}')"><spring:message code="picking.skip" text="Skip"/></button>
<button type="button" onclick="pickAction('${ctx}/pickList/unpick/${item.id}')"><spring:message code="picking.unpick" text="Unpick"/></button>
</form>
</div>
</c:forEach>

<p><a href="${ctx}/pickList/picking/finished?selectedPickLists=${fn:escapeXml(fn:join(paramValues.selectedPickLists, ','))}"><spring:message code="picking.finished" text="Finished"/></a></p>
<%@ include file="/WEB-INF/views/common/footer.jspf" %>
