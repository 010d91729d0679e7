document.getElementById('username').value = 'param1';
document.getElementById('password').value = 'param2';
document.getElementById('submitButton').click();
