<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>${topfunctiontitle!}</title>
<script>${pageFrameInitJsSysCode!}</script></head>
<body>
<p class="title">${topfunctiontitle!}</p>
<p class="func">${currentFuncId!} ${parentFuncId!} ${currentThirdFuncId!} ${currentQueryTrcode!} ${currentThirdQueryTrcode!}</p>
<table class="list"><#list entityList as row><tr><td>${row[0]!}</td><td>${row[1]!}</td></tr></#list></table>
<p class="orderby">${orderBy!}</p>
<div class="pages">${psHtml!}</div>
<table class="list2"><#list entityList2 as row><tr><td>${row[0]!}</td><td>${row[1]!}</td></tr></#list></table>
<p class="orderby2">${orderBy2!}</p>
<div class="pages2">${psHtml2!}</div>
</body></html>
