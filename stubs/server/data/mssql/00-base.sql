-- MSA back-end stand-in, dbtype 1 (SQL Server mode): the schema of every table the app's SQL
-- names, and the base rows (departments, users, pick lists, update list). Other areas add rows in
-- their own file here (NN-area.sql, run in name order); see README.

CREATE TABLE tblDepartMent (DeptNo VARCHAR(20) PRIMARY KEY, name VARCHAR(100), parentid INT, chief VARCHAR(20));
-- user_name/user_mobile log in (01H); user_pwd is the MD5 hex of the password
CREATE TABLE THS_security_user (user_id INT PRIMARY KEY, user_name VARCHAR(50), user_pwd VARCHAR(40),
    user_name_display VARCHAR(50), Department VARCHAR(20), user_mobile VARCHAR(20), PoliceNo VARCHAR(20), degree VARCHAR(20));
CREATE TABLE gy_UserPickList (PickListID VARCHAR(50), itemcode VARCHAR(20), ItemName VARCHAR(100));

CREATE TABLE mt_ship_info (ship_infoid VARCHAR(40) PRIMARY KEY, zwcm VARCHAR(50), yzwcm VARCHAR(50), ywcm VARCHAR(50),
    cbdjh VARCHAR(30), ccdjh VARCHAR(30), ycbdjh VARCHAR(30), imobh VARCHAR(20), cbhh VARCHAR(20), ycjg VARCHAR(50),
    cbtype VARCHAR(20), cbkind VARCHAR(50), cjgdm VARCHAR(20), hqdm VARCHAR(20), tjqzldm VARCHAR(20), zjgl VARCHAR(20),
    zjzldm VARCHAR(20), zd VARCHAR(20), owner VARCHAR(100), manager VARCHAR(100), jd VARCHAR(20), zzzd VARCHAR(20),
    jcrq DATETIME, cbbsh VARCHAR(30), teamid VARCHAR(20), modifydate DATETIME);
CREATE TABLE dt_fsc (bh VARCHAR(30), CAPTAIN VARCHAR(50), CHECKPORT VARCHAR(20), CHECKMAN VARCHAR(50), JCLX VARCHAR(50),
    JYJG VARCHAR(100), NOTICE VARCHAR(200), INIT INT, DETAIN INT, CHECKDATE DATETIME, cbbsh VARCHAR(30));
CREATE TABLE dt_pyzs (xm VARCHAR(50), zshm VARCHAR(50), zw VARCHAR(20), cbbsh VARCHAR(30));
CREATE TABLE dt_jcgqz_ls (SFMDG VARCHAR(50), TBDD VARCHAR(50), JCGBZ INT, TXSJ DATETIME, JBR VARCHAR(50), teamid VARCHAR(20), cbbsh VARCHAR(30));

CREATE TABLE btjcb_srz (srzid INT PRIMARY KEY, xm VARCHAR(50), sfzhm VARCHAR(30), zshm VARCHAR(50), zsysh VARCHAR(50),
    cyzch VARCHAR(50), fwbhm VARCHAR(50), zslb VARCHAR(20), zsdj VARCHAR(20), zszw VARCHAR(20), qfjg VARCHAR(20),
    qfsj DATETIME, gyxm VARCHAR(50), gxbz VARCHAR(20), mrut VARCHAR(50), xxly VARCHAR(50), zwxy VARCHAR(200),
    zwxyyw VARCHAR(200), cfwz VARCHAR(100), jzrq DATETIME, ifsyga VARCHAR(20), jszsbz VARCHAR(20), jszsysh VARCHAR(50),
    needzxyy VARCHAR(20), zwxyyw_a VARCHAR(200), zdshbz VARCHAR(20), zdshjg VARCHAR(100), qfgyxm VARCHAR(50), srzlmc VARCHAR(100));
CREATE TABLE btjcb_fwb (fwbhm VARCHAR(50), Fwbysh VARCHAR(50), cyzch VARCHAR(50), qfjg VARCHAR(20), qfsj DATETIME,
    qfgy VARCHAR(50), Qzrq DATETIME, sfzhm VARCHAR(30));
CREATE TABLE mt_crew_info (id_no VARCHAR(30), birth DATETIME, srv_account VARCHAR(100), profession VARCHAR(50),
    degree VARCHAR(50), dedude_score VARCHAR(20), certlimit VARCHAR(100));
CREATE TABLE cr_offence (id_no VARCHAR(30), ship_name VARCHAR(50), punish_type VARCHAR(20), punish_time DATETIME,
    deduct_point VARCHAR(20), Issuer VARCHAR(50), Mariorg VARCHAR(100));

CREATE TABLE mt_account (accountid VARCHAR(40) PRIMARY KEY, name VARCHAR(100), credit_level VARCHAR(20), type VARCHAR(50),
    com_type VARCHAR(50), country VARCHAR(50), address1 VARCHAR(200), state VARCHAR(50), city VARCHAR(50),
    corporation VARCHAR(50), reg_date DATETIME, mainphone VARCHAR(30), postcode VARCHAR(20), fax VARCHAR(30),
    url VARCHAR(100), email VARCHAR(100), createuser VARCHAR(50), createdate DATETIME, teamid VARCHAR(20));
