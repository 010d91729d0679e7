document.getElementById('Crew_Id').value = 'param1';
document.getElementById('Crew_Psw').value = 'param2';
document.getElementById('btnLogin').click();
