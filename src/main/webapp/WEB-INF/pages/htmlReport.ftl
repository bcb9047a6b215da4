<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>${reportHtmlTitle?html}</title></head>
<body>
<h1>${reportHtmlTitle?html}</h1>
<form action="${reportHtmlUrl?html}" method="post">
<#list (jsonObject!{})?keys as key>
  <input type="hidden" name="${key?html}" value="${jsonObject.getString(key)?html}">
</#list>
  <button type="submit">查看报表</button>
</form>
<p><a href="${reportBackUrl?html}">返回</a></p>
</body></html>
