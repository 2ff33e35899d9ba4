-- Information screens: duty (sqtb), notices (MeetingInform, content_edit categories 93
-- and 234, fax), leader activities (leader), and WaterLevel: navigation notices, safety warnings,
-- and the weather, water-level and channel-depth bodies that navaidInfo parses.
-- The duty and leader screens open on today's date, so their rows are dated CURRENT_DATE; the duty
-- day 2013-05-03 is one to pick in the date dialog, 2013-05-04 one with no data.

INSERT INTO sqtb (today, chongqing, wanzhou, yichang, shashi, jianli, chenglinji, wuhan, jiujiang, anqing, wuhu, changsha,
    enter, out, zb, checker, ssxq, cbxq, zhxx, pth) VALUES
    (CURRENT_DATE, '162.35', '148.20', '45.62', '33.10', '27.85', '24.40', '21.36', '15.08', '11.20', '7.95', '30.12',
     '12600', '12400', '王值班', '李审核',
     '<p>界牌水道一艘砂船搁浅，已组织救助，无人员伤亡。</p>',
     '<p>“江海18”轮在武汉港锚地机舱进水，海巡艇现场监护，险情已排除。</p>',
     '<p>今日辖区通航秩序良好，无重大事故。</p>',
     '<p>一、加强汛期值班；二、做好桥区水域现场巡查。</p>'),
    (DATEADD('DAY', -1, CURRENT_DATE), '161.90', '147.80', '45.40', '32.95', '27.70', '24.31', '21.20', '15.00', '11.12',
     '7.90', '30.05', '12200', '12100', '赵值班', '钱审核',
     '<p>昨日无水上险情。</p>', '<p>昨日无船舶险情跟踪信息。</p>', '<p>昨日辖区平稳。</p>', '<p>昨日碰头会：部署防汛工作。</p>'),
    ('2013-05-03', '160.80', '146.90', '44.85', '32.40', '27.10', '23.95', '20.88', '14.62', '10.90', '7.60', '29.80',
     '11800', '11700', '孙值班', '周审核',
     '<p>宝塔洲水道一艘货船触损，已安全靠泊。</p>', '<p>无船舶险情跟踪信息。</p>', '<p>辖区通航正常。</p>',
     '<p>碰头会：做好五一假期安全保障。</p>');

INSERT INTO MeetingInform (id, meetname, intime, dept, meettime, topic, ratifier, toastmaster, attendee, department,
    contact, tel, place) VALUES
    (1, '汛期安全工作会议', '2013-05-02 10:00:00', '办公室', '2013-05-06 09:00', '部署汛期安全工作<br>通报近期险情',
     '张局长', '李处长', '各分局局长<br>各处室负责人', '通航管理处', '陈干事', '027-82760001', '三楼会议室'),
    (2, '海事执法培训会', '2013-05-01 16:00:00', '法规处', '2013-05-08 14:30', '执法取证规范培训',
     '王书记', '赵处长', '各执法大队队长', '法规处', '刘干事', '027-82760002', '培训中心');

INSERT INTO content_edit (id, categoryid, title, content, intime, department) VALUES
    (11, 93, '关于开展船舶安全检查的通知', '<p>各分局：定于五月开展船舶安全专项检查。</p>', '2013-05-02 09:00:00', '船舶监督处'),
    (12, 93, '关于调整值班安排的通知', '<p>五一期间值班安排调整如下。</p>', '2013-04-28 09:00:00', '办公室'),
    (21, 234, '雾季航行安全提示', '<p>近期多雾，请船舶谨慎驾驶，加强了望。</p>', '2013-05-03 08:00:00', '通航管理处');

INSERT INTO fax (id, title, intime, dept, address, tel, label, faxnum, faxto, faxfrom, sign, content, writer, auditing, date) VALUES
    (31, '关于加强桥区水域安全管理的传真', '2013-05-03 15:00:00', '通航管理处', '武汉市沿江大道1号', '027-82760003', '平急',
     '海传〔2013〕18号', '各分局', '通航管理处', '周签发', '<p>各分局：请加强桥区水域现场巡查，确保通航安全。</p>',
     '吴拟稿', '郑审核', '2013年5月3日'),
    (32, '关于五一假期值班的传真', '2013-04-29 15:00:00', '办公室', '武汉市沿江大道1号', '027-82760004', '平件',
     '海传〔2013〕17号', '各处室', '办公室', '周签发', '<p>五一假期值班表见附件。</p>', '吴拟稿', '郑审核', '2013年4月29日');

