-- The tables that every one of the five databases holds.
CREATE SEQUENCE IF NOT EXISTS SEQ_ERR_NO;
CREATE TABLE IF NOT EXISTS sys_err_log (
  err_no BIGINT PRIMARY KEY,
  oper_id VARCHAR(32),
  message VARCHAR(255),
  err_time DATETIME,
  ip VARCHAR(64),
  err_type VARCHAR(8)
);
CREATE TABLE IF NOT EXISTS sys_report (
  action_no BIGINT PRIMARY KEY,
  rp_titile VARCHAR(200),
  content TEXT,
  format VARCHAR(2),
  filename VARCHAR(200),
  return_url VARCHAR(200),
  oper_id VARCHAR(32),
  oper_date DATETIME,
  reprint_flag VARCHAR(2)
);
CREATE TABLE IF NOT EXISTS sys_query_trcode (
  func_id VARCHAR(32),
  search_trcode VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS sys_role (
  role_id VARCHAR(32) PRIMARY KEY,
  role_desc VARCHAR(100)
);
CREATE TABLE IF NOT EXISTS sys_oper_role (
  oper_id VARCHAR(32),
  role_id VARCHAR(32),
  PRIMARY KEY (oper_id, role_id)
);
CREATE TABLE IF NOT EXISTS sys_code (
  code_type VARCHAR(32),
  type_name VARCHAR(100),
  code_value VARCHAR(32),
  code_name VARCHAR(100),
  code_state INT DEFAULT 0,
  ord_no INT,
  PRIMARY KEY (code_type, code_value)
);
