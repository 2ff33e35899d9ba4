-- MSA back-end stand-in, gis area: the places the map's local search (OpenSourceMapLayer.localSearch,
-- served by msaserver.LocalSearchHandler) finds by name.
CREATE TABLE poi (poi_id INT PRIMARY KEY, title VARCHAR(100), street_address VARCHAR(200), city VARCHAR(50),
    region VARCHAR(50), country VARCHAR(50), lat DECIMAL(9,6), lng DECIMAL(9,6), phone VARCHAR(30));
INSERT INTO poi VALUES (1, '武汉海事局', '沿江大道181号', '武汉', '湖北', '中国', 30.585421, 114.296311, '027-82768000');
INSERT INTO poi VALUES (2, '武汉港客运码头', '沿江大道附近', '武汉', '湖北', '中国', 30.593180, 114.302930, NULL);
INSERT INTO poi VALUES (3, '阳逻港集装箱码头', '阳逻经济开发区', '武汉', '湖北', '中国', 30.658040, 114.553160, '027-86650000');
INSERT INTO poi VALUES (4, '吴淞口锚地', '长江口吴淞口', '上海', '上海', '中国', 31.403700, 121.519800, NULL);
INSERT INTO poi VALUES (5, '上海海事局', '民生路1208号', '上海', '上海', '中国', 31.230100, 121.545200, '021-58856000');
