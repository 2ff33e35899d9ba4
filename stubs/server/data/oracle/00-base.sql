-- MSA back-end stand-in, dbtype 0 (the AIS database, Oracle mode): the schema of every AIS table
-- the app's SQL names. Rows come from the areas' own files here (NN-area.sql, run in name order).
-- A table the code spells in two cases (AIS_SHIP_COM, ais_ship_com) is one table in Oracle.

CREATE TABLE AIS_DYNAMIC_DATA (mmsi VARCHAR2(20) PRIMARY KEY, longitude NUMBER(12,6), latitude NUMBER(12,6),
    course NUMBER(5,1), speed NUMBER(5,1), pos_type NUMBER(5), in_date DATE, utc NUMBER(12));
CREATE TABLE AIS_DYNAMIC_DATA_HIS (mmsi VARCHAR2(20), longitude NUMBER(12,6), latitude NUMBER(12,6),
    course NUMBER(5,1), speed NUMBER(5,1), pos_type NUMBER(5), in_date DATE, utc NUMBER(12));
CREATE TABLE ais_static_data (mmsi VARCHAR2(20) PRIMARY KEY, shipname VARCHAR2(100));
CREATE TABLE ais_cn_ship (mmsi VARCHAR2(20) PRIMARY KEY, cn VARCHAR2(50), en VARCHAR2(50), company VARCHAR2(100), com_id NUMBER(10));
CREATE TABLE AIS_SHIP (mmsi VARCHAR2(20) PRIMARY KEY, cn_name VARCHAR2(50), en_name VARCHAR2(50), com_id NUMBER(10));
CREATE TABLE AIS_SHIP_COM (com_id NUMBER(10) PRIMARY KEY, com VARCHAR2(100), com_name VARCHAR2(100));
