document.getElementById('ddlMonth').value = 'param1';
document.getElementById('ddlYear').value = 'param2';
document.getElementById('btnViewReport').click();
