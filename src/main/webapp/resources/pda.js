// Functions called from the onClick strings the controllers build.

function openURL(url) {
    window.location.href = url;
}

function confirmOpenURL(message, url) {
    if (confirm(message)) {
        openURL(url);
    }
}

// Posts a form in the background (marked ajax, so errors come back as a table) and shows the
// answer in the element with the given id.
function postForm(form, targetId) {
    var data = new URLSearchParams(new FormData(form));
    data.append('ajax', 'true');
    fetch(form.action, {method: 'POST', body: data})
        .then(function (response) { return response.text(); })
        .then(function (html) { document.getElementById(targetId).innerHTML = html; });
    return false;
}

// Poster page: edits the item rows of the poster link table; the page's submitEditableTable saves
// them. 'visible' hides a shown item and 'hidden' shows a hidden one.
function updatePosterLink(action, cell) {
    var row = cell.closest('tr');
    if (action === 'up') {
        var previous = row.previousElementSibling;
        if (previous && previous.querySelector('.posterLinkItem')) {
            row.parentNode.insertBefore(row, previous);
        }
    } else if (action === 'down') {
        var next = row.nextElementSibling;
        if (next && next.querySelector('.posterLinkItem')) {
            row.parentNode.insertBefore(next, row);
        }
    } else if (action === 'visible' || action === 'hidden') {
        var span = cell.querySelector('.iconImgVisible, .iconImgHidden');
        span.className = action === 'visible' ? 'iconImgHidden' : 'iconImgVisible';
        cell.setAttribute('onclick', "updatePosterLink('" + (action === 'visible' ? 'hidden' : 'visible') + "', this)");
    } else if (action === 'delete') {
        row.parentNode.removeChild(row);
    }
}

// Pick list page: the selected lists, id -> the status the page showed for it.
var selectedPickLists = {};

// Pick list page: selects or deselects a list and marks its row ("pickList" + id).
function pickListClicked(id, status) {
    var row = document.getElementById('pickList' + id);
    if (selectedPickLists.hasOwnProperty(id)) {
        delete selectedPickLists[id];
        row.classList.remove('selected');
    } else {
        selectedPickLists[id] = status;
        row.classList.add('selected');
    }
}

// Link and Unlink pages (Link.jsp, Unlink.jsp, UnlinkPosition.jsp).

// Called from the item choice table of /link/executeLink: links the chosen item.
function supplementaryItemClicked(itemId) {
    var form = document.getElementById('linkForm');
    form.elements['itemId'].value = itemId;
    postForm(form, 'result');
}

// Posts the unlink form again for one position (1-based) of a label holding several items.
function unlinkPosition(order) {
    var form = document.getElementById('unlinkForm');
    form.elements['unlinkOrder'].value = order;
    postForm(form, 'result');
    form.elements['unlinkOrder'].value = '';
}

// Posts the unlink form again to unlink every position of the label.
function unlinkAll() {
    var form = document.getElementById('unlinkForm');
    form.elements['unlinkAllPositions'].value = 'true';
    postForm(form, 'result');
    form.elements['unlinkAllPositions'].value = 'false';
}
