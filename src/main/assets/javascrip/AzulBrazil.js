document.getElementById('ctrlUserName').value = 'param1';
document.getElementById('ctrlPassword').value = 'param2';
document.getElementById('btnLogin').click();
