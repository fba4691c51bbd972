<%@ include file="/WEB-INF/views/common/header.jspf" %>
<jsp:include page="/WEB-INF/views/common/SmartTable.jsp"/>
<%@ include file="/WEB-INF/views/common/footer.jspf" %>
