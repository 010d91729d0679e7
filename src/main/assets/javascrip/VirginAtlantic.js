document.getElementById('user_name').value = 'param1';
document.getElementById('password').value = 'param2';
document.getElementById('turing').value = 'param3';
document.forms[0].submit();
