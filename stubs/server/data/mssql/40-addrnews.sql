-- Address book, news and OA data of the back-end stand-in (issues 8, 9).

-- Departments of the app's asset department.txt (six-digit DeptNo; the address list asks for
-- THS_security_user.Department = DeptNo) and the people in them.
MERGE INTO tblDepartMent (DeptNo, name, parentid, chief) KEY (DeptNo) VALUES ('120000', '示例海事局', 0, '120000'),
    ('120100', '重庆海事局', 120000, '120100'), ('120200', '万州海事局', 120000, '120200'),
    ('120300', '局机关', 120000, '120300'), ('120101', '执法支队', 120100, '120101'),
    ('120102', '办公室', 120100, '120102'), ('120201', '执法支队', 120200, '120201'),
    ('120301', '信息中心', 120300, '120301');
INSERT INTO THS_security_user (user_id, user_name, user_name_display, Department, user_mobile, PoliceNo, degree) VALUES
    (801, 'wangqiang', '王强', '120101', '13807000001', 'P0801', '1'),
    (802, 'liuyang', '刘洋', '120101', '13807000002', 'P0802', '1'),
    (803, 'chenjing', '陈静', '120101', '13807000003', 'P0803', '1'),
    (804, 'zhaomin', '赵敏', '120102', '13807000004', 'P0804', '1'),
    (805, 'sunlei', '孙磊', '120102', '13807000005', 'P0805', '1'),
    (806, 'zhoujie', '周杰', '120201', '13807000006', 'P0806', '1'),
    (807, 'wufang', '吴芳', '120201', '13807000007', 'P0807', '1'),
    (808, 'zhenghao', '郑浩', '120301', '13807000008', 'P0808', '1'),
    (809, 'fengxue', '冯雪', '120301', '13807000009', 'P0809', '1');

-- News (NewsHandler): categories by id and by name; items with the issuing department, body and
-- attachments. 领导讲话 (371) has no items.
CREATE TABLE news_type (typeid INT PRIMARY KEY, name VARCHAR(50));
CREATE TABLE news_item (id INT PRIMARY KEY, typeid INT, title VARCHAR(200), org VARCHAR(50),
    body VARCHAR(4000), pubtime DATETIME);
CREATE TABLE news_attach (name VARCHAR(100) PRIMARY KEY, newsid INT, content VARCHAR(4000));
INSERT INTO news_type VALUES (294, '图片新闻'), (81, '基层动态'), (83, '机关动态'), (197, '局务公开'),
    (274, '公文在线'), (293, '情况通报'), (371, '领导讲话'), (10, '政务公告'), (11, '水运新闻');
-- 25 items in 基层动态, so its list runs to a second page of 20
INSERT INTO news_item SELECT X, 81, '基层动态第' || X || '期', CASE WHEN MOD(X, 2) = 0 THEN '重庆海事局' ELSE '万州海事局' END,
    '基层动态第' || X || '期正文。', DATEADD('DAY', -X, TIMESTAMP '2024-06-30 09:00:00') FROM SYSTEM_RANGE(1, 25);
INSERT INTO news_item VALUES
    (101, 83, '局机关召开安全工作会议', '局机关', '会议部署了汛期水上安全工作。<a href="attach/notice101.txt">会议通知</a>', TIMESTAMP '2024-06-28 10:00:00'),
    (102, 83, '局机关开展业务培训', '局机关', '培训内容为执法文书规范。', TIMESTAMP '2024-06-20 10:00:00'),
    (201, 294, '巡航船艇编队演练', '重庆海事局', '巡航船艇在主航道开展编队演练。', TIMESTAMP '2024-06-25 08:00:00'),
    (202, 294, '海事执法人员登轮检查', '万州海事局', '执法人员登轮检查船舶安全设备。', TIMESTAMP '2024-06-24 08:00:00'),
    (301, 197, '二〇二四年度政务公开目录', '局机关', '政务公开目录见附件。', TIMESTAMP '2024-06-01 08:00:00'),
    (401, 10, '关于汛期船舶安全管理的通告', '局机关', '汛期内各类船舶应加强值守。', TIMESTAMP '2024-06-29 08:00:00'),
    (501, 11, '长江干线船舶流量创新高', '重庆海事局', '上半年船舶流量同比增长。', TIMESTAMP '2024-06-27 08:00:00');
