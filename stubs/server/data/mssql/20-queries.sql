-- MSA back-end stand-in, dbtype 1: rows for the query screens (ships, crew, companies, dangerous goods,
-- laws). Ships and crew fill more than one page of 15; ship 长江货运1号 has visa, manning and inspection
-- rows; crew member 张海1 has two certificates, a service book and offences; the first law's body
-- needs more than one chunk of 20000 characters (LawInfoDetailActivity).

INSERT INTO gy_UserPickList VALUES ('c_cbzl', '03', '油船'), ('c_hq', '02', '内河B级'), ('c_srzsdj', '02', '二类'),
    ('船员管理船员扣分种类', '02', '未按规定值班');

-- 长江货运2号..18号; modifydate orders the list (newest first), cbkind and hqdm vary for the search filters
INSERT INTO mt_ship_info (ship_infoid, zwcm, ywcm, cbdjh, cbhh, cbtype, cbkind, cjgdm, hqdm, zjgl, zd, jcrq, cbbsh,
    teamid, modifydate)
  SELECT 'S' || X, '长江货运' || X || '号', 'CHANG JIANG HUO YUN ' || X, '0201' || (100000 + X), 'BCJ' || X,
    CASE MOD(X, 3) WHEN 0 THEN '03' WHEN 1 THEN '01' ELSE '02' END,
    CASE WHEN X <= 6 THEN '干货船' ELSE '普通货船' END, CASE WHEN X <= 12 THEN '01' ELSE '02' END,
    CASE WHEN MOD(X, 2) = 0 THEN '02' ELSE '01' END, 300 + X, 1000 + 10 * X,
    DATEADD('DAY', X, TIMESTAMP '2005-03-01 00:00:00'), 'CBBSH' || (1000 + X), '2',
    DATEADD('DAY', X, TIMESTAMP '2013-01-01 08:00:00')
  FROM SYSTEM_RANGE(2, 18);
INSERT INTO mt_ship_info VALUES ('S1', '长江货运1号', '江汉1号', 'CHANG JIANG HUO YUN 1', '020100001', '420100001',
    '020099001', '9123457', 'BCJ1', '交通部武汉船检局', '01', '干货船', '01', '01', '01', '441.26', '6300ZC', '1950.5',
    '武汉长江航运公司', '武汉长江船务管理公司', '1750.8', '2500.3', TIMESTAMP '2005-03-02 00:00:00', 'CBBSH1001', '2',
    TIMESTAMP '2013-02-01 08:00:00');
INSERT INTO dt_jcgqz_ls VALUES ('上海', '武汉港阳逻锚地', 0, TIMESTAMP '2013-05-06 09:30:00', '王签证', '2', 'CBBSH1001'),
    ('重庆', '南京港', 1, TIMESTAMP '2013-04-20 14:00:00', '赵签证', '2', 'CBBSH1001');
INSERT INTO dt_pyzs VALUES ('张海1', 'CYZS0001', '01', 'CBBSH1001'), ('刘大副', 'CYZS0088', '02', 'CBBSH1001');
INSERT INTO dt_fsc VALUES ('FSC2013001', 'CYZS2001', '01', '陈检查', '定期检查', '武汉海事局', '无', 0, 0,
    TIMESTAMP '2013-03-15 10:00:00', 'CBBSH1001'),
  ('FSC2013007', 'CYZS2001', '02', '周检查', '复查', '南京海事局', '消防设备缺陷', 1, 1, TIMESTAMP '2013-04-02 10:00:00', 'CBBSH1001');

-- 张海1..17, one certificate each; 张海1 also holds a newer one (srzid 200), which the crew list shows
INSERT INTO btjcb_srz (srzid, xm, sfzhm, zshm, zsysh, cyzch, fwbhm, zslb, zsdj, zszw, qfjg, qfsj, qfgyxm, gyxm, jzrq, srzlmc)
  SELECT 100 + X, '张海' || X, '42010119800101' || (1000 + X), 'CYZS' || (1000 + X), 'YS' || X, 'ZC' || X,
    'FWB' || (1000 + X), '01', '01', '02', '2', DATEADD('DAY', X, TIMESTAMP '2010-06-01 00:00:00'), '李签发', '李签发',
    DATEADD('DAY', X, TIMESTAMP '2015-06-01 00:00:00'), '大副'
  FROM SYSTEM_RANGE(1, 17);
INSERT INTO btjcb_srz (srzid, xm, sfzhm, zshm, zsysh, cyzch, fwbhm, zslb, zsdj, zszw, qfjg, qfsj, qfgyxm, gyxm, jzrq, srzlmc)
  VALUES (200, '张海1', '420101198001011001', 'CYZS2001', 'YS200', 'ZC1', 'FWB1001', '01', '02', '01', '2',
    TIMESTAMP '2012-08-01 00:00:00', '王签发', '王签发', TIMESTAMP '2017-08-01 00:00:00', '船长');
