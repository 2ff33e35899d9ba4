-- MSA back-end stand-in, AIS database (dbtype 0): the ships of the maps and AIS screens.
-- Twenty ships on the Yangtze: three inside the chart page's default view around 114.538E 30.677N
-- (YimaEncDemo), five on the Wuhan reach around 114.303E 30.579N where the Baidu monitor
-- (MainAisBAct) opens, the rest up and down the river. Two have reported nothing for a day
-- (offline). Five moving ships have a short track in AIS_DYNAMIC_DATA_HIS, a point a minute.

INSERT INTO AIS_SHIP_COM (com_id, com, com_name) VALUES
    (11, '长江航运公司', '长江航运公司'),
    (12, '江汉轮船公司', '江汉轮船公司'),
    (13, '武汉港航公司', '武汉港航公司');

INSERT INTO ais_cn_ship (mmsi, cn, en, company, com_id) VALUES
    ('413770001', '长江货运1号', 'CHANGJIANG HUOYUN 1', '长江航运公司', 11),
    ('413770002', '江汉客轮', 'JIANGHAN KELUN', '江汉轮船公司', 12),
    ('413770003', '阳逻拖轮', 'YANGLUO TUOLUN', '武汉港航公司', 13),
    ('413770004', '武汉港驳1号', 'WUHANGANG BO 1', '武汉港航公司', 13),
    ('413770005', '江城号', 'JIANGCHENG', '江汉轮船公司', 12),
    ('413770006', '长江货运2号', 'CHANGJIANG HUOYUN 2', '长江航运公司', 11),
    ('413770007', '青山油运', 'QINGSHAN YOUYUN', '武汉港航公司', 13),
    ('413770008', '黄石货轮', 'HUANGSHI HUOLUN', '长江航运公司', 11),
    ('413770009', '九江客渡', 'JIUJIANG KEDU', '江汉轮船公司', 12),
    ('413770010', '汉江明珠', 'HANJIANG MINGZHU', '江汉轮船公司', 12),
    ('413770011', '沌口驳2号', 'ZHUANKOU BO 2', '武汉港航公司', 13),
    ('413770012', '鄂州货运', 'EZHOU HUOYUN', '长江航运公司', 11),
    ('413770013', '宜昌客轮', 'YICHANG KELUN', '江汉轮船公司', 12),
    ('413770014', '荆州驳船', 'JINGZHOU BOCHUAN', '武汉港航公司', 13),
    ('413770015', '岳阳油运', 'YUEYANG YOUYUN', '长江航运公司', 11),
    ('413770016', '安庆货轮', 'ANQING HUOLUN', '长江航运公司', 11),
    ('413770017', '芜湖客渡', 'WUHU KEDU', '江汉轮船公司', 12),
    ('413770018', '南京货运', 'NANJING HUOYUN', '长江航运公司', 11),
    ('413770019', '镇江拖轮', 'ZHENJIANG TUOLUN', '武汉港航公司', 13),
    ('413770020', '江阴油运', 'JIANGYIN YOUYUN', '长江航运公司', 11);

INSERT INTO AIS_SHIP (mmsi, cn_name, en_name, com_id)
    SELECT mmsi, cn, en, com_id FROM ais_cn_ship WHERE mmsi LIKE '41377%';

INSERT INTO ais_static_data (mmsi, shipname)
    SELECT mmsi, en FROM ais_cn_ship WHERE mmsi LIKE '41377%';

