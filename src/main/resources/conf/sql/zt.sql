-- The first database's own tables: operators, functions, the grant between them, error texts, action logs.
CREATE SEQUENCE IF NOT EXISTS SEQ_ACTION_NO;
CREATE TABLE IF NOT EXISTS sys_operator (
  oper_id VARCHAR(32) PRIMARY KEY,
  oper_name VARCHAR(100),
  pwd VARCHAR(32),
  org_id VARCHAR(32),
  brch_id VARCHAR(32)
);
CREATE TABLE IF NOT EXISTS sys_func (
  func_id VARCHAR(32) PRIMARY KEY,
  parent_id VARCHAR(32),
  title VARCHAR(100),
  url VARCHAR(200),
  func_type VARCHAR(2)
);
CREATE TABLE IF NOT EXISTS sys_oper_func (
  oper_id VARCHAR(32),
  func_id VARCHAR(32),
  PRIMARY KEY (oper_id, func_id)
);
CREATE TABLE IF NOT EXISTS sys_err_code (
  err_code BIGINT PRIMARY KEY,
  message VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS sys_action_log (
  action_no BIGINT PRIMARY KEY,
  org_id VARCHAR(32),
  brch_id VARCHAR(32),
  oper_id VARCHAR(32),
  oper_time DATETIME,
  log_type VARCHAR(2),
  func_url VARCHAR(200),
  func_name VARCHAR(100),
  message VARCHAR(255),
  ip VARCHAR(64),
  in_out_data TEXT,
  can_roll VARCHAR(2),
  roll_flag VARCHAR(2),
  other VARCHAR(255),
  note VARCHAR(255)
);
-- The operator admin, password admin (stored as its MD5), and the functions it may use.
INSERT IGNORE INTO sys_operator VALUES ('admin', '管理员', '21232f297a57a5a743894a0e4a801fc3', '0001', '000101');
INSERT IGNORE INTO sys_func VALUES ('1', NULL, '系统管理', '/main.action', '1');
INSERT IGNORE INTO sys_func VALUES ('101', '1', '系统查询', '/system.action', '2');
INSERT IGNORE INTO sys_oper_func VALUES ('admin', '1');
INSERT IGNORE INTO sys_oper_func VALUES ('admin', '101');
INSERT IGNORE INTO sys_err_code VALUES (1001, '数据不存在');
-- The operator guest, password guest, may use only the first function.
INSERT IGNORE INTO sys_operator VALUES ('guest', '来宾', '084e0343a0486ff05530df6c705c8bb4', '0001', '000102');
INSERT IGNORE INTO sys_oper_func VALUES ('guest', '1');
-- Reports kept in sys_report, printed again by their number.
INSERT IGNORE INTO sys_func VALUES ('601', '1', '报表重打', '/report.action', '2');
INSERT IGNORE INTO sys_oper_func VALUES ('admin', '601');
-- The function list page (type 3) and its buttons (type 4), granted to admin, and the page's query trcode.
INSERT IGNORE INTO sys_func VALUES ('501', '101', '功能列表', '/page_list.action', '3');
INSERT IGNORE INTO sys_func VALUES ('502', '501', '导出Excel', '/page_excel.action', '4');
INSERT IGNORE INTO sys_func VALUES ('503', '501', '图片', '/page_image.action', '4');
INSERT IGNORE INTO sys_func VALUES ('504', '501', '下载文件', '/page_downloadfile.action', '4');
INSERT IGNORE INTO sys_func VALUES ('505', '501', '读取请求体', '/page_body.action', '4');
INSERT IGNORE INTO sys_oper_func VALUES ('admin', '501'), ('admin', '502'), ('admin', '503'), ('admin', '504'), ('admin', '505');
INSERT INTO sys_query_trcode SELECT '501', 'func_query' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM sys_query_trcode WHERE func_id = '501');
