-- Sample data for the backend stand-in. Every worker's password is 123456 (stored as its MD5).
-- 1001 works the order lists, 1002 accepts, 1003 finishes, 1004 is not 待命中,
-- 1005 to 1007 are for finding, changing the password and changing the info, 1008 accepts its last order,
-- 1009 has no gender, 1010 meets a failing backend.
INSERT INTO ws_member (member_code, wshop_name, mem_name, nickname, orgid, wshaop_password, gender, birthday, age,
                       phone, email, recvstatus, data_status, type, isceritfy, create_time, cash) VALUES
(1001, '13800000001', '张师傅', '老张', 'ekx', md5('123456'), 1, '1980-03-15', 46, '13800000001', 'zhang@example.com', 2, 1, 1, 2, '2026-01-05 09:00:00', 128.50),
(1002, '13800000002', '李师傅', '小李', 'ekx', md5('123456'), 1, '1988-07-01', 38, '13800000002', 'li@example.com', 2, 1, 1, 1, '2026-01-05 09:00:00', 0),
(1003, '13800000003', '王师傅', '老王', 'ekx', md5('123456'), 1, '1975-11-20', 51, '13800000003', 'wang@example.com', 2, 1, 1, 1, '2026-01-05 09:00:00', 0),
(1004, '13800000004', '赵师傅', '小赵', 'ekx', md5('123456'), 1, '1990-02-02', 36, '13800000004', 'zhao@example.com', 1, 1, 1, 1, '2026-01-05 09:00:00', 0),
(1005, '13800000005', '钱师傅', '老钱', 'ekx', md5('123456'), 1, '1985-05-05', 41, '13800000005', 'qian@example.com', 2, 1, 1, 1, '2026-01-05 09:00:00', 0),
(1006, '13800000006', '孙师傅', '小孙', 'ekx', md5('123456'), 2, '1992-06-06', 34, '13800000006', 'sun@example.com', 2, 1, 1, 1, '2026-01-05 09:00:00', 0),
(1007, '13800000007', '周师傅', '老周', 'ekx', md5('123456'), 1, '1983-08-08', 43, '13800000007', 'zhou@example.com', 2, 1, 1, 3, '2026-01-05 09:00:00', 0),
(1008, '13800000008', '吴师傅', '小吴', 'ekx', md5('123456'), 1, '1991-09-09', 35, '13800000008', 'wu@example.com', 2, 1, 1, 1, '2026-01-05 09:00:00', 0),
(1009, '13800000009', '郑师傅', '小郑', 'ekx', md5('123456'), NULL, '1993-10-10', 33, '13800000009', 'zheng@example.com', 2, 1, 1, 1, '2026-01-05 09:00:00', 0),
(1010, '13800000010', '冯师傅', '老冯', 'ekx', md5('123456'), 1, '1979-12-12', 47, '13800000010', 'feng@example.com', 2, 1, 1, 1, '2026-01-05 09:00:00', 0);

INSERT INTO ws_province VALUES ('37', '山东省');
INSERT INTO ws_city VALUES ('3701', '济南市');
INSERT INTO ws_zone VALUES (370102, '历下区');

INSERT INTO ws_commodity VALUES (1, '家电维修', 'ekx'), (2, '管道疏通', 'ekx');
INSERT INTO ws_commodity_name VALUES
(101, '空调维修', '空调不制冷、漏水，上门检修', 3),
(102, '洗衣机维修', '洗衣机不转、不排水，上门检修', 3),
(201, '下水道疏通', '厨房、卫生间下水道疏通', 3);
INSERT INTO p2p_MemberAbility VALUES (1001, 1, 101), (1001, 1, 102), (1001, 2, 201);

-- orders DD<worker><nn>: 1001 has 10 waiting, 2 accepted and 2 finished; 1002 has 3 waiting,
-- 1003 has 3 accepted, 1004 and 1008 have 1 waiting, 1010 has 1 waiting and 2 accepted
WITH o AS (
    SELECT 'DD' || w || lpad(n::text, 2, '0') AS code, w, n, status
    FROM (VALUES (1, 1, 10, 'waiting'), (1, 11, 12, 'accepted'), (1, 13, 14, 'finished'),
                 (2, 1, 3, 'waiting'), (3, 1, 3, 'accepted'), (4, 1, 1, 'waiting'),
                 (8, 1, 1, 'waiting'), (10, 1, 1, 'waiting'), (10, 2, 3, 'accepted')) AS s (w, first, last, status),
         generate_series(first, last) AS n
), orders AS (
    INSERT INTO ws_order
    SELECT code, NULL, 101 + n % 2, '客户' || code, '139000' || w || lpad(n::text, 4, '0'), 37, 3701, 370102,
           '解放路' || n || '号', 5 + n % 3, 80 + 10 * n, CASE status WHEN 'finished' THEN 6 ELSE 1 END,
           '2026-12-01 08:00:00'::timestamp + n * interval '1 hour'
    FROM o
)
INSERT INTO p2p_dispatchrecod (order_code, member_code, orstatus)
SELECT code, 1000 + w, CASE status WHEN 'waiting' THEN 0 ELSE 1 END FROM o ORDER BY code;

INSERT INTO app_version VALUES ('ekx_wxd', '1.0', 'ekx_wxd.apk');