INSERT INTO AIS_DYNAMIC_DATA (mmsi, longitude, latitude, course, speed, pos_type, in_date, utc) VALUES
    ('413770001', 114.538399, 30.676598, 75, 8.5, 1, SYSDATE, 0),
    ('413770002', 114.530000, 30.670000, 250, 6.2, 1, SYSDATE, 0),
    ('413770003', 114.545000, 30.683000, 0, 0, 1, SYSDATE - INTERVAL '1' DAY, 0),
    ('413770004', 114.304000, 30.580000, 30, 5, 1, SYSDATE, 0),
    ('413770005', 114.310000, 30.585000, 45, 7.1, 1, SYSDATE, 0),
    ('413770006', 114.296000, 30.572000, 200, 4.4, 1, SYSDATE, 0),
    ('413770007', 114.385000, 30.650000, 60, 6.8, 1, SYSDATE, 0),
    ('413770008', 115.090000, 30.220000, 120, 9, 1, SYSDATE, 0),
    ('413770009', 116.000000, 29.740000, 80, 10.2, 1, SYSDATE, 0),
    ('413770010', 114.300000, 30.590000, 20, 3.5, 1, SYSDATE, 0),
    ('413770011', 114.292000, 30.565000, 215, 5.6, 1, SYSDATE, 0),
    ('413770012', 114.870000, 30.420000, 110, 8.1, 1, SYSDATE, 0),
    ('413770013', 111.281000, 30.692000, 95, 11, 1, SYSDATE, 0),
    ('413770014', 112.230000, 30.300000, 70, 6, 1, SYSDATE, 0),
    ('413770015', 113.142000, 29.434000, 40, 7.5, 1, SYSDATE, 0),
    ('413770016', 117.040000, 30.500000, 65, 9.4, 1, SYSDATE, 0),
    ('413770017', 118.350000, 31.300000, 10, 8.8, 1, SYSDATE, 0),
    ('413770018', 118.710000, 32.060000, 55, 10.5, 1, SYSDATE, 0),
    ('413770019', 119.457000, 32.256000, 90, 4, 1, SYSDATE - INTERVAL '1' DAY, 0),
    ('413770020', 120.285000, 31.940000, 100, 9.9, 1, SYSDATE, 0);

INSERT INTO AIS_DYNAMIC_DATA_HIS (mmsi, longitude, latitude, course, speed, pos_type, in_date, utc) VALUES
    ('413770001', 114.534704, 30.675608, 75, 8.5, 1, SYSDATE - INTERVAL '4' MINUTE, 0),
    ('413770001', 114.535628, 30.675856, 75, 8.5, 1, SYSDATE - INTERVAL '3' MINUTE, 0),
    ('413770001', 114.536552, 30.676103, 75, 8.5, 1, SYSDATE - INTERVAL '2' MINUTE, 0),
    ('413770001', 114.537475, 30.676351, 75, 8.5, 1, SYSDATE - INTERVAL '1' MINUTE, 0),
    ('413770002', 114.532622, 30.670954, 250, 6.2, 1, SYSDATE - INTERVAL '4' MINUTE, 0),
    ('413770002', 114.531966, 30.670716, 250, 6.2, 1, SYSDATE - INTERVAL '3' MINUTE, 0),
    ('413770002', 114.531311, 30.670477, 250, 6.2, 1, SYSDATE - INTERVAL '2' MINUTE, 0),
    ('413770002', 114.530655, 30.670239, 250, 6.2, 1, SYSDATE - INTERVAL '1' MINUTE, 0),
    ('413770004', 114.302875, 30.578051, 30, 5, 1, SYSDATE - INTERVAL '4' MINUTE, 0),
    ('413770004', 114.303156, 30.578539, 30, 5, 1, SYSDATE - INTERVAL '3' MINUTE, 0),
    ('413770004', 114.303438, 30.579026, 30, 5, 1, SYSDATE - INTERVAL '2' MINUTE, 0),
    ('413770004', 114.303719, 30.579513, 30, 5, 1, SYSDATE - INTERVAL '1' MINUTE, 0),
    ('413770005', 114.307741, 30.582741, 45, 7.1, 1, SYSDATE - INTERVAL '4' MINUTE, 0),
    ('413770005', 114.308306, 30.583306, 45, 7.1, 1, SYSDATE - INTERVAL '3' MINUTE, 0),
    ('413770005', 114.308870, 30.583870, 45, 7.1, 1, SYSDATE - INTERVAL '2' MINUTE, 0),
    ('413770005', 114.309435, 30.584435, 45, 7.1, 1, SYSDATE - INTERVAL '1' MINUTE, 0),
    ('413770010', 114.299461, 30.588520, 20, 3.5, 1, SYSDATE - INTERVAL '4' MINUTE, 0),
    ('413770010', 114.299596, 30.588890, 20, 3.5, 1, SYSDATE - INTERVAL '3' MINUTE, 0),
    ('413770010', 114.299731, 30.589260, 20, 3.5, 1, SYSDATE - INTERVAL '2' MINUTE, 0),
    ('413770010', 114.299865, 30.589630, 20, 3.5, 1, SYSDATE - INTERVAL '1' MINUTE, 0);