CREATE TABLE atzsgj (accountid VARCHAR(40), yzbm VARCHAR(50));
CREATE TABLE mt_contact (contactid INT PRIMARY KEY, name VARCHAR(50), workphone VARCHAR(30), accountname VARCHAR(100),
    title VARCHAR(50), teamid VARCHAR(20));
CREATE TABLE mt_danger_res (dangerid INT PRIMARY KEY, icsc VARCHAR(20), zwname VARCHAR(100), ywname VARCHAR(100),
    gjbh VARCHAR(20), shbh VARCHAR(20), shgzbh VARCHAR(20), gj VARCHAR(50), gn VARCHAR(50), futype VARCHAR(50), bzl VARCHAR(50));

CREATE TABLE Law (id INT PRIMARY KEY, name VARCHAR(200), type VARCHAR(100), typeid VARCHAR(50), pub VARCHAR(100),
    pubno VARCHAR(100), pubtime VARCHAR(50), pubdate DATETIME, effective VARCHAR(50), abolish VARCHAR(50), content VARCHAR);
CREATE TABLE sqtb (today DATETIME, chongqing VARCHAR(20), wanzhou VARCHAR(20), yichang VARCHAR(20), shashi VARCHAR(20),
    jianli VARCHAR(20), chenglinji VARCHAR(20), wuhan VARCHAR(20), jiujiang VARCHAR(20), anqing VARCHAR(20), wuhu VARCHAR(20),
    changsha VARCHAR(20), enter VARCHAR(200), out VARCHAR(200), zb VARCHAR(50), checker VARCHAR(50),
    ssxq VARCHAR, cbxq VARCHAR, zhxx VARCHAR, pth VARCHAR);
CREATE TABLE content_edit (id INT PRIMARY KEY, title VARCHAR(200), content VARCHAR, categoryid INT, intime DATETIME, department VARCHAR(100));
CREATE TABLE MeetingInform (id INT PRIMARY KEY, meetname VARCHAR(200), intime DATETIME, dept VARCHAR(100), meettime VARCHAR(50),
    topic VARCHAR(500), ratifier VARCHAR(50), toastmaster VARCHAR(50), attendee VARCHAR(500), department VARCHAR(100),
    contact VARCHAR(50), tel VARCHAR(30), place VARCHAR(100));
CREATE TABLE fax (id INT PRIMARY KEY, address VARCHAR(200), tel VARCHAR(30), label VARCHAR(50), faxnum VARCHAR(30),
    faxto VARCHAR(100), faxfrom VARCHAR(100), sign VARCHAR(50), content VARCHAR, writer VARCHAR(50), auditing VARCHAR(50),
    dept VARCHAR(100), title VARCHAR(200), date VARCHAR(50), intime DATETIME);
CREATE TABLE leader (id INT PRIMARY KEY, leader VARCHAR(50), datetime DATETIME, area VARCHAR(100), workcontent VARCHAR(1000),
    meeting VARCHAR(500), noon VARCHAR(20));
CREATE TABLE WaterLevel (id INT PRIMARY KEY, TargetSite VARCHAR(100), title VARCHAR(200), body VARCHAR, creattime DATETIME, datetime DATETIME);

-- written by the stand-in: 08H evidence forms, 12H evaluations; read by the update check (HTTP)
CREATE TABLE zfqz (uuid VARCHAR(40) PRIMARY KEY, djh VARCHAR(20), phone VARCHAR(40), cn VARCHAR(30), en VARCHAR(30),
    zxh VARCHAR(15), orgname VARCHAR(40), zftype INT, remark VARCHAR, createdt DATETIME);
CREATE TABLE zfpj (uuid VARCHAR(40) PRIMARY KEY, phone VARCHAR(20), shipname VARCHAR(32), zxh1 VARCHAR(9), zxh2 VARCHAR(9),
    zflb INT, createdt DATETIME);
CREATE TABLE app_update (applicationid VARCHAR(20) PRIMARY KEY, ver VARCHAR(20), name VARCHAR(100));

INSERT INTO tblDepartMent VALUES ('1', '长江海事局', 0, '1'), ('2', '武汉海事局', 1, '2'), ('3', '指挥中心', 2, '3'),
    ('4', '执法支队', 2, '4');
-- password 123456 for both
INSERT INTO THS_security_user VALUES
    (1, 'zhangsan', 'e10adc3949ba59abbe56e057f20f883e', '张三', '3', '13800000000', 'P0001', '1'),
    (2, 'lisi', 'E10ADC3949BA59ABBE56E057F20F883E', '李四', '4', '13900000000', 'P0002', '2');
INSERT INTO gy_UserPickList VALUES ('c_cbzl', '01', '散货船'), ('c_cbzl', '02', '集装箱船'),
    ('c_cjg', '01', '武汉'), ('c_cjg', '02', '南京'), ('c_hq', '01', '内河A级'), ('c_tjqzl', '01', '螺旋桨'),
    ('c_srzslb', '01', '内河船舶船员适任证书'), ('c_srzsdj', '01', '一类'), ('c_cyzw', '01', '船长'), ('c_cyzw', '02', '大副'),
    ('船员管理船员扣分种类', '01', '违章操作');
-- the app's own version (manifest versionName), so the start shows no update
INSERT INTO app_update VALUES ('htc', '1.0', 'msa.apk'), ('huawei', '1.0', 'msa.apk');
