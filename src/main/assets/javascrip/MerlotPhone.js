document.getElementsByName('UserName')[0].value = 'param1';
document.getElementsByName('Password')[0].value = 'param2';
document.forms[0].submit();
