<%@ include file="/WEB-INF/views/common/header.jspf" %>
<h1><spring:message code="fingerprint.title" text="Fingerprint"/></h1>

<h2><spring:message code="fingerprint.floors" text="Floors"/></h2>
<ul id="floors">
<c:forEach var="floor" items="${geoStore.floors}">
<li>${floor.number} <c:out value="${floor.name}"/><ul>
<c:forEach var="edge" items="${floor.edges}"><li><c:out value="${edge.id}"/>: (${edge.fromX}, ${edge.fromY}) - (${edge.toX}, ${edge.toY})</li></c:forEach>
</ul></li>
</c:forEach>
</ul>

<h2><spring:message code="fingerprint.edge" text="Edge"/></h2>
<form id="edgeForm" onsubmit="return updateEdge(this)">
<label>id <input type="text" name="id"></label>
<label><spring:message code="fingerprint.floor" text="Floor"/> <input type="number" step="1" name="floor" value="${geoStore.floors[0].number}"></label>
<label>x1 <input type="number" step="any" name="fromX"></label>
<label>y1 <input type="number" step="any" name="fromY"></label>
<label>x2 <input type="number" step="any" name="toX"></label>
<label>y2 <input type="number" step="any" name="toY"></label>
<input type="submit" value="<spring:message code="fingerprint.saveEdge" text="Save edge" htmlEscape="true"/>">
</form>

<h2><spring:message code="fingerprint.scan" text="Scan"/></h2>
<form method="post" action="${ctx}/fingerprint/scan" onsubmit="return postForm(this, 'result')">
<p><label><spring:message code="common.eslBarcode" text="ESL barcode"/> <input type="text" name="eslBarcode" autofocus></label></p>
<p>
<label>x <input type="number" step="any" name="manualPositionX"></label>
<label>y <input type="number" step="any" name="manualPositionY"></label>
<label><spring:message code="fingerprint.floor" text="Floor"/> <input type="number" step="1" name="manualPositionFloor" value="${geoStore.floors[0].number}"></label>
</p>
<p><select name="fingerprintMode">
<option value="FINGERPRINT_ADD"><spring:message code="fingerprint.mode.add" text="Add"/></option>
<option value="FINGERPRINT_UPDATE"><spring:message code="fingerprint.mode.update" text="Update"/></option>
<option value="FINGERPRINT_REMOVE"><spring:message code="fingerprint.mode.remove" text="Remove"/></option>
<option value="FINGERPRINT_MEASURE"><spring:message code="fingerprint.mode.measure" text="Measure"/></option>
</select>
<input type="submit" value="<spring:message code="fingerprint.execute" text="Send" htmlEscape="true"/>"></p>
</form>
<div id="result"></div>

<h2><spring:message code="fingerprint.events" text="Other users"/></h2>
<div id="events"></div>

<h2><spring:message code="fingerprint.locations" text="Fingerprint locations"/></h2>
<table id="mergedFingerprint">
<tr><th>x</th><th>y</th><th><spring:message code="fingerprint.floor" text="Floor"/></th><th><spring:message code="fingerprint.state" text="State"/></th><th><spring:message code="common.eslBarcode" text="ESL barcode"/></th></tr>
<c:forEach var="location" items="${mergedFingerprint}">
<tr><td>${location.position.x}</td><td>${location.position.y}</td><td>${location.position.floor}</td><td>${location.state}</td>
<td><c:forEach var="barcode" items="${location.barcodes}" varStatus="s"><c:if test="${not s.first}">, </c:if><c:out value="${barcode}"/></c:forEach></td></tr>
</c:forEach>
</table>

<script>
// Sends the edge as JSON (PUT /fingerprint/updateEdge), then shows the page with it.
function updateEdge(form) {
    var edge = {};
    ['id', 'floor', 'fromX', 'fromY', 'toX', 'toY'].forEach(function (name) {
        var value = form.elements[name].value;
        edge[name] = name === 'id' ? value : Number(value);
    });
    fetch('${ctx}/fingerprint/updateEdge', {method: 'PUT', headers: {'Content-Type': 'application/json'}, body: JSON.stringify(edge)})
        .then(function () { window.location.reload(); });
    return false;
}

(function () {
    var scheme = window.location.protocol === 'https:' ? 'wss://' : 'ws://';
    var socket = new WebSocket(scheme + window.location.host + '${ctx}' + '/fingerprint-collaboration-event');
    var text = '<spring:message code="fingerprint.otherUserScanned" text="Another user scanned" javaScriptEscape="true"/>';
    socket.onmessage = function (message) {
        var event = JSON.parse(message.data);
        var p = event.position || {};
        var line = document.createElement('div');
        line.textContent = text + ': ' + event.fingerprintMode + ' x=' + p.x + ' y=' + p.y + ' floor=' + p.floor;
        document.getElementById('events').appendChild(line);
    };
})();
</script>
<%@ include file="/WEB-INF/views/common/footer.jspf" %>
