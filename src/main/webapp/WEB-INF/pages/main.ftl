<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>${topfunctiontitle!}</title></head>
<body>
<p class="title">${topfunctiontitle!}</p>
<p>${sys_Oper_Id!}</p>
</body></html>
