<%@ include file="/WEB-INF/views/common/header.jspf" %>
<h1><spring:message code="home.menu.search" text="Search"/></h1>
<form id="searchForm" method="post" action="${ctx}/search/executeSearch" onsubmit="return postForm(this, 'result')">
<p><label><spring:message code="search.searchString" text="Item id, item barcode or ESL barcode"/>
<input type="text" name="searchString" value="${fn:escapeXml(quickSearch)}" autofocus></label>
<input type="submit" value="<spring:message code="search.execute" text="Search" htmlEscape="true"/>"></p>
</form>
<c:if test="${showFlashProductLocator}">
<p>
<c:choose>
<c:when test="${showFlashDuration}">
<label><spring:message code="search.flashDuration" text="Flash duration"/>
<select id="flashDuration">
<c:forEach var="duration" items="${flashDurations}">
<option value="${duration.key}"<c:if test="${duration.key == durationDefault}"> selected</c:if>>${fn:escapeXml(duration.value)}</option>
</c:forEach>
</select></label>
</c:when>
<c:otherwise><input type="hidden" id="flashDuration" value="${durationDefault}"></c:otherwise>
</c:choose>
<button type="button" onclick="searchFlash(true)"><spring:message code="search.startFlash" text="Start flash"/></button>
<button type="button" onclick="searchFlash(false)"><spring:message code="search.stopFlash" text="Stop flash"/></button>
<span id="flashAnswer"></span>
</p>
</c:if>
<div id="result"></div>
<script>
// The labels of the shown result that can flash: each "ESL_<barcode>" row is followed by a marker
// row "hasFlash_true" or "hasFlash_false" for that label.
function flashableBarcodes() {
    var barcodes = [];
    var barcode = null;
    document.querySelectorAll('#result tr[id^="ESL_"], #result tr[id^="hasFlash_"]').forEach(function (row) {
        if (row.id.indexOf('ESL_') === 0) {
            barcode = row.id.substring(4);
        } else if (barcode !== null) {
            if (row.id === 'hasFlash_true') {
                barcodes.push(barcode);
            }
            barcode = null;
        }
    });
    return barcodes;
}

// Starts or stops the LEDs of the shown labels and shows the answer for a few seconds.
function searchFlash(start) {
    var barcodes = flashableBarcodes();
    if (barcodes.length === 0) {
        showFlashAnswer('<spring:message code="search.noFlashLabels" text="No label to flash" javaScriptEscape="true"/>');
        return;
    }
    var params = new URLSearchParams();
    barcodes.forEach(function (barcode) { params.append('barcodes', barcode); });
    if (start) {
        params.append('duration', document.getElementById('flashDuration').value);
    }
    fetch('${ctx}/search/' + (start ? 'startFlash' : 'stopFlash') + '?' + params.toString())
        .then(function (response) { return response.text(); })
        .then(showFlashAnswer);
}

function showFlashAnswer(text) {
    var answer = document.getElementById('flashAnswer');
    answer.textContent = text;
    setTimeout(function () {
        if (answer.textContent === text) {
            answer.textContent = '';
        }
    }, 5000);
}
</script>
<c:if test="${not empty quickSearch}">
<script>postForm(document.getElementById('searchForm'), 'result');</script>
</c:if>
<%@ include file="/WEB-INF/views/common/footer.jspf" %>
