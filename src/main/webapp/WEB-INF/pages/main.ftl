<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>${topfunctiontitle!}</title></head>
<body>
<p class="title">${topfunctiontitle!}</p>
<p>${sys_Oper_Id!}</p>
<p class="log">${(Request["Sys_Action_Log"].in_Out_Data)!}</p>
</body></html>