INSERT INTO mt_crew_info VALUES ('420101198001011001', TIMESTAMP '1980-01-01 00:00:00', '武汉长江航运公司', '驾驶', '大专',
    '2', '长江干线');
INSERT INTO btjcb_fwb VALUES ('FWB1001', 'FY1001', 'ZC1', '2', TIMESTAMP '2009-05-01 00:00:00', '李签发',
    TIMESTAMP '2009-05-03 00:00:00', '420101198001011001');
INSERT INTO cr_offence VALUES ('420101198001011001', '长江货运1号', '01', TIMESTAMP '2013-03-05 11:00:00', '2', '周执法',
    '武汉海事局'),
  ('420101198001011001', '长江货运1号', '02', TIMESTAMP '2012-11-20 22:00:00', '3', '吴执法', '南京海事局');

INSERT INTO mt_account VALUES ('A1', '武汉长江航运公司', 'A', '航运企业', '有限责任公司', '中国', '武汉市江岸区沿江大道1号',
    '湖北省', '武汉市', '李法人', TIMESTAMP '1998-07-01 00:00:00', '027-82700001', '430014', '027-82700002',
    'www.cjhy.example', 'office@cjhy.example', '管理员', TIMESTAMP '2012-01-05 09:00:00', '2'),
  ('A2', '南京长江船务公司', 'B', '航运企业', '股份有限公司', '中国', '南京市下关区江边路8号', '江苏省', '南京市', '王法人',
    TIMESTAMP '2001-03-01 00:00:00', '025-58800001', '210011', '025-58800002', 'www.njcw.example', 'njcw@cjhy.example',
    '管理员', TIMESTAMP '2012-02-06 09:00:00', '2'),
  ('A3', '宜昌船员培训中心', 'A', '培训机构', '事业单位', '中国', '宜昌市西陵区港口路3号', '湖北省', '宜昌市', '赵法人',
    TIMESTAMP '2003-09-01 00:00:00', '0717-6200001', '443000', '0717-6200002', 'www.ycpx.example', 'ycpx@cjhy.example',
    '管理员', TIMESTAMP '2012-03-07 09:00:00', '2');
INSERT INTO atzsgj VALUES ('A1', 'YZ-2012-0001');
INSERT INTO mt_contact VALUES (1, '张海1', '13900000001', '武汉长江航运公司', '船长', '2'),
    (2, '刘大副', '13900000002', '武汉长江航运公司', '驾驶员', '2'), (3, '陈船长', '13900000003', '南京长江船务公司', '船长', '2');

INSERT INTO mt_danger_res VALUES (1, '1203', '汽油', 'GASOLINE', 'UN1203', '32001', 'GZ31001', '中国', '易燃液体', '第3类', '2'),
    (2, '1075', '液化石油气', 'LIQUEFIED PETROLEUM GAS', 'UN1075', '21053', 'GZ21053', '中国', '易燃气体', '第2类', '2'),
    (3, '1017', '氯气', 'CHLORINE', 'UN1017', '23002', 'GZ23002', '中国', '有毒气体', '第2类', '1'),
    (4, '1830', '硫酸', 'SULPHURIC ACID', 'UN1830', '81007', 'GZ81007', '中国', '腐蚀品', '第8类', '2');

INSERT INTO Law (id, name, typeid, pub, type, pubdate, pubno, pubtime, effective, abolish, content) VALUES
  (1, '中华人民共和国内河交通安全管理条例', '行政法规', '国务院', '通航管理', TIMESTAMP '2002-06-28 00:00:00', '国务院令第355号',
    '2002-06-28', '2002-08-01', '现行有效',
    '<h3>第一章 总则</h3><p>第一条 为了加强内河交通安全管理，维护内河交通秩序，保障人民群众生命、财产安全，制定本条例。</p>'
    || REPEAT('<p>船舶在内河航行，应当悬挂国旗，标明船名、船籍港、载重线，按照国家规定保持船舶技术状况良好。</p>', 500)
    || '<p>第九十五条 本条例自2002年8月1日起施行。</p>'),
  (2, '中华人民共和国船员条例', '行政法规', '国务院', '船员管理', TIMESTAMP '2007-04-14 00:00:00', '国务院令第494号',
    '2007-04-14', '2007-09-01', '现行有效', '<p>第一条 为了加强船员管理，提高船员素质，维护船员的合法权益，制定本条例。</p>'),
  (3, '船舶载运危险货物安全监督管理规定', '部门规章', '交通部及其他部委', '危险货物运输管理', TIMESTAMP '2003-11-30 00:00:00',
    '交通部令2003年第10号', '2003-11-30', '2004-01-01', '现行有效', '<p>第一条 为了加强船舶载运危险货物的监督管理，制定本规定。</p>');
