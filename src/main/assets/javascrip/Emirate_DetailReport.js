document.getElementById('btnViewReport').click();
