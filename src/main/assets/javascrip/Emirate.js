document.getElementById('input_1').value = 'param1';
document.getElementById('input_2').value = 'param2';
document.getElementById('input_3').value = 'param3';
document.forms[0].submit();
