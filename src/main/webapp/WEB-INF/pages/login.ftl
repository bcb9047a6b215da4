<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>登录</title></head>
<body>
<h1>登录</h1>
<#if messages??><p class="messages">${messages}</p></#if>
<form action="/confirm.action" method="post">
  <label>用户 <input name="operatorentity.oper_Id"></label>
  <label>密码 <input type="password" name="operatorentity.pwd"></label>
  <button type="submit">登录</button>
</form>
</body></html>
