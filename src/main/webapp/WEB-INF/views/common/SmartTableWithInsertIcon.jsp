<%@ page contentType="text/html;charset=UTF-8" %>
<%-- Answer of POST /print/addOverlay: the table of the added overlay plus the insert icon; the
     element id "overlayAdded" tells the Print page that the overlay was added (error answers come
     as a plain common/SmartTable). --%>
<jsp:include page="/WEB-INF/views/common/SmartTable.jsp"/>
<span id="overlayAdded" class="iconImgAdd"></span>
