<%@ include file="/WEB-INF/views/common/header.jspf" %>
<style>
.iconImgMoveUp::after { content: "up"; }
.iconImgMoveDown::after { content: "down"; }
.iconImgVisible::after { content: "shown"; }
.iconImgHidden::after { content: "hidden"; }
.iconImgDelete::after { content: "delete"; }
</style>
<h1>${fn:escapeXml(monitorAlias)}</h1>
<script>
// Saves the template and the item rows in their order (updatePosterLink edits them), then reloads.
function submitEditableTable(form) {
    var data = new URLSearchParams();
    data.append('posterId', '<spring:escapeBody javaScriptEscape="true">${posterId}</spring:escapeBody>');
    data.append('template', form.elements['template'].value);
    form.querySelectorAll('.posterLinkItem').forEach(function (span) {
        data.append('item', span.textContent.trim());
        data.append('visible', span.closest('tr').querySelector('.iconImgVisible') ? 'true' : 'false');
    });
    data.append('ajax', 'true');
    fetch('${ctx}/poster/link', {method: 'POST', body: data}).then(function (response) {
        if (response.ok) {
            location.reload();
        } else {
            response.text().then(function (html) { document.getElementById('result').innerHTML = html; });
        }
    });
    return false;
}

// Adds a row for the item id typed in, after the last item row.
function addPosterItem() {
    var input = document.getElementById('newPosterItem');
    var itemId = input.value.trim();
    if (itemId === '') {
        return;
    }
    var table = document.getElementById('formPosterLink').querySelector('table');
    var items = table.querySelectorAll('.posterLinkItem');
    var after = items.length > 0 ? items[items.length - 1].closest('tr') : table.rows[table.rows.length - 1];
    var row = document.createElement('tr');
    var first = row.insertCell();
    first.className = 'LEFT VALUE';
    var span = document.createElement('span');
    span.className = 'posterLinkItem';
    span.textContent = itemId;
    first.appendChild(span);
    [['up', 'iconImgMoveUp'], ['down', 'iconImgMoveDown'], ['visible', 'iconImgVisible'], ['delete', 'iconImgDelete']]
        .forEach(function (action) {
            var cell = row.insertCell();
            cell.className = 'CENTER VALUE';
            cell.setAttribute('onclick', "updatePosterLink('" + action[0] + "', this)");
            cell.innerHTML = ' <span class="' + action[1] + '"></span> ';
        });
    after.parentNode.insertBefore(row, after.nextSibling);
    input.value = '';
}
</script>
<jsp:include page="/WEB-INF/views/common/SmartTable.jsp"/>
<%-- Without templates for this poster the controller leaves the table empty: nothing to edit. --%>
<c:if test="${table.editable}">
<p><label><spring:message code="posterId.topicItem" text="Item"/>
<input type="text" id="newPosterItem"></label>
<button type="button" onclick="addPosterItem()"><spring:message code="posterId.addItem" text="Add item"/></button></p>
</c:if>
<div id="result"></div>
<%@ include file="/WEB-INF/views/common/footer.jspf" %>
