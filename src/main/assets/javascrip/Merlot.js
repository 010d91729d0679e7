document.getElementById('UserName').value = 'param1';
document.getElementById('Password').value = 'param2';
document.forms[0].submit();