-- 14 more items each in 政务公告 and 水运新闻, so the home screen's list (10 a page) has a second page
INSERT INTO news_item SELECT 410 + X, 10, '政务公告第' || X || '号', '局机关', '政务公告第' || X || '号正文。',
    DATEADD('DAY', -X, TIMESTAMP '2024-06-26 08:00:00') FROM SYSTEM_RANGE(1, 14);
INSERT INTO news_item SELECT 510 + X, 11, '水运新闻第' || X || '期', '重庆海事局', '水运新闻第' || X || '期正文。',
    DATEADD('DAY', -X, TIMESTAMP '2024-06-26 08:00:00') FROM SYSTEM_RANGE(1, 14);
INSERT INTO news_attach VALUES ('notice101.txt', 101, '会议通知：七月一日上午九时，局机关三楼会议室。');

-- OA (OAHandler): process definitions with their steps in order, who may take each step, and the
-- documents' steps (tasks). A task with done = 0 is waiting for its assignee, done = 1 is handled.
CREATE TABLE oa_proc_def (proc_def_id VARCHAR(20) PRIMARY KEY, name VARCHAR(50));
CREATE TABLE oa_act_def (act_def_id VARCHAR(20) PRIMARY KEY, proc_def_id VARCHAR(20), name VARCHAR(50), seq INT);
CREATE TABLE oa_act_user (act_def_id VARCHAR(20), user_id INT);
CREATE TABLE oa_task (assign_id VARCHAR(20) PRIMARY KEY, proc_ins_id VARCHAR(20), act_ins_id VARCHAR(20),
    act_def_id VARCHAR(20), oper_no VARCHAR(50), user_id INT, assign_date DATETIME, done INT);
INSERT INTO oa_proc_def VALUES ('SW', '收文(文书发起)'), ('FW', '发文(拟稿发起)');
INSERT INTO oa_act_def VALUES ('SW1', 'SW', '登记', 1), ('SW2', 'SW', '拟办', 2), ('SW3', 'SW', '批示', 3),
    ('SW4', 'SW', '办理', 4), ('FW1', 'FW', '拟稿', 1), ('FW2', 'FW', '核稿', 2), ('FW3', 'FW', '签发', 3);
INSERT INTO oa_act_user VALUES ('SW3', 804), ('SW3', 805), ('SW4', 801), ('SW4', 802), ('SW4', 803),
    ('FW2', 808), ('FW2', 809), ('FW3', 1), ('FW3', 2);
-- user 1 (张三, 13800000000): three documents waiting, two handled
INSERT INTO oa_task VALUES
    ('A1001', 'P1001', 'I1001', 'SW1', '渝海收〔2024〕15号', 2, TIMESTAMP '2024-06-26 09:00:00', 1),
    ('A1002', 'P1001', 'I1002', 'SW2', '渝海收〔2024〕15号', 1, TIMESTAMP '2024-06-27 09:30:00', 0),
    ('A1003', 'P1002', 'I1003', 'FW1', '渝海发〔2024〕8号', 808, TIMESTAMP '2024-06-27 10:00:00', 1),
    ('A1004', 'P1002', 'I1004', 'FW2', '渝海发〔2024〕8号', 809, TIMESTAMP '2024-06-27 15:00:00', 1),
    ('A1005', 'P1002', 'I1005', 'FW3', '渝海发〔2024〕8号', 1, TIMESTAMP '2024-06-28 08:30:00', 0),
    ('A1006', 'P1003', 'I1006', 'SW1', '万海收〔2024〕3号', 1, TIMESTAMP '2024-06-29 11:00:00', 0),
    ('A1007', 'P1004', 'I1007', 'SW1', '渝海收〔2024〕12号', 1, TIMESTAMP '2024-06-20 09:00:00', 1),
    ('A1008', 'P1004', 'I1008', 'SW2', '渝海收〔2024〕12号', 2, TIMESTAMP '2024-06-21 09:00:00', 0),
    ('A1009', 'P1005', 'I1009', 'FW1', '渝海发〔2024〕5号', 1, TIMESTAMP '2024-06-18 09:00:00', 1);
