<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>无权限</title></head>
<body><p>您没有使用此功能的权限。</p></body></html>
