CREATE TABLE IF NOT EXISTS commons_organs (id VARCHAR PRIMARY KEY, name VARCHAR, spell VARCHAR, status INT,
	parent_id VARCHAR REFERENCES commons_organs (id));
CREATE TABLE IF NOT EXISTS commons_users (id VARCHAR PRIMARY KEY, account VARCHAR, password VARCHAR, name VARCHAR,
	spell VARCHAR, kindCode VARCHAR, gender VARCHAR, status INT, primaryOrganId VARCHAR);
CREATE TABLE IF NOT EXISTS commons_user_organs (id VARCHAR PRIMARY KEY, user_id VARCHAR REFERENCES commons_users (id),
	organ_id VARCHAR REFERENCES commons_organs (id), is_primary BOOLEAN, createTime TIMESTAMP);
CREATE TABLE IF NOT EXISTS commons_logs (id VARCHAR DEFAULT RANDOM_UUID() PRIMARY KEY, message VARCHAR, user_id VARCHAR,
	organ_id VARCHAR, remote_addr VARCHAR, entity_class VARCHAR, entity_id VARCHAR, entity_string VARCHAR,
	create_time TIMESTAMP DEFAULT CURRENT_TIMESTAMP);
-- 系统用户与机构(system.id, system.organ.id), 记失败操作的日志; 无密码, 不能登录
MERGE INTO commons_organs (id, name, spell, status) KEY (id) VALUES ('system', '系统', 'xt', 1);
MERGE INTO commons_users (id, account, name, spell, status, primaryOrganId) KEY (id)
	VALUES ('system', 'system', '系统', 'xt', 1, 'system');
