document.getElementById('txtUserID').value = 'param1';
document.getElementById('txtPassword').value = 'param2';
document.getElementById('btnLogin').click();