INSERT INTO leader (id, leader, datetime, area, workcontent, meeting, noon) VALUES
    (41, '赵一局长', CURRENT_DATE, '局机关', '主持召开局务会', '安全生产例会', '检查汛期准备'),
    (42, '钱二书记', CURRENT_DATE, '武汉分局', '调研基层党建', '党委中心组学习', '走访执法大队'),
    (43, '赵一局长', DATEADD('DAY', -1, CURRENT_DATE), '宜昌分局', '检查三峡坝区通航', '坝区通航协调会', '听取工作汇报');

INSERT INTO WaterLevel (id, TargetSite, title, body, creattime, datetime) VALUES
    (51, '长江局_航道通告', '汉口水道航标调整通告', '<p>汉口水道7号红浮移位至下游200米。</p>', '2013-05-03 09:00:00', '2013-05-03 09:00:00'),
    (52, '长江局_航道通告', '宜昌港区航道维护施工通告', '<p>5月5日至5月8日宜昌港区航道疏浚施工。</p>', '2013-05-02 09:00:00', '2013-05-02 09:00:00'),
    (53, '长江局_通航信息', '武汉长江大桥桥区交通管制', '<p>5月4日8时至12时桥区单向通航。</p>', '2013-05-03 10:00:00', '2013-05-03 10:00:00'),
    (54, '长江局_安全预警', '大风蓝色预警', '<h1>大风蓝色预警</h1><p>预计今日夜间沿江有6级大风，请船舶就近避风。</p>',
     '2013-05-03 11:00:00', '2013-05-03 11:00:00'),
    (55, '长江局_安全预警', '浓雾黄色预警', '<p>明晨沿江有浓雾，能见度低于500米。</p>', '2013-05-02 11:00:00', '2013-05-02 11:00:00'),
    -- weather: a heading, then one city a <br> line, fields four spaces apart (city, weather, wind, temperature)
    (56, '长江局_气象信息', '长江干线天气预报',
     '长江干线天气预报<br>重庆    多云转晴    偏北风2-3级    16~25℃<br>宜昌    小雨到中雨    东风3级    18~23℃<br>武汉    晴    南风2级    20~28℃',
     '2013-05-03 06:00:00', '2013-05-03 06:00:00'),
    -- water levels: the two newest bodies of a day, one <DIV> line a station; the newest has two readings each
    (57, '长江局_水位信息', '长江干线主要站水位',
     '<DIV align=center>长江干线主要控制站水位</DIV>
<DIV>宜昌&nbsp; 45.20米&nbsp; 涨0.10&nbsp; 45.30米&nbsp; 涨0.05</DIV>
<DIV>沙市&nbsp; 32.60米&nbsp; 落0.08&nbsp; 32.50米&nbsp; 落0.06</DIV>
<DIV>汉口&nbsp; 21.35米&nbsp; 涨0.12&nbsp; 21.50米&nbsp; 涨0.10</DIV>
<DIV>预报水位：明日汉口21.50米</DIV>', '2013-05-03 08:00:00', '2013-05-03 08:00:00'),
    (58, '长江局_水位信息', '长江中下游支流站水位',
     '<DIV align=center>长江中下游支流站水位</DIV>
<DIV>岳阳&nbsp; 24.10米&nbsp; 落0.03</DIV>
<DIV>湖 口&nbsp; 12.80米&nbsp; 涨0.02</DIV>', '2013-05-03 07:00:00', '2013-05-03 07:00:00'),
    -- channel depth: a heading with the issue (第…）), then a table: header row, unit row, numbered rows
    (59, '长江局_维护水深', '长江干线航道维护水深',
     '<p>长江干线航道维护水深公告第18期（2013年5月1日至5月10日）</p><table><tr><td>序号</td><td>航段</td><td>维护水深</td><td>维护尺度</td></tr><tr><td></td><td>单位：米</td><td></td><td></td></tr><tr><td>1</td><td>宜宾至重庆</td><td>2.9米（5月1日-5月10日）</td><td>2.9&times;50&times;560</td></tr><tr><td>2</td><td>重庆至宜昌</td><td>4.5米（5月1日-5月10日）</td><td>4.5&times;150&times;1000</td></tr><tr><td>3</td><td>宜昌至武汉</td><td>3.5米（5月1日-5月10日）</td><td>3.5&times;100&times;750</td></tr></table>',
     '2013-05-03 07:30:00', '2013-05-03 07:30:00');
