document.getElementById('username').value = 'param1';
document.getElementById('password').value = 'param2';
document.forms[0].submit();
